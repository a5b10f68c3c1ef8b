/*
 * Checks the cheese feeder block entity: it takes only cheese, whether through its chest menu,
 * through addCheeseFrom or through each side's item handler. Its HAS_CHEESE block state must
 * follow its contents, and the contents must survive saving, loading and a client update packet.
 * One level, feeder and player run through the test in order, so each step relies on the slot
 * counts left by the step before. It ends by checking that the blockstate JSON has a variant for
 * every value of the property.
 */
package com.github.alexthe666.rats.server.block.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.RatCheeseFeederBlock;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.InputStreamReader;
import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatCheeseFeederTest {
    /**
     * One fixed position is shared by the helper and the test.
     */
    private static final BlockPos POS = new BlockPos(2, 1, 2);

    private static boolean hasCheeseState(ServerLevel level) {
        return level.getBlockState(POS).getValue(RatCheeseFeederBlock.HAS_CHEESE);
    }

    @Test
    void feederTakesOnlyCheeseByEveryRouteAndKeepsItsStateAndContents() throws Exception {
        ServerLevel level = Host.boot();
        Item cheese = RatsItemRegistry.CHEESE.get();
        level.setBlock(POS, RatsBlockRegistry.RAT_CHEESE_FEEDER.get().defaultBlockState(), 3);
        RatCheeseFeederBlockEntity feeder = (RatCheeseFeederBlockEntity) level.getBlockEntity(POS);
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "player"));
        // Using the block with an empty hand opens its menu. player.containerMenu then holds a
        // ChestMenu over the feeder's slots.
        level.getBlockState(POS).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false));
        ChestMenu menu = (ChestMenu) player.containerMenu;

        // By hand: the block shows cheese at once.
        menu.getSlot(1).set(new ItemStack(cheese, 60));
        assertTrue(hasCheeseState(level));
        // A menu slot rejects wheat by throwing, not by ignoring it.
        assertThrows(IllegalArgumentException.class, () -> menu.getSlot(0).set(new ItemStack(Items.WHEAT)));
        // The partial stack in slot 1 is topped up before the empty slot 0.
        ItemStack source = new ItemStack(cheese, 40);
        // Forty cheese go in: 4 bring slot 1 from 60 to 64, and the other 36 fill slot 0. The
        // method returns the number moved and empties the source.
        assertEquals(40, feeder.addCheeseFrom(source));
        assertTrue(source.isEmpty());
        assertEquals(64, feeder.getItem(1).getCount());
        assertEquals(36, feeder.getItem(0).getCount());
        assertThrows(IllegalArgumentException.class, () -> feeder.addCheeseFrom(new ItemStack(Items.WHEAT)));
        // Each of the six sides refuses the wheat, returning the single item, and puts one cheese
        // into slot 2, so slot 2 ends at 6.
        for (Direction side : Direction.values()) {
            IItemHandler handler = feeder.getItemHandler(side);
            assertEquals(1, handler.insertItem(2, new ItemStack(Items.WHEAT), false).getCount());
            assertTrue(handler.insertItem(2, new ItemStack(cheese), false).isEmpty());
        }
        assertEquals(6, feeder.getItem(2).getCount());

        // Only the first cheese slot is drawn from, however much is asked for.
        assertEquals(36, feeder.takeCheeseForRat(64).getCount());
        assertEquals(64, feeder.takeCheeseForRat(64).getCount());

        // Saved, loaded and sent to a client whole.
        ServerLevel reloaded = Host.boot();
        reloaded.setBlock(POS, level.getBlockState(POS), 3);
        reloaded.getBlockEntity(POS).loadWithComponents(feeder.saveWithFullMetadata(level.registryAccess()), reloaded.registryAccess());
        ClientLevel client = new ClientLevel();
        client.setBlock(POS, level.getBlockState(POS), 3);
        // A client level applies the feeder's update packet.
        client.getBlockEntity(POS).onDataPacket(new Connection(), feeder.getUpdatePacket(), client.registryAccess());
        assertEquals(6, ((RatCheeseFeederBlockEntity) reloaded.getBlockEntity(POS)).getItem(2).getCount());
        assertEquals(6, ((RatCheeseFeederBlockEntity) client.getBlockEntity(POS)).getItem(2).getCount());

        // A change that skips setChanged is put right on the next tick.
        feeder.removeItemNoUpdate(2);
        assertTrue(hasCheeseState(level));
        level.tick();
        assertFalse(hasCheeseState(level));

        // The block's look has a model for each state.
        try (InputStreamReader reader = new InputStreamReader(getClass().getClassLoader().getResourceAsStream("assets/rats/blockstates/rat_cheese_feeder.json"))) {
            JsonObject variants = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("variants");
            // Both values of HAS_CHEESE need a "has_cheese=" key in variants.
            for (Boolean value : RatCheeseFeederBlock.HAS_CHEESE.getPossibleValues()) {
                assertTrue(variants.has("has_cheese=" + value));
            }
        }
    }
}
