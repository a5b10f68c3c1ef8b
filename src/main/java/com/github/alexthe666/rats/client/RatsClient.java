/*
 * Client-only setup, reached once from the mod's constructor. init hooks five mod-bus listeners
 * that register model layer meshes, the tamed rat and Ratlantis token renderers, a hat layer on
 * every player renderer, one shared item renderer for some items, and the rat container screen.
 * The class also keeps the Ratlantis flag the server last reported, read and written through its
 * two static accessors. The renderers bake the layers registered here, so a layer location used by
 * a renderer needs its mesh registered in registerLayers.
 */
package com.github.alexthe666.rats.client;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.gui.RatScreen;
import com.github.alexthe666.rats.client.model.RatsModelLayers;
import com.github.alexthe666.rats.client.model.deco.RatHammockModel;
import com.github.alexthe666.rats.client.model.deco.RatIglooModel;
import com.github.alexthe666.rats.client.model.entity.StaticRatModel;
import com.github.alexthe666.rats.client.render.RatsBEWLR;
import com.github.alexthe666.rats.client.render.block.RatlantisTokenRenderer;
import com.github.alexthe666.rats.client.render.entity.PlayerHatLayer;
import com.github.alexthe666.rats.client.render.entity.TamedRatRenderer;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.registry.RatsEntityRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsMenuRegistry;
import com.github.alexthe666.rats.server.items.RatHammockItem;
import com.github.alexthe666.rats.server.items.RatIglooItem;
import com.github.alexthe666.rats.server.items.RatTubeItem;
import com.github.alexthe666.rats.server.items.RatsBlockItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * The client's side of the mod: model layers, renderers, the player's hat layer and the items drawn
 * by the mod's item renderer.
 */
public final class RatsClient {
    /**
     * Made by the first getCustomRenderer call and then shared by every item registered below;
     * null until that first call.
     */
    @Nullable
    private static RatsBEWLR itemRenderer;
    // Whether the server has Ratlantis on, as it last told this client.
    private static boolean ratlantisEnabled;

    private RatsClient() {
    }

    public static void init(IEventBus modEventBus) {
        modEventBus.addListener(RatsClient::registerLayers);
        modEventBus.addListener(RatsClient::registerRenderers);
        modEventBus.addListener(RatsClient::addLayers);
        modEventBus.addListener(RatsClient::registerClientExtensions);
        modEventBus.addListener(RatsClient::registerMenuScreens);
    }

    public static boolean isRatlantisEnabled() {
        return ratlantisEnabled;
    }

    /**
     * The flag starts false, so until this is called the client treats Ratlantis as off.
     */
    public static void setRatlantisEnabled(boolean enabled) {
        ratlantisEnabled = enabled;
    }

    private static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Binds the rat container menu type to RatScreen, so opening that menu on the client shows
        // this screen.
        event.register(RatsMenuRegistry.RAT_CONTAINER.get(), RatScreen::new);
    }

    private static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Each location from RatsModelLayers gets its mesh here; a renderer that bakes a location
        // with no mesh registered finds nothing to bake.
        event.registerLayerDefinition(RatsModelLayers.IGLOO, RatIglooModel::createBodyLayer);
        event.registerLayerDefinition(RatsModelLayers.HAMMOCK, RatHammockModel::createBodyLayer);
        event.registerLayerDefinition(RatsModelLayers.RAT, StaticRatModel::createBodyLayer);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only factories are registered; the game calls them later, and TamedRatRenderer then
        // bakes the RAT layer registered above.
        event.registerEntityRenderer(RatsEntityRegistry.TAMED_RAT.get(), TamedRatRenderer::new);
        event.registerBlockEntityRenderer(RatsBlockEntityRegistry.RATLANTIS_TOKEN.get(), RatlantisTokenRenderer::new);
    }

    private static void addLayers(EntityRenderersEvent.AddLayers event) {
        try {
            // getSkins lists each player model type, such as wide and slim arms, and each has its
            // own renderer, so the hat layer is added to each one.
            for (PlayerSkin.Model skin : event.getSkins()) {
                // A renderer under a skin that is not a PlayerRenderer is skipped.
                if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
                    // Every player renderer gets its own freshly baked outer-armour humanoid
                    // model, which PlayerHatLayer falls back on for the hat's shape.
                    renderer.addLayer(new PlayerHatLayer(renderer, new HumanoidModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
                }
            }
        } catch (RuntimeException e) {
            // Logged, then rethrown, so the failure is not hidden.
            RatsMod.LOGGER.error("Не удалось добавить слой шляп игрокам", e);
            throw e;
        }
    }

    // The item renderer bakes its models, so it is made once the first item asks for it.
    private static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // This one extensions object is handed to every item picked below, so they all draw
        // through the same renderer.
        IClientItemExtensions extensions = new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The first call builds the renderer; later calls return that same instance.
                if (itemRenderer == null) {
                    itemRenderer = new RatsBEWLR();
                }
                return itemRenderer;
            }
        };
        // Walks every entry of the main item register and keeps only igloo, hammock, tube and
        // RatsBlockItem instances; items in RatlantisItemRegistry are not scanned.
        Item[] items = RatsItemRegistry.ITEMS.getEntries().stream().map(holder -> (Item) holder.get())
                .filter(item -> item instanceof RatIglooItem || item instanceof RatHammockItem || item instanceof RatTubeItem || item instanceof RatsBlockItem)
                .toArray(Item[]::new);
        // The array is passed as the varargs list of items; an empty array registers nothing.
        event.registerItem(extensions, items);
    }
}
