/*
 * Checks rat work: a wild rat raiding ripe crops and fleeing, an owned rat leaving crops alone,
 * the enchanter and disenchanter upgrades at an enchanting table, and movement controls from the
 * flight and ethereal upgrades. It also provides tickUntil, the shared tick loop the other rat
 * test classes import. workingRat equips an upgrade in the chest slot and puts the work item in
 * the main hand. Tests then run fixed tick counts and read the rat's hand, its counters and nearby
 * blocks.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.spawnRat;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.entity.ai.navigation.control.EtherealRatMoveControl;
import com.github.alexthe666.rats.server.entity.ai.navigation.control.RatFlightMoveControl;

import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatWorkTest {
    private static final BlockPos CROP = new BlockPos(4, 1, 0);

    /**
     * Ticks first and then tests the condition, so a condition already true still costs one tick,
     * and maxTicks of 0 returns false without ticking. Callers that pass l -> false just run
     * exactly maxTicks ticks.
     */
    static boolean tickUntil(ServerLevel level, int maxTicks, Predicate<ServerLevel> done) {
        for (int i = 0; i < maxTicks; i++) {
            level.tick();
            if (done.test(level)) {
                return true;
            }
        }
        return false;
    }

    private static void plantRipeWheat(ServerLevel level) {
        level.setBlock(CROP.below(), Blocks.FARMLAND.defaultBlockState(), 3);
        // Age 7 is wheat's fully grown state, planted on farmland so it stays in place.
        level.setBlock(CROP, ((CropBlock) Blocks.WHEAT).getStateForAge(7), 3);
    }

    @Test
    void wildRatRaidsRipeCropsAndFlees() {
        ServerLevel level = Host.boot();
        plantRipeWheat(level);
        TamedRat rat = spawnRat(level, new BlockPos(0, 1, 0));
        // The crop cell turns to air within 300 ticks. The rat then holds one item, has a raid
        // cooldown above 190, and item entities lie within three blocks.
        assertTrue(tickUntil(level, 300, l -> l.getBlockState(CROP).isAir()));
        assertEquals(1, rat.getMainHandItem().getCount());
        assertTrue(rat.raidCooldown > 190);
        assertFalse(level.getEntitiesOfClass(ItemEntity.class, new AABB(CROP).inflate(3)).isEmpty());
        double raidDistance = rat.distanceToSqr(Vec3.atCenterOf(CROP));
        // The flee position is cleared once the rat has run its path away from the crop.
        assertTrue(tickUntil(level, 300, l -> !rat.hasFleePos()));
        // Both values are squared distances, so the extra 16 applies to the squares. A rat 1 block
        // away at the raid must end with a square above 17, about 4.1 blocks.
        assertTrue(rat.distanceToSqr(Vec3.atCenterOf(CROP)) > raidDistance + 16);
    }

    @Test
    void ownedRatLeavesCropsAlone() {
        ServerLevel level = Host.boot();
        plantRipeWheat(level);
        // The same crop next to a rat with an owner is still there after 300 ticks.
        tamedRat(level, player(level, "owner"), new BlockPos(0, 1, 0));
        tickUntil(level, 300, l -> false);
        assertFalse(level.getBlockState(CROP).isAir());
    }

    private static TamedRat workingRat(ServerLevel level, BlockPos pos, Item upgrade, ItemStack held) {
        TamedRat rat = tamedRat(level, player(level, "owner"), pos);
        rat.setItemSlot(EquipmentSlot.CHEST, new ItemStack(upgrade));
        rat.setItemInHand(InteractionHand.MAIN_HAND, held);
        return rat;
    }

    private static int highestStoredLevel(ItemStack book) {
        // Returns the highest level among the book's stored enchantments, or 0 when it stores
        // none.
        return book.getOrDefault(DataComponents.STORED_ENCHANTMENTS, ItemEnchantments.EMPTY).levels().values().stream().max(Integer::compare).orElse(0);
    }

    @Test
    void enchanterEnchantsBooksAndShelvesRaiseTheLevel() {
        ServerLevel level = Host.boot();
        // Away from the origin, so shelf offsets and shelf positions cannot be mixed up unnoticed.
        BlockPos table = new BlockPos(10, 1, 10);
        level.setBlock(table, Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);
        TamedRat rat = workingRat(level, table.west(), RatsItemRegistry.RAT_UPGRADE_ENCHANTER.get(), new ItemStack(Items.BOOK));
        // The book is unchanged after 249 ticks and enchanted on the 250th, so one job takes 250
        // ticks. Without shelves it reaches level 1.
        tickUntil(level, 249, l -> false);
        assertTrue(rat.getMainHandItem().is(Items.BOOK));
        level.tick();
        assertTrue(rat.getMainHandItem().is(Items.ENCHANTED_BOOK));
        assertEquals(1, highestStoredLevel(rat.getMainHandItem()));

        // A bookshelf at every vanilla shelf offset around the table; the next book must come out
        // above level 1.
        for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
            level.setBlock(table.offset(offset), Blocks.BOOKSHELF.defaultBlockState(), 3);
        }
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOOK));
        tickUntil(level, 250, l -> false);
        assertTrue(highestStoredLevel(rat.getMainHandItem()) > 1);

        // Walking away from the table loses the work done.
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BOOK));
        tickUntil(level, 100, l -> false);
        // Progress grows by one each tick, so 100 ticks give 100. Removing the table resets it to
        // 0 on the next tick.
        assertEquals(100, rat.cookingProgress);
        level.removeBlock(table, false);
        level.tick();
        assertEquals(0, rat.cookingProgress);
    }

    @Test
    void disenchanterStripsEnchantmentsAndDepositsWhatAStackMakes() {
        ServerLevel level = Host.boot();
        level.setBlock(new BlockPos(2, 1, 0), Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // Sharpness 3 is stripped within 250 ticks, leaving a plain diamond sword.
        sword.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(Map.of(Enchantments.SHARPNESS, 3)));
        TamedRat rat = workingRat(level, new BlockPos(1, 1, 0), RatsItemRegistry.RAT_UPGRADE_DISENCHANTER.get(), sword);
        tickUntil(level, 250, l -> false);
        assertTrue(rat.getMainHandItem().is(Items.DIAMOND_SWORD));
        assertFalse(rat.getMainHandItem().isEnchanted());
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.ENCHANTED_BOOK));
        tickUntil(level, 250, l -> false);
        assertTrue(rat.getMainHandItem().is(Items.BOOK));

        BlockPos chest = new BlockPos(0, 1, 2);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        // With three books and a deposit chest, one cycle enchants a single book and deposits it
        // in chest slot 0, leaving 2 in the hand.
        TamedRat enchanter = workingRat(level, new BlockPos(1, 1, 0), RatsItemRegistry.RAT_UPGRADE_ENCHANTER.get(), new ItemStack(Items.BOOK, 3));
        enchanter.setDepositPos(GlobalPos.of(Level.OVERWORLD, chest));
        tickUntil(level, 250, l -> false);
        assertEquals(2, enchanter.getMainHandItem().getCount());
        assertTrue(((ChestBlockEntity) level.getBlockEntity(chest)).getItem(0).is(Items.ENCHANTED_BOOK));
    }

    @Test
    void flightAndEtherealUpgradesDriveTheRatToItsTarget() {
        ServerLevel level = Host.boot();
        TamedRat flyer = workingRat(level, new BlockPos(1, 1, 0), RatsItemRegistry.RAT_UPGRADE_FLIGHT.get(), ItemStack.EMPTY);
        TamedRat ghost = tamedRat(level, player(level, "owner"), new BlockPos(-1, 1, 0));
        // The ethereal upgrade goes in the legs slot. The move controls are checked after one
        // tick.
        ghost.setItemSlot(EquipmentSlot.LEGS, new ItemStack(RatsItemRegistry.RAT_UPGRADE_ETHEREAL.get()));
        level.tick();
        assertInstanceOf(RatFlightMoveControl.class, flyer.getMoveControl());
        assertInstanceOf(EtherealRatMoveControl.class, ghost.getMoveControl());

        Vec3 target = new Vec3(6.5, 6, 8.5);
        assertTrue(flyer.moveSmoothlyTo(target.x, target.y, target.z, 1.0));
        assertTrue(ghost.moveSmoothlyTo(target.x, target.y, target.z, 1.0));
        // Both start about eleven blocks away, five of them down.
        assertTrue(tickUntil(level, 400, l -> flyer.position().distanceTo(target) < 1.0), "flyer at " + flyer.position());
        assertTrue(tickUntil(level, 400, l -> ghost.position().distanceTo(target) < 1.0), "ghost at " + ghost.position());
    }
}
