/*
 * Sends a tamed rat with the chef upgrade through Farmers Delight stations placed in a booted
 * server level: a lit or unlit stove, a skillet on a lit stove, a cooking pot and a cutting board.
 * Each test builds the same layout, with the station at STOVE or one block above it, a pickup
 * chest at z = 3 and a deposit chest at z = -3. It then ticks the level with tickUntil and counts
 * chest contents to see what the rat took, cooked and stored. Filter upgrades go in the rat's LEGS
 * slot. Other scenarios break one precondition at a time to show that the rat then leaves the
 * pickup chest alone.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.RatWorkTest.tickUntil;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.compat.farmersdelight.FarmersDelightCompat;
import com.github.alexthe666.rats.registry.RatsItemRegistry;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.wrapper.InvWrapper;
import org.junit.jupiter.api.Test;
import standin.Host;
import vectorwing.farmersdelight.common.FarmersDelightContent;
import vectorwing.farmersdelight.common.block.AbstractStoveBlock;
import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;
import vectorwing.farmersdelight.common.block.entity.StoveBlockEntity;

class RatChefTest {
    /**
     * The station position. The skillet and pot tests put their block one above it, and the
     * cutting board test places the board here instead of a stove.
     */
    private static final BlockPos STOVE = new BlockPos(3, 1, 0);
    private static final BlockPos PICKUP = new BlockPos(0, 1, 3);
    private static final BlockPos DEPOSIT = new BlockPos(0, 1, -3);

    /**
     * Places a new chest with update flags 3, which notify neighbours and send the change to
     * clients, then fills slots 0, 1 and so on with the given stacks in order. With no stacks the
     * chest stays empty. The cast relies on setBlock having just created the chest block entity.
     */
    private static ChestBlockEntity chest(ServerLevel level, BlockPos pos, ItemStack... stacks) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        for (int slot = 0; slot < stacks.length; slot++) {
            chest.setItem(slot, stacks[slot]);
        }
        return chest;
    }

    /**
     * Adds up the sizes of every slot that holds the item, so a result split over slots still
     * counts in full. For example, two slots of one beef each give 2.
     */
    private static int count(ChestBlockEntity chest, Item item) {
        int count = 0;
        for (int slot = 0; slot < chest.getContainerSize(); slot++) {
            count += chest.getItem(slot).is(item) ? chest.getItem(slot).getCount() : 0;
        }
        return count;
    }

    /**
     * Overwrites STOVE with a stove whose LIT property is set as given, so one layout can be
     * tested both heated and cold.
     */
    private static void stove(ServerLevel level, boolean lit) {
        level.setBlock(STOVE, FarmersDelightContent.STOVE.defaultBlockState().setValue(AbstractStoveBlock.LIT, lit), 3);
    }

    // A fed chef on HARVEST working the block at work between the two chests.
    private static TamedRat chef(ServerLevel level, BlockPos work) {
        // The rat starts at the origin, three blocks from the station and three from each chest.
        TamedRat rat = tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        rat.eatCheeseFromStack(new ItemStack(RatsItemRegistry.CHEESE.get()), "тест");
        rat.setCommand(RatCommand.HARVEST);
        // With the main hand emptied, anything the rat carries later must have come from the
        // pickup chest or the station.
        rat.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // The chef upgrade sits in the CHEST slot. Clearing that slot is one of the spoilers that
        // must stop all cooking.
        rat.setItemSlot(EquipmentSlot.CHEST, new ItemStack(RatsItemRegistry.RAT_UPGRADE_CHEF.get()));
        // The station is given through the same work-position setter that the Create tests use for
        // depots.
        rat.setCreateWorkPos(GlobalPos.of(Level.OVERWORLD, work));
        rat.setPickupPos(GlobalPos.of(Level.OVERWORLD, PICKUP));
        rat.setDepositPos(GlobalPos.of(Level.OVERWORLD, DEPOSIT));
        return rat;
    }

    /**
     * Builds a filter upgrade whose custom data holds an Items list with one compound per named
     * item, using Item.toString() as its id. For example, filter(WHITELIST, BEEF_STEW) yields a
     * one-entry list.
     */
    private static ItemStack filter(Item upgrade, Item... named) {
        ListTag items = new ListTag();
        for (Item item : named) {
            CompoundTag entry = new CompoundTag();
            entry.putString("id", item.toString());
            items.add(entry);
        }
        CompoundTag tag = new CompoundTag();
        tag.put("Items", items);
        ItemStack stack = new ItemStack(upgrade);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void chefCooksOnALitStoveAndStoresWhatIsDone() {
        ServerLevel level = Host.boot();
        stove(level, true);
        ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF, 2));
        ChestBlockEntity deposit = chest(level, DEPOSIT);
        chef(level, STOVE);
        // Only one of the two beef leaves the chest before the check passes, and the next line
        // finds it in the stove's slot 0.
        assertTrue(tickUntil(level, 100, l -> count(pickup, Items.BEEF) == 1));
        assertTrue(((StoveBlockEntity) level.getBlockEntity(STOVE)).getItems().getStackInSlot(0).is(Items.BEEF));
        // Cooking takes time, hence the 900-tick budget before one cooked beef reaches the deposit
        // chest.
        assertTrue(tickUntil(level, 900, l -> count(deposit, Items.COOKED_BEEF) == 1));

        // Same layout with a cold stove. After 200 ticks both beef must still be in the chest, so
        // an unlit stove is never loaded.
        ServerLevel unlit = Host.boot();
        stove(unlit, false);
        ChestBlockEntity kept = chest(unlit, PICKUP, new ItemStack(Items.BEEF, 2));
        chest(unlit, DEPOSIT);
        chef(unlit, STOVE);
        // A predicate that never holds simply runs the full tick count, and its result is ignored.
        tickUntil(unlit, 200, l -> false);
        assertEquals(2, count(kept, Items.BEEF));
    }

    @Test
    void chefCooksInAHeatedSkilletAndPicksUpWhatItTossesOut() {
        ServerLevel level = Host.boot();
        stove(level, true);
        BlockPos skillet = STOVE.above();
        level.setBlock(skillet, FarmersDelightContent.SKILLET.defaultBlockState(), 3);
        ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF));
        ChestBlockEntity deposit = chest(level, DEPOSIT);
        chef(level, skillet);
        // The skillet throws the cooked beef out as an item entity, so the deposit count shows the
        // rat collected it and carried it over.
        assertTrue(tickUntil(level, 1_000, l -> count(deposit, Items.COOKED_BEEF) == 1));
        assertEquals(0, count(pickup, Items.BEEF));
    }

    @Test
    void chefCooksAWhitelistedMealInThePotAndServesIt() {
        ServerLevel level = Host.boot();
        stove(level, true);
        BlockPos pot = STOVE.above();
        level.setBlock(pot, FarmersDelightContent.COOKING_POT.defaultBlockState(), 3);
        ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF), new ItemStack(Items.WHEAT), new ItemStack(Items.BOWL));
        ChestBlockEntity deposit = chest(level, DEPOSIT);
        TamedRat rat = chef(level, pot);
        // Without a whitelist there is no meal for the rat to aim at, so after 200 ticks the beef
        // is still in the chest.
        tickUntil(level, 200, l -> false);
        assertEquals(1, count(pickup, Items.BEEF));

        // Whitelisting beef stew names the pot recipe. The beef and wheat must then leave the
        // chest, and the bowl is taken too, as the checks below show. The pot's meal slot is empty
        // once the stew has been served.
        rat.setItemSlot(EquipmentSlot.LEGS, filter(RatsItemRegistry.RAT_UPGRADE_WHITELIST.get(), FarmersDelightContent.BEEF_STEW));
        assertTrue(tickUntil(level, 100, l -> count(pickup, Items.BEEF) == 0 && count(pickup, Items.WHEAT) == 0));
        assertTrue(tickUntil(level, 500, l -> count(deposit, FarmersDelightContent.BEEF_STEW) == 1));
        assertEquals(0, count(pickup, Items.BOWL));
        assertTrue(((CookingPotBlockEntity) level.getBlockEntity(pot)).getMeal().isEmpty());

        // A chest side that refuses the wheat once the beef is taken keeps its beef.
        ServerLevel refusing = Host.boot();
        stove(refusing, true);
        refusing.setBlock(pot, FarmersDelightContent.COOKING_POT.defaultBlockState(), 3);
        ChestBlockEntity kept = chest(refusing, PICKUP, new ItemStack(Items.BEEF), new ItemStack(Items.WHEAT), new ItemStack(Items.BOWL));
        chest(refusing, DEPOSIT);
        TamedRat cook = chef(refusing, pot);
        cook.setItemSlot(EquipmentSlot.LEGS, filter(RatsItemRegistry.RAT_UPGRADE_WHITELIST.get(), FarmersDelightContent.BEEF_STEW));
        // Re-registers the chest capability with a wrapper whose extractItem returns nothing for
        // slot 1, where the wheat is. The beef in slot 0 can still be taken, but the wheat cannot.
        Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest) {
            @Override
            public ItemStack extractItem(int slot, int amount, boolean simulate) {
                return slot == 1 ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
            }
        });
        try {
            // Runs one chef cycle directly instead of ticking. It must throw
            // IllegalStateException, and the counts after it require both beef and wheat still in
            // the chest.
            assertThrows(IllegalStateException.class, () -> FarmersDelightCompat.tryRunChefCycle(cook, pot, PICKUP, DEPOSIT));
        } finally {
            // Restoring the plain InvWrapper registration in finally keeps the refusing wrapper
            // from staying registered after the assertion, whether it passes or fails.
            Capabilities.ItemHandler.BLOCK.registerBlockEntity(BlockEntityType.CHEST, (chest, side) -> new InvWrapper(chest));
        }
        assertEquals(1, count(kept, Items.BEEF));
        assertEquals(1, count(kept, Items.WHEAT));
    }

    @Test
    void chefCutsOnTheBoardAndReturnsTheWornKnife() {
        ServerLevel level = Host.boot();
        BlockPos board = STOVE;
        level.setBlock(board, FarmersDelightContent.CUTTING_BOARD.defaultBlockState(), 3);
        // The beef is in slot 0 and the knife in slot 1. No stove is placed, because the board
        // needs no heat.
        ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF), new ItemStack(FarmersDelightContent.FLINT_KNIFE));
        ChestBlockEntity deposit = chest(level, DEPOSIT);
        chef(level, board);
        // Cutting one beef on the board gives two minced beef.
        assertTrue(tickUntil(level, 200, l -> count(deposit, FarmersDelightContent.MINCED_BEEF) == 2));
        assertEquals(0, count(pickup, Items.BEEF));
        // The knife comes back with one point of damage. Both slots are summed because it may
        // return to either one, and a non-damageable or empty slot adds zero.
        assertEquals(1, pickup.getItem(1).getDamageValue() + pickup.getItem(0).getDamageValue());
    }

    @Test
    void filtersDecideWhatTheChefCooksAndCollects() {
        // A blacklisted result is neither cooked nor taken off the stove; a whitelist naming
        // neither the input nor its result cooks nothing.
        List<ItemStack> refusing = List.of(
                filter(RatsItemRegistry.RAT_UPGRADE_BLACKLIST.get(), Items.COOKED_BEEF),
                filter(RatsItemRegistry.RAT_UPGRADE_WHITELIST.get(), Items.WHEAT));
        for (ItemStack upgrade : refusing) {
            ServerLevel level = Host.boot();
            stove(level, true);
            ((StoveBlockEntity) level.getBlockEntity(STOVE)).getItems().setStackInSlot(0, new ItemStack(Items.COOKED_BEEF));
            ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF));
            ChestBlockEntity deposit = chest(level, DEPOSIT);
            chef(level, STOVE).setItemSlot(EquipmentSlot.LEGS, upgrade);
            tickUntil(level, 200, l -> false);
            // The upgrade's toString is the failure message, naming which filter broke the check.
            assertEquals(1, count(pickup, Items.BEEF), upgrade.toString());
            // Under the blacklist the cooked beef stays on the stove, giving a deposit count of 0.
            // The wheat-only whitelist still lets it be collected, giving 1.
            assertEquals(upgrade.is(RatsItemRegistry.RAT_UPGRADE_BLACKLIST.get()) ? 0 : 1, count(deposit, Items.COOKED_BEEF));
        }

        ServerLevel level = Host.boot();
        stove(level, true);
        ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF));
        chest(level, DEPOSIT);
        // Whitelisting the input, beef, rather than its result is enough for the rat to take it
        // from the chest.
        chef(level, STOVE).setItemSlot(EquipmentSlot.LEGS, filter(RatsItemRegistry.RAT_UPGRADE_WHITELIST.get(), Items.BEEF));
        assertTrue(tickUntil(level, 200, l -> count(pickup, Items.BEEF) == 0));
    }

    @Test
    void ratThatMayNotCookLeavesTheStoveAlone() {
        // Each spoiler breaks one condition on an otherwise working chef: it removes the upgrade,
        // switches to WANDER, sets the day time to 4000, clears the deposit chest, or moves the
        // pickup chest to another dimension. Each case boots its own level, so no state carries
        // from one case to the next.
        List<Consumer<TamedRat>> spoilers = List.of(
                rat -> rat.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY),
                rat -> rat.setCommand(RatCommand.WANDER),
                rat -> rat.level().setDayTime(4_000L),
                rat -> rat.setDepositPos(null),
                rat -> rat.setPickupPos(GlobalPos.of(ResourceKey.create(Level.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether")), PICKUP)));
        for (Consumer<TamedRat> spoiler : spoilers) {
            ServerLevel level = Host.boot();
            stove(level, true);
            ChestBlockEntity pickup = chest(level, PICKUP, new ItemStack(Items.BEEF));
            chest(level, DEPOSIT);
            spoiler.accept(chef(level, STOVE));
            tickUntil(level, 200, l -> false);
            assertEquals(1, count(pickup, Items.BEEF));
        }
    }
}
