/*
 * Checks a tamed rat's daily cheese hunger inside a running level: eating from a cheese feeder
 * block, raiding chests, the reserve, saving, and the daily reset. Each test gets a level from
 * Host.boot() and builds blocks with the helpers below. It spawns rats through TamedRatTest's
 * helpers and then advances the world with RatWorkTest.tickUntil until a condition holds or the
 * tick budget runs out. Assertions read the rat's counters (cheese eaten today, reserve size) and
 * the items left in containers. The last test uses a fully fed harvesting rat to check that it
 * breeds cows with wheat from its pickup chest.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.RatWorkTest.tickUntil;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.spawnRat;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatHungerTest {
    private static ItemStack cheese(int count) {
        return new ItemStack(RatsItemRegistry.CHEESE.get(), count);
    }

    /**
     * Feeds one piece per call so each is checked on its own. The assertion fails the test at the
     * first piece the rat refuses, and a count of zero feeds nothing.
     */
    private static void feed(TamedRat rat, int count) {
        for (int i = 0; i < count; i++) {
            assertTrue(rat.eatCheeseFromStack(cheese(1), "тест"));
        }
    }

    /**
     * Flag 3 makes setBlock notify neighbours and send the change to clients. The cast relies on
     * the feeder block creating a RatCheeseFeederBlockEntity at pos, and the new feeder is loaded
     * with one stack of the given size.
     */
    private static RatCheeseFeederBlockEntity feeder(ServerLevel level, BlockPos pos, int cheese) {
        level.setBlock(pos, RatsBlockRegistry.RAT_CHEESE_FEEDER.get().defaultBlockState(), 3);
        RatCheeseFeederBlockEntity feeder = (RatCheeseFeederBlockEntity) level.getBlockEntity(pos);
        feeder.addCheeseFrom(cheese(cheese));
        return feeder;
    }

    /**
     * Sums every slot, so the result does not depend on which slots the feeder uses for its
     * cheese.
     */
    private static int cheeseIn(RatCheeseFeederBlockEntity feeder) {
        int count = 0;
        for (int slot = 0; slot < feeder.getContainerSize(); slot++) {
            count += feeder.getItem(slot).getCount();
        }
        return count;
    }

    @Test
    void hungryRatEatsAtTheFeederAndFillsItsReserve() {
        ServerLevel level = Host.boot();
        RatCheeseFeederBlockEntity feeder = feeder(level, new BlockPos(6, 1, 0), 10);
        TamedRat rat = tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        // The rat starts six blocks from the feeder and has 400 ticks to walk there and fill its
        // reserve to the maximum.
        assertTrue(tickUntil(level, 400, l -> rat.getCheeseReserveCount() == rat.getMaxCheeseReserve()));
        assertEquals(1, rat.getCheeseEatenToday());
        // One cheese counts toward today and the rest fill the reserve. With a maximum reserve of
        // 3, for example, the feeder keeps 10 - 1 - 3 = 6.
        assertEquals(10 - 1 - rat.getMaxCheeseReserve(), cheeseIn(feeder));
        // It eats the rest of its day's cheese from the reserve and then needs nothing more.
        tickUntil(level, 600, l -> false);
        assertFalse(rat.needsCheeseNow());
        // Exactly one cheese left the reserve during the extra 600 ticks. The unchanged feeder
        // count on the next line shows the rat did not refill from it.
        assertEquals(rat.getMaxCheeseReserve() - 1, rat.getCheeseReserveCount());
        assertEquals(10 - 1 - rat.getMaxCheeseReserve(), cheeseIn(feeder));
    }

    @Test
    void sleepingOrFarRatsLeaveTheFeederAlone() {
        ServerLevel level = Host.boot();
        RatCheeseFeederBlockEntity feeder = feeder(level, new BlockPos(6, 1, 0), 10);
        // This rat and its work anchor are about twenty blocks from the feeder, so distance is the
        // only thing kept apart from the other rat.
        TamedRat far = tamedRat(level, player(level, "owner"), new BlockPos(-14, 1, 0));
        far.setWorkAnchorPoint(GlobalPos.of(Level.OVERWORLD, new BlockPos(-14, 1, -14)));
        // The level clock is shared, so both rats, including the one spawned earlier, run from
        // this day time onward. The sleeper is the rat placed six blocks from the feeder.
        level.setDayTime(4_000L);
        TamedRat sleeper = tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        tickUntil(level, 400, l -> false);
        // After 400 ticks the feeder still holds all ten, and neither rat has eaten.
        assertEquals(10, cheeseIn(feeder));
        assertEquals(0, sleeper.getCheeseEatenToday());
        assertEquals(0, far.getCheeseEatenToday());
    }

    private static ChestBlockEntity chestOfCheese(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(pos);
        // Five cheese go into slot 3, and every assertion below reads that slot directly.
        chest.setItem(3, cheese(5));
        return chest;
    }

    @Test
    void starvingRatRaidsAChestOnlyWhenItMay() {
        ServerLevel level = Host.boot();
        ChestBlockEntity chest = chestOfCheese(level, new BlockPos(5, 1, 3));
        TamedRat rat = tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        // With no other food nearby, the rat takes a single cheese from the chest, leaving 4.
        assertTrue(tickUntil(level, 400, l -> rat.getCheeseEatenToday() == 1));
        assertEquals(4, chest.getItem(3).getCount());

        ServerLevel guarded = Host.boot();
        ChestBlockEntity loot = chestOfCheese(guarded, new BlockPos(5, 1, 3));
        // A chest that still has a loot table set is left alone; all five stay after 400 ticks.
        loot.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.withDefaultNamespace("chests/village/village_plains_house")));
        TamedRat lootRat = tamedRat(guarded, player(guarded, "owner"), new BlockPos(0, 1, 0));
        tickUntil(guarded, 400, l -> false);
        assertEquals(5, loot.getItem(3).getCount());

        ServerLevel peaceful = Host.boot();
        // With mobGriefing turned off, the chest in this level is not raided either.
        peaceful.getGameRules().getRule(GameRules.RULE_MOBGRIEFING).set(false, null);
        ChestBlockEntity kept = chestOfCheese(peaceful, new BlockPos(5, 1, 3));
        tamedRat(peaceful, player(peaceful, "owner"), new BlockPos(0, 1, 0));
        tickUntil(peaceful, 400, l -> false);
        assertEquals(5, kept.getItem(3).getCount());

        // A rat that has eaten today only raids when starving, so it leaves the chest.
        feed(lootRat, 1);
        // The loot table is cleared, so it no longer accounts for an untouched chest; what is left
        // is the rat having eaten one cheese today.
        loot.setLootTable(null);
        tickUntil(guarded, 400, l -> false);
        assertEquals(5, loot.getItem(3).getCount());
    }

    @Test
    void hungerCountsADayAndIsSavedWithTheRat() {
        ServerLevel level = Host.boot();
        // Not fed yet, so hunger keeps it from working.
        TamedRat rat = spawnRat(level, new BlockPos(0, 1, 0));
        assertFalse(rat.canWorkFromHunger());
        feed(rat, 1);
        assertTrue(rat.canWorkFromHunger());
        // A single cheese allows work, but at a speed below the full base of 1.0 until the daily
        // requirement is met.
        assertTrue(rat.getHungerAdjustedWorkSpeed(1.0D) < 1.0D);
        feed(rat, rat.getDailyCheeseRequirement() - 1);
        assertEquals(1.0D, rat.getHungerAdjustedWorkSpeed(1.0D));
        // The reserve is still empty here, so there is nothing to eat from it. Wheat is not
        // accepted as cheese.
        assertFalse(rat.consumeCheeseFromReserve("тест"));
        assertFalse(rat.eatCheeseFromStack(new ItemStack(Items.WHEAT), "тест"));

        ItemStack stack = cheese(10);
        // addCheeseToReserve returns how many it took and shrinks the stack by that amount: 10
        // becomes 10 minus the maximum reserve. A full reserve takes 0 on the second call.
        assertEquals(rat.getMaxCheeseReserve(), rat.addCheeseToReserve(stack));
        assertEquals(10 - rat.getMaxCheeseReserve(), stack.getCount());
        assertEquals(0, rat.addCheeseToReserve(stack));
        CompoundTag saved = new CompoundTag();
        rat.save(saved);
        // Entity.create rebuilds the rat from the saved tag. Both the eaten count and the reserve
        // must survive the round trip.
        TamedRat loaded = (TamedRat) Entity.create(saved, level).orElseThrow();
        assertEquals(rat.getDailyCheeseRequirement(), loaded.getCheeseEatenToday());
        assertEquals(rat.getMaxCheeseReserve(), loaded.getCheeseReserveCount());

        // The next day the count starts again and the reserve is eaten first.
        level.setDayTime(24_000L);
        level.tick();
        assertEquals(0, rat.getCheeseEatenToday());
        // The reserve is full at this point, so eating from it succeeds and lowers it by one.
        assertTrue(rat.consumeCheeseFromReserve("тест"));
        assertEquals(rat.getMaxCheeseReserve() - 1, rat.getCheeseReserveCount());
    }

    /**
     * Age 0 is an adult that can breed, a negative age is a baby, and a positive age is an adult
     * still waiting out its breeding cooldown.
     */
    private static Cow cow(ServerLevel level, BlockPos pos, int age) {
        Cow cow = EntityType.COW.spawn(level, pos, MobSpawnType.SPAWN_EGG);
        cow.setAge(age);
        return cow;
    }

    @Test
    void harvestingRatBreedsAdultCowsFromItsPickupChest() {
        ServerLevel level = Host.boot();
        BlockPos chestPos = new BlockPos(0, 1, 3);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        // Iron sits in slot 0 and must be left alone. Slots 1 and 2 hold two wheat each, four in
        // total.
        chest.setItem(0, new ItemStack(Items.IRON_INGOT, 3));
        chest.setItem(1, new ItemStack(Items.WHEAT, 2));
        // Wheat that does not stack with the first stays in the chest until the hand is empty.
        ItemStack marked = new ItemStack(Items.WHEAT, 2);
        marked.set(DataComponents.CUSTOM_DATA, CustomData.of(new CompoundTag()));
        chest.setItem(2, marked);
        List<Cow> adults = List.of(cow(level, new BlockPos(5, 1, 0), 0), cow(level, new BlockPos(-4, 1, 2), 0), cow(level, new BlockPos(1, 1, -6), 0));
        Cow baby = cow(level, new BlockPos(3, 1, 3), -24_000);
        Cow resting = cow(level, new BlockPos(-3, 1, -3), 6_000);
        TamedRat rat = tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        // Meeting the full daily requirement keeps hunger from slowing or stopping the harvest
        // work.
        feed(rat, rat.getDailyCheeseRequirement());
        rat.setPickupPos(GlobalPos.of(Level.OVERWORLD, chestPos));
        rat.setCommand(RatCommand.HARVEST);

        // Within 600 ticks, all three adults must be in love. The baby and the resting cow must
        // not be.
        assertTrue(tickUntil(level, 600, l -> adults.stream().allMatch(Cow::isInLove)));
        assertFalse(baby.isInLove());
        assertFalse(resting.isInLove());
        // Three cows took one wheat each from the four, so exactly one remains, in the rat's hand
        // or in either chest slot.
        assertEquals(1, rat.getMainHandItem().getCount() + chest.getItem(1).getCount() + chest.getItem(2).getCount());
        assertEquals(3, chest.getItem(0).getCount());
    }
}
