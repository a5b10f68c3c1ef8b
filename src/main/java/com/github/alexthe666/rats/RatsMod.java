/*
 * Entry point the mod loader builds with the mod's event bus. It records whether Create and
 * Farmer's Delight are present, attaches each deferred register to that bus so its entries are
 * created when registration events fire, and hooks attribute, capability and network payload
 * setup. On a physical client it also adds the client listeners. Any runtime failure during
 * construction is logged and rethrown, so loading still fails.
 */
package com.github.alexthe666.rats;

import com.github.alexthe666.rats.client.RatsClient;
import com.github.alexthe666.rats.registry.RatlantisItemRegistry;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsCapabilityRegistry;
import com.github.alexthe666.rats.registry.RatsEntityRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsMenuRegistry;
import com.github.alexthe666.rats.registry.RatsRecipeRegistry;
import com.github.alexthe666.rats.registry.RatsSoundRegistry;
import com.github.alexthe666.rats.registry.RatsWorldRegistry;
import com.github.alexthe666.rats.server.block.RatQuarryBlock;
import com.github.alexthe666.rats.server.message.RatsNetworkHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(RatsMod.MODID)
public class RatsMod {
    /**
     * Namespace for the mod's registry names and resource locations, and the logger's name.
     */
    public static final String MODID = "rats";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);
    // Set once from the loader's mod list; the compat code checks these before touching the other mods.
    public static boolean CREATE_LOADED;
    public static boolean FARMERS_DELIGHT_LOADED;

    public RatsMod(IEventBus modEventBus) {
        try {
            // Read before any register is attached, so code that runs during registration can
            // already branch on these flags.
            CREATE_LOADED = ModList.get().isLoaded("create");
            FARMERS_DELIGHT_LOADED = ModList.get().isLoaded("farmersdelight");
            // Each register only collects suppliers here; the entries themselves are made when the
            // bus fires its registration events.
            RatsBlockRegistry.BLOCKS.register(modEventBus);
            RatsItemRegistry.ITEMS.register(modEventBus);
            RatlantisItemRegistry.ITEMS.register(modEventBus);
            RatsRecipeRegistry.RECIPE_TYPES.register(modEventBus);
            RatsRecipeRegistry.RECIPE_SERIALIZERS.register(modEventBus);
            RatsEntityRegistry.ENTITIES.register(modEventBus);
            RatsBlockEntityRegistry.BLOCK_ENTITIES.register(modEventBus);
            RatsMenuRegistry.MENUS.register(modEventBus);
            RatsWorldRegistry.CARVERS.register(modEventBus);
            RatsSoundRegistry.SOUNDS.register(modEventBus);
            // These setup events fire on the mod bus, so they are hooked on the same bus the
            // registers use.
            modEventBus.addListener(RatsEntityRegistry::registerAttributes);
            modEventBus.addListener(RatsCapabilityRegistry::registerCapabilities);
            modEventBus.addListener(RatsNetworkHandler::registerPayloads);
            RatsNetworkHandler.init();
            // FMLEnvironment.dist is the physical side, so on a dedicated server this branch never
            // runs and RatsClient's client-only code is not called.
            if (FMLEnvironment.dist.isClient()) {
                RatsClient.init(modEventBus);
            }
            // Block placement and breaking are game events, so these go on NeoForge's global bus
            // rather than the mod bus.
            NeoForge.EVENT_BUS.addListener(RatQuarryBlock::onBlockPlaced);
            NeoForge.EVENT_BUS.addListener(RatQuarryBlock::onBlockBroken);
            LOGGER.info("Мод крыс создан: Create {}, Farmer's Delight {}", CREATE_LOADED, FARMERS_DELIGHT_LOADED);
        } catch (RuntimeException e) {
            // Logged first, then rethrown, so the loader still sees the failure and stops.
            LOGGER.error("Не удалось создать мод крыс", e);
            throw e;
        }
    }
}
