/*
 * Checks the capabilities the mod attaches and the RatInventoryAccess helpers that rats use to
 * move items. The capabilities cover the player's selected rat, the rat's own item handlers, and
 * the item, fluid and energy handlers on machine blocks. A further test drives a JEI recipe
 * transfer into an open rat crafting table and checks the packet that carries the grid to the
 * server. Players and tamed rats come from helpers in TamedRatTest, and blocks go in a row at y 1
 * and z 4.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsCapabilityRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;
import com.github.alexthe666.rats.server.capability.SelectedRat;
import com.github.alexthe666.rats.server.inventory.RatCraftingTableMenu;
import com.github.alexthe666.rats.server.message.SetRatRecipePacket;
import com.github.alexthe666.rats.server.misc.RatInventoryAccess;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Jei;
import standin.Network;

class RatCapabilitiesTest {
    /**
     * Places the block at x along the row at y 1 and z 4. Reusing an x replaces the block there,
     * which the machine loop below relies on.
     */
    private static BlockPos place(ServerLevel level, int x, Block block) {
        BlockPos pos = new BlockPos(x, 1, 4);
        level.setBlock(pos, block.defaultBlockState(), 3);
        return pos;
    }

    @Test
    void capabilitiesReachTheRatThePlayerAndTheMachines() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));
        // The selected rat is stored in the owner's capability and read back as the same object.
        SelectedRat selected = owner.getCapability(RatsCapabilityRegistry.SELECTED_RAT);
        selected.setSelectedRat(rat);
        assertSame(rat, owner.getCapability(RatsCapabilityRegistry.SELECTED_RAT).getSelectedRat());
        // Another player gets a separate capability object.
        assertNotSame(selected, player(level, "other").getCapability(RatsCapabilityRegistry.SELECTED_RAT));

        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT));
        // The rat's main-hand item appears in slot 0 of its entity item handler.
        assertTrue(rat.getCapability(Capabilities.ItemHandler.ENTITY).getStackInSlot(0).is(Items.IRON_INGOT));
        // The automation handler for a side is the same object as the plain entity handler.
        assertSame(rat.getCapability(Capabilities.ItemHandler.ENTITY), rat.getCapability(Capabilities.ItemHandler.ENTITY_AUTOMATION, Direction.UP));

        for (Block machine : List.of(RatsBlockRegistry.RAT_CHEESE_FEEDER.get(), RatsBlockRegistry.RAT_QUARRY.get(), RatsBlockRegistry.UPGRADE_COMBINER.get(),
                RatsBlockRegistry.RAT_CRAFTING_TABLE.get(), RatsBlockRegistry.AUTO_CURDLER.get())) {
            // Every machine goes at x 0, each replacing the one before.
            BlockPos pos = place(level, 0, machine);
            IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH);
            // Each machine takes one cheese in slot 0 from the north side. The message names the
            // machine that failed.
            assertTrue(handler.insertItem(0, new ItemStack(RatsItemRegistry.CHEESE.get()), false).isEmpty(), machine.toString());
        }
        // The last machine placed at x 0 is the auto curdler, and it exposes one fluid tank.
        assertEquals(1, level.getCapability(Capabilities.FluidHandler.BLOCK, new BlockPos(0, 1, 4), null).getTanks());
        BlockPos wheel = place(level, 1, RatsBlockRegistry.RAT_CAGE_WHEEL.get());
        // The cage wheel stores energy but has no item handler.
        assertTrue(level.getCapability(Capabilities.EnergyStorage.BLOCK, wheel, null).getMaxEnergyStored() > 0);
        assertNull(level.getCapability(Capabilities.ItemHandler.BLOCK, wheel, null));
    }

    @Test
    void ratsMoveItemsThroughTheHandlersOfChestsAndFeeders() {
        ServerLevel level = Host.boot();
        TamedRat rat = tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        BlockPos chest = place(level, 0, Blocks.CHEST);
        BlockPos feeder = place(level, 1, RatsBlockRegistry.RAT_CHEESE_FEEDER.get());
        BlockPos stone = place(level, 2, Blocks.STONE);

        ItemStack iron = new ItemStack(Items.IRON_INGOT, 40);
        // The same tag string is passed on every call in this test.
        assertTrue(RatInventoryAccess.canInsert(level, chest, Direction.UP, iron, rat, "тест"));
        assertTrue(RatInventoryAccess.insert(level, chest, Direction.UP, iron, rat, "тест").isEmpty());
        // Insert leaves the given stack at 40, so later calls can reuse it. The chest's slot 0
        // still receives all 40.
        assertEquals(40, iron.getCount());
        assertEquals(40, ((ChestBlockEntity) level.getBlockEntity(chest)).getItem(0).getCount());
        // Extracting 5 from the bottom of the chest returns 5 of the iron.
        assertEquals(5, RatInventoryAccess.extract(level, chest, Direction.DOWN, rat, 5, "тест").getCount());

        // Nine stacks fill the feeder; what no side takes comes back.
        ItemStack cheese = new ItemStack(RatsItemRegistry.CHEESE.get(), 64);
        // The cheese stack stays at 64 after each insert, so nine inserts try to add 576 cheese.
        for (int i = 0; i < 9; i++) {
            RatInventoryAccess.insert(level, feeder, Direction.WEST, cheese, rat, "тест");
        }
        // A tenth insert comes back whole because the feeder is full.
        assertEquals(64, RatInventoryAccess.insert(level, feeder, Direction.WEST, cheese, rat, "тест").getCount());
        assertFalse(RatInventoryAccess.canInsert(level, feeder, Direction.WEST, new ItemStack(Items.IRON_INGOT), rat, "тест"));
        assertTrue(RatInventoryAccess.canExtract(level, feeder, Direction.WEST, rat, "тест"));
        // Three cheese can be taken back out through the west side.
        assertTrue(RatInventoryAccess.extract(level, feeder, Direction.WEST, rat, 3, "тест").is(RatsItemRegistry.CHEESE.get()));
        // Takes the handler for a null side so that every slot can be counted.
        IItemHandler feederItems = ((RatCheeseFeederBlockEntity) level.getBlockEntity(feeder)).getItemHandler(null);
        int left = 0;
        for (int slot = 0; slot < feederItems.getSlots(); slot++) {
            left += feederItems.getStackInSlot(slot).getCount();
        }
        // 9 * 64 - 3 = 573 cheese remain across the slots.
        assertEquals(9 * 64 - 3, left);

        // An empty stack cannot be inserted, and an extract of 0 throws.
        assertFalse(RatInventoryAccess.canInsert(level, chest, Direction.UP, ItemStack.EMPTY, rat, "тест"));
        assertThrows(IllegalArgumentException.class, () -> RatInventoryAccess.extract(level, chest, Direction.UP, rat, 0, "тест"));
        // Stone has no handler: inserting refuses and returns all 40 iron, and extracting gives
        // nothing.
        assertFalse(RatInventoryAccess.canInsert(level, stone, Direction.UP, iron, rat, "тест"));
        assertFalse(RatInventoryAccess.canExtract(level, stone, Direction.UP, rat, "тест"));
        assertEquals(40, RatInventoryAccess.insert(level, stone, Direction.UP, iron, rat, "тест").getCount());
        assertTrue(RatInventoryAccess.extract(level, stone, Direction.UP, rat, 1, "тест").isEmpty());
    }

    @Test
    void jeiMovesARecipeIntoTheOpenCraftingTable() {
        ServerLevel level = Host.boot();
        ServerPlayer player = player(level, "player");
        BlockPos table = place(level, 0, RatsBlockRegistry.RAT_CRAFTING_TABLE.get());
        // Using the table opens its menu for the player.
        level.getBlockState(table).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(table), Direction.UP, table, false));
        RatCraftingTableMenu menu = (RatCraftingTableMenu) player.containerMenu;
        // Wheat in slot 2 shows whether the transfer clears slots left empty by the recipe.
        menu.getSlot(2).set(new ItemStack(Items.WHEAT));
        List<ItemStack> inputs = List.of(new ItemStack(Items.IRON_INGOT), ItemStack.EMPTY, new ItemStack(Items.BOOK));

        // A transfer without doTransfer returns null and leaves the table as it was.
        assertNull(Jei.transfer(player, RecipeTypes.CRAFTING, "recipe", inputs, false));
        IItemHandler tableItems = level.getCapability(Capabilities.ItemHandler.BLOCK, table, null);
        assertTrue(tableItems.getStackInSlot(1).isEmpty());
        assertTrue(tableItems.getStackInSlot(2).is(Items.WHEAT));

        // Setting the client player lets the client-side transfer send its packet.
        Minecraft.getInstance().player = player;
        // Records the packet count so that only packets sent by this transfer are checked.
        int sent = Network.DELIVERED.size();
        assertNull(Jei.transfer(player, RecipeTypes.CRAFTING, "recipe", inputs, true));
        // The server's table is told the grid, not only the client's menu.
        assertInstanceOf(SetRatRecipePacket.class, Network.DELIVERED.get(sent).payload());
        // Exactly one packet is sent.
        assertEquals(sent + 1, Network.DELIVERED.size());
        // The inputs fill from slot 1 onward: iron in 1, the empty input clears the wheat in 2,
        // and book in 3. Slot 0 stays empty.
        assertTrue(tableItems.getStackInSlot(0).isEmpty());
        assertTrue(tableItems.getStackInSlot(1).is(Items.IRON_INGOT));
        assertTrue(tableItems.getStackInSlot(2).isEmpty());
        assertTrue(tableItems.getStackInSlot(3).is(Items.BOOK));
    }
}
