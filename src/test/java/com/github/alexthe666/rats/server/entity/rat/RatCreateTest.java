/*
 * Checks how a tamed rat with the worker upgrade works Create blocks. It carries an item from a
 * chest to a depot, applies its held item to items on a belt, turns a hand crank, settles on a
 * seat used as its work anchor, and reaches a depot through RatInventoryAccess. Each scenario
 * boots its own level and places blocks with the worker and depotWithChest helpers. It then either
 * ticks with tickUntil or calls CreateCompat.workBlock directly, and checks stack counts, block
 * states and the rat's position. Several cases repeat a working setup with one condition removed
 * and expect nothing to move.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.RatWorkTest.tickUntil;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.compat.create.CreateCompat;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;
import com.github.alexthe666.rats.server.misc.RatInventoryAccess;
import com.simibubi.create.CreateContent;
import com.simibubi.create.content.kinetics.belt.BeltBlockEntity;
import com.simibubi.create.content.kinetics.belt.transport.TransportedItemStack;
import com.simibubi.create.content.kinetics.crank.HandCrankBlock;
import com.simibubi.create.content.logistics.depot.DepotBlockEntity;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatCreateTest {
    /**
     * Four blocks east of the rat's usual start at the origin, so the rat has to walk to reach it.
     */
    private static final BlockPos DEPOT = new BlockPos(4, 1, 0);

    // A fed rat on HARVEST carrying the worker upgrade.
    private static TamedRat worker(ServerLevel level, BlockPos pos) {
        TamedRat rat = tamedRat(level, player(level, "owner"), pos);
        rat.eatCheeseFromStack(new ItemStack(RatsItemRegistry.CHEESE.get()), "тест");
        rat.setCommand(RatCommand.HARVEST);
        rat.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The worker upgrade in the CHEST slot is what the spoilers and the last test remove to
        // show that Create access depends on it.
        rat.setItemSlot(EquipmentSlot.CHEST, new ItemStack(RatsItemRegistry.RAT_UPGRADE_WORKER.get()));
        return rat;
    }

    /**
     * All positions stored on the rat in these tests are in the overworld.
     */
    private static GlobalPos at(BlockPos pos) {
        return GlobalPos.of(Level.OVERWORLD, pos);
    }

    /**
     * Puts a depot at DEPOT and a chest at (0, 1, 3) holding five andesite alloy in slot 0. It
     * points the rat's work position at the depot and its pickup at the chest, so the rat's job is
     * to move items from the chest to the depot.
     */
    private static ChestBlockEntity depotWithChest(ServerLevel level, TamedRat rat) {
        level.setBlock(DEPOT, CreateContent.DEPOT.defaultBlockState(), 3);
        BlockPos chestPos = new BlockPos(0, 1, 3);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        chest.setItem(0, new ItemStack(CreateContent.ANDESITE_ALLOY, 5));
        rat.setCreateWorkPos(at(DEPOT));
        rat.setPickupPos(at(chestPos));
        return chest;
    }

    @Test
    void workerRatCarriesAnItemFromItsChestOntoTheDepot() {
        ServerLevel level = Host.boot();
        TamedRat rat = worker(level, new BlockPos(0, 1, 0));
        ChestBlockEntity chest = depotWithChest(level, rat);
        DepotBlockEntity depot = (DepotBlockEntity) level.getBlockEntity(DEPOT);
        // The depot ends up holding alloy, and slot 0 drops from five to four, so only a single
        // item was carried.
        assertTrue(tickUntil(level, 400, l -> depot.getHeldItem().is(CreateContent.ANDESITE_ALLOY)));
        assertEquals(4, chest.getItem(0).getCount());

        // Each spoiler removes one requirement: the upgrade, the HARVEST command, or the time of
        // day, which is set to 4000. With any of them, all five alloy stay in the chest and the
        // depot stays empty.
        List<Consumer<TamedRat>> spoilers = List.of(
                idle -> idle.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY),
                idle -> idle.setCommand(RatCommand.WANDER),
                idle -> idle.level().setDayTime(4_000L));
        for (Consumer<TamedRat> spoiler : spoilers) {
            ServerLevel other = Host.boot();
            TamedRat idle = worker(other, new BlockPos(0, 1, 0));
            ChestBlockEntity untouched = depotWithChest(other, idle);
            spoiler.accept(idle);
            tickUntil(other, 400, l -> false);
            assertEquals(5, untouched.getItem(0).getCount());
            assertTrue(((DepotBlockEntity) other.getBlockEntity(DEPOT)).getHeldItem().isEmpty());
        }

        // An operator block is worked with what the rat holds, here by turning it.
        BlockPos crank = new BlockPos(0, 1, -2);
        level.setBlock(crank, CreateContent.HAND_CRANK.defaultBlockState(), 3);
        // workBlock reports success, and the crank's TURN property at 1 shows a single turn was
        // applied.
        assertTrue(CreateCompat.workBlock(rat, crank));
        assertEquals(1, level.getBlockState(crank).getValue(HandCrankBlock.TURN));
    }

    /**
     * Adds a new single-item stack to the belt inventory at the given belt position. It returns
     * the transported entry so the caller can set components on its stack.
     */
    private static TransportedItemStack onBelt(BeltBlockEntity belt, Item item, float position) {
        TransportedItemStack transported = new TransportedItemStack(new ItemStack(item));
        transported.beltPosition = position;
        belt.getInventory().addItem(transported);
        return transported;
    }

    @Test
    void ratAppliesWhatItHoldsToItemsOnABelt() {
        ServerLevel level = Host.boot();
        BlockPos beltPos = new BlockPos(2, 1, 0);
        level.setBlock(beltPos, CreateContent.BELT.defaultBlockState(), 3);
        BeltBlockEntity belt = (BeltBlockEntity) level.getBlockEntity(beltPos);
        // The three items sit at 0.2, 0.5 and 0.8 and are read back in that order as indices 0, 1
        // and 2.
        onBelt(belt, Items.BOOK, 0.2F);
        onBelt(belt, Items.IRON_INGOT, 0.5F);
        onBelt(belt, Items.WHEAT, 0.8F);
        // The rat stands at (1, 1, 0), next to the belt block at (2, 1, 0).
        TamedRat rat = worker(level, new BlockPos(1, 1, 0));

        // Holding two alloy, the rat turns only the iron ingot at index 1 into a sturdy sheet. The
        // sheet keeps its belt position of 0.5, and one alloy is spent, leaving 1.
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateContent.ANDESITE_ALLOY, 2));
        assertTrue(CreateCompat.workBlock(rat, beltPos));
        List<TransportedItemStack> items = belt.getInventory().getTransportedItems();
        assertTrue(items.get(1).stack.is(CreateContent.STURDY_SHEET));
        assertEquals(0.5F, items.get(1).beltPosition);
        assertEquals(1, rat.getMainHandItem().getCount());

        // Brass turns the wheat at index 2 into two wheat seeds. The rat still holds one brass
        // afterwards, so this application leaves the held stack unchanged.
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CreateContent.BRASS_INGOT));
        assertTrue(CreateCompat.workBlock(rat, beltPos));
        assertEquals(2, items.get(2).stack.getCount());
        assertTrue(items.get(2).stack.is(Items.WHEAT_SEEDS));
        assertEquals(1, rat.getMainHandItem().getCount());

        // Nothing applies brass to a book or a sheet: the belt stays as it is.
        CreateCompat.workBlock(rat, beltPos);
        // The book at index 0 is untouched, and no entry was added or removed.
        assertTrue(items.get(0).stack.is(Items.BOOK));
        assertEquals(3, items.size());

        // A sheet part way through its sequenced assembly takes the step it has reached.
        BlockPos assemblyPos = new BlockPos(1, 1, 1);
        level.setBlock(assemblyPos, CreateContent.BELT.defaultBlockState(), 3);
        BeltBlockEntity assembly = (BeltBlockEntity) level.getBlockEntity(assemblyPos);
        // A plain sturdy sheet worked with iron ore becomes stone.
        onBelt(assembly, CreateContent.STURDY_SHEET, 0.5F);
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_ORE, 2));
        assertTrue(CreateCompat.workBlock(rat, assemblyPos));
        assertTrue(assembly.getInventory().getTransportedItems().get(0).stack.is(Items.STONE));
        // A second sheet tagged at assembly step 1 does not accept iron ore, so workBlock returns
        // false. A beehive is accepted and turns it into a book.
        onBelt(assembly, CreateContent.STURDY_SHEET, 0.6F).stack.set(CreateContent.SEQUENCED_ASSEMBLY_STEP, 1);
        assertFalse(CreateCompat.workBlock(rat, assemblyPos));
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEHIVE));
        assertTrue(CreateCompat.workBlock(rat, assemblyPos));
        assertTrue(assembly.getInventory().getTransportedItems().get(1).stack.is(Items.BOOK));
    }

    @Test
    void ratReturnsToItsSeatAndLeavesItWhenHungry() {
        ServerLevel level = Host.boot();
        BlockPos seat = new BlockPos(3, 1, 0);
        level.setBlock(seat, CreateContent.SEAT.defaultBlockState(), 3);
        level.setBlock(DEPOT, CreateContent.DEPOT.defaultBlockState(), 3);
        TamedRat rat = worker(level, new BlockPos(2, 1, 0));
        // With the seat as work anchor and the depot as work target, the rat must settle within
        // 0.01 blocks of the seat's sitting point at (3.5, 1.78, 0.5).
        rat.setWorkAnchorPoint(at(seat));
        rat.setCreateWorkPos(at(DEPOT));
        Vec3 onSeat = new Vec3(3.5, 1.78, 0.5);
        assertTrue(tickUntil(level, 100, l -> rat.position().distanceTo(onSeat) < 0.01));

        // Worked as its own target, the seat is sat on.
        rat.setCreateWorkPos(null);
        assertTrue(tickUntil(level, 100, l -> CreateCompat.isMountedOnCreateSeat(rat)));
        // A feeder holding eight cheese is placed. The rat has to leave the seat and eat until
        // today's total equals its daily requirement.
        BlockPos feederPos = new BlockPos(0, 1, 3);
        level.setBlock(feederPos, RatsBlockRegistry.RAT_CHEESE_FEEDER.get().defaultBlockState(), 3);
        ((RatCheeseFeederBlockEntity) level.getBlockEntity(feederPos)).addCheeseFrom(new ItemStack(RatsItemRegistry.CHEESE.get(), 8));
        assertTrue(tickUntil(level, 600, l -> rat.getCheeseEatenToday() == rat.getDailyCheeseRequirement()));
    }

    @Test
    void ratInventoryAccessWorksCreateBlocksOnlyForWorkers() {
        ServerLevel level = Host.boot();
        level.setBlock(DEPOT, CreateContent.DEPOT.defaultBlockState(), 3);
        TamedRat rat = worker(level, new BlockPos(3, 1, 0));
        ItemStack alloy = new ItemStack(CreateContent.ANDESITE_ALLOY, 3);
        // A worker can insert all three alloy into the depot from above, with an empty remainder,
        // and then take one back out.
        assertTrue(RatInventoryAccess.canInsert(level, DEPOT, Direction.UP, alloy, rat, "тест"));
        assertTrue(RatInventoryAccess.insert(level, DEPOT, Direction.UP, alloy, rat, "тест").isEmpty());
        assertEquals(3, ((DepotBlockEntity) level.getBlockEntity(DEPOT)).getHeldItem().getCount());
        assertTrue(RatInventoryAccess.canExtract(level, DEPOT, Direction.UP, rat, "тест"));
        assertEquals(1, RatInventoryAccess.extract(level, DEPOT, Direction.UP, rat, 1, "тест").getCount());

        // A position with no Create block is refused.
        assertFalse(RatInventoryAccess.canInsert(level, new BlockPos(0, 0, 0), Direction.UP, alloy, rat, "тест"));
        // Without the worker upgrade, insertion is refused and extraction returns an empty stack,
        // although the depot still holds two alloy.
        rat.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        assertFalse(RatInventoryAccess.canInsert(level, DEPOT, Direction.UP, alloy, rat, "тест"));
        assertTrue(RatInventoryAccess.extract(level, DEPOT, Direction.UP, rat, 1, "тест").isEmpty());
    }
}
