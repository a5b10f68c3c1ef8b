/*
 * Checks the rat quarry block entity and the rats that work for it. This covers its inventory as
 * seen through item handlers and its menu, its saved state, and its upkeep: laying a platform
 * ladder and sealing water. It also covers how rats claim cells to mine and the order in which a
 * shaft is dug. The quarry helper fills a 5x5 area two layers deep with stone and puts the quarry
 * block on top. Tests advance the level with RatWorkTest.tickUntil and then inspect blocks, quarry
 * slots and claims.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.RatWorkTest.tickUntil;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.entity.RatQuarryBlockEntity;
import com.github.alexthe666.rats.server.misc.RatUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatQuarryTest {
    /**
     * The quarry sits at y 3, directly above the stone layers at y 1 and 2.
     */
    private static final BlockPos QUARRY = new BlockPos(0, 3, 0);
    /**
     * Corner cell of the upper layer. The ladder is checked here and at its west and north
     * neighbours.
     */
    private static final BlockPos PLATFORM = new BlockPos(2, 2, 2);

    // The quarry with two layers of stone in the 5x5 under it.
    private static RatQuarryBlockEntity quarry(ServerLevel level) {
        // betweenClosed includes both corners, so this sets 5 x 2 x 5 = 50 stone blocks.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 1, -2), new BlockPos(2, 2, 2))) {
            level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        }
        level.setBlock(QUARRY, RatsBlockRegistry.RAT_QUARRY.get().defaultBlockState(), 3);
        return (RatQuarryBlockEntity) level.getBlockEntity(QUARRY);
    }

    /**
     * Adds up the counts in every quarry slot, whatever item each slot holds.
     */
    private static int stored(RatQuarryBlockEntity quarry) {
        int count = 0;
        for (int slot = 0; slot < quarry.getContainerSize(); slot++) {
            count += quarry.getItem(slot).getCount();
        }
        return count;
    }

    // The player breaks the block and puts their own stone in its place.
    private static void rebuildWithStone(ServerPlayer player, BlockPos pos) {
        // Both steps go through the player's game mode and the stone item's useOn, not
        // level.setBlock. The new stone is placed on the top face of the block below pos, so it
        // lands at pos.
        player.gameMode.destroyBlock(pos);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Blocks.STONE));
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false)));
    }

    @Test
    void quarryStoresFromEverySideInTheSlotsItsMenuShowsAndKeepsItsMarks() {
        ServerLevel level = Host.boot();
        RatQuarryBlockEntity quarry = quarry(level);
        ServerPlayer player = player(level, "player");
        // Each of the six sides gets a handler with 64 slots. One ingot fits in slot 53 from every
        // side, so slot 53 ends with 6.
        for (Direction side : Direction.values()) {
            IItemHandler handler = quarry.getItemHandler(side);
            assertEquals(64, handler.getSlots());
            assertTrue(handler.insertItem(53, new ItemStack(Items.IRON_INGOT), false).isEmpty());
            // The six-row menu shows 54 slots; nothing goes where a player cannot reach it.
            assertFalse(handler.insertItem(54, new ItemStack(Items.IRON_INGOT), false).isEmpty());
        }
        assertEquals(6, quarry.getItem(53).getCount());
        // Using the quarry with an empty hand opens a ChestMenu as the player's container menu.
        // Writing menu slot 0 writes quarry slot 0, which the reloaded quarry is checked for.
        level.getBlockState(QUARRY).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(QUARRY), Direction.UP, QUARRY, false));
        ((ChestMenu) player.containerMenu).getSlot(0).set(new ItemStack(Items.WHEAT, 3));
        // Only (-1, 1, 0) is marked; its neighbour above is checked below as unmarked, so marks
        // belong to single positions.
        quarry.markPlayerPlacedBlock(level, new BlockPos(-1, 1, 0));

        ServerLevel reloaded = Host.boot();
        // The reload copies the block state into a second level, then loads the tag written by
        // saveWithFullMetadata using that level's registries.
        reloaded.setBlock(QUARRY, level.getBlockState(QUARRY), 3);
        RatQuarryBlockEntity loaded = (RatQuarryBlockEntity) reloaded.getBlockEntity(QUARRY);
        loaded.loadWithComponents(quarry.saveWithFullMetadata(level.registryAccess()), reloaded.registryAccess());
        assertEquals(6, loaded.getItem(53).getCount());
        assertTrue(loaded.getItem(0).is(Items.WHEAT));
        assertTrue(loaded.isPlayerPlacedBlock(new BlockPos(-1, 1, 0)));
        assertFalse(loaded.isPlayerPlacedBlock(new BlockPos(-1, 2, 0)));
    }

    @Test
    void upkeepLaysTheLadderSealsWaterAndDropsStaleClaims() {
        ServerLevel level = Host.boot();
        RatQuarryBlockEntity quarry = quarry(level);
        // Water just outside the east edge, next to the ladder corner, is replaced by cobblestone
        // within 20 ticks.
        level.setBlock(new BlockPos(3, 2, 2), Blocks.WATER.defaultBlockState(), 3);
        tickUntil(level, 20, l -> false);
        Block platform = RatsBlockRegistry.RAT_QUARRY_PLATFORM.get();
        assertTrue(level.getBlockState(new BlockPos(3, 2, 2)).is(Blocks.COBBLESTONE));
        // The ladder reaches the working layer, then one below it ready for the next.
        for (BlockPos pos : new BlockPos[] {PLATFORM, PLATFORM.west(), PLATFORM.north()}) {
            assertTrue(level.getBlockState(pos).is(platform));
            assertFalse(level.getBlockState(pos.below()).is(platform));
        }
        tickUntil(level, 40, l -> false);
        for (BlockPos pos : new BlockPos[] {PLATFORM, PLATFORM.west(), PLATFORM.north()}) {
            assertTrue(level.getBlockState(pos.below()).is(platform));
            assertFalse(level.getBlockState(pos.below(2)).is(platform));
        }

        // Ten rats' claims fill the layer; an eleventh waits until they have gone stale.
        for (int i = 0; i < 10; i++) {
            // Each claim uses a new random UUID, so each counts as a separate rat. The return
            // values are ignored.
            quarry.claimNextTarget(level, UUID.randomUUID(), QUARRY.above());
        }
        UUID late = UUID.randomUUID();
        // Null means the quarry had no cell for an eleventh rat.
        assertNull(quarry.claimNextTarget(level, late, QUARRY.above()));
        // 240 ticks with no rat renewing its claim; afterwards the late rat is given a cell.
        tickUntil(level, 240, l -> false);
        assertNotNull(quarry.claimNextTarget(level, late, QUARRY.above()));

        // A ladder cell of bedrock can never take a platform, so no rat is sent to it.
        ServerLevel bedrock = Host.boot();
        RatQuarryBlockEntity deep = quarry(bedrock);
        // Bedrock replaces one ladder cell before the first upkeep ticks. None of four fresh
        // claims may return that cell.
        bedrock.setBlock(PLATFORM.west(), Blocks.BEDROCK.defaultBlockState(), 3);
        tickUntil(bedrock, 20, l -> false);
        for (int i = 0; i < 4; i++) {
            assertNotEquals(PLATFORM.west(), deep.claimNextTarget(bedrock, UUID.randomUUID(), QUARRY.above()));
        }
    }

    @Test
    void ratDigsTheShaftLayerByLayerAndFillsTheQuarry() {
        ServerLevel level = Host.boot();
        RatQuarryBlockEntity quarry = quarry(level);
        ServerPlayer owner = player(level, "owner");
        // The placed cell is rebuilt by the player. The chest and enchanting table occupy two more
        // upper-layer cells that must survive digging.
        BlockPos placed = new BlockPos(-2, 2, -2);
        rebuildWithStone(owner, placed);
        BlockPos chest = new BlockPos(-1, 2, -2);
        BlockPos hard = new BlockPos(0, 2, -2);
        level.setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        level.setBlock(hard, Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);

        // The quarry lays its ladder first, so the rats' first claims are cells to mine.
        tickUntil(level, 60, l -> false);
        TamedRat[] rats = {tamedRat(level, owner, new BlockPos(3, 3, 3)), tamedRat(level, owner, new BlockPos(-3, 3, -3))};
        for (TamedRat rat : rats) {
            // Each rat eats its full daily requirement so hunger does not slow its digging. The
            // eat results are not checked.
            for (int i = 0; i < rat.getDailyCheeseRequirement(); i++) {
                rat.eatCheeseFromStack(new ItemStack(RatsItemRegistry.CHEESE.get()), "тест");
            }
            rat.setWorkAnchorPoint(GlobalPos.of(Level.OVERWORLD, QUARRY));
            rat.setCommand(RatCommand.HARVEST);
        }
        // The quarry hands a rat its own claim back; the second rat's first stone cell is rebuilt before it gets there.
        BlockPos[] claimed = {null};
        // Polls the second rat's claim every tick. The wait ends once that claim is a stone cell
        // that is not a ladder support.
        assertTrue(tickUntil(level, 100, l -> {
            BlockPos target = quarry.claimNextTarget(l, rats[1].getUUID(), rats[1].blockPosition());
            claimed[0] = target;
            return target != null && !quarry.isSupportTarget(target) && l.getBlockState(target).is(Blocks.STONE);
        }));
        // A squared distance above 2 means the rat is not yet next to its cell, so the rebuild
        // lands before it digs there.
        assertTrue(rats[1].blockPosition().distSqr(claimed[0]) > 2);
        rebuildWithStone(owner, claimed[0]);
        // Both flags gather over every tick of the wait below, so a single bad tick is enough to
        // fail the test.
        boolean[] layerSkipped = {false};
        boolean[] rebuiltKept = {true};
        // The first layer's 22 cells less the four left alone, then one from the second.
        assertTrue(tickUntil(level, 3_000, l -> {
            boolean lowerStarted = false;
            boolean upperLeft = false;
            // An air cell at y 1 means the lower layer has started. Stone left at y 2, other than
            // the two rebuilt cells, means the upper layer is not finished. Both at once set
            // layerSkipped.
            for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 1, -2), new BlockPos(2, 2, 2))) {
                if (pos.getY() == 1 && l.getBlockState(pos).isAir()) {
                    lowerStarted = true;
                } else if (pos.getY() == 2 && !pos.equals(placed) && !pos.equals(claimed[0]) && l.getBlockState(pos).is(Blocks.STONE)) {
                    upperLeft = true;
                }
            }
            layerSkipped[0] |= lowerStarted && upperLeft;
            // &= keeps false once the rebuilt cell has ever stopped being stone.
            rebuiltKept[0] &= l.getBlockState(claimed[0]).is(Blocks.STONE);
            return stored(quarry) >= 18 + 1;
        }));
        assertFalse(layerSkipped[0]);
        assertTrue(rebuiltKept[0]);
        assertTrue(level.getBlockState(placed).is(Blocks.STONE));
        assertTrue(level.getBlockState(chest).is(Blocks.CHEST));
        assertTrue(level.getBlockState(hard).is(Blocks.ENCHANTING_TABLE));
    }

    @Test
    void ratsMayNotBreakTheQuarryLadder() {
        ServerLevel level = Host.boot();
        quarry(level);
        // 20 ticks lays the ladder at y 2 only, so (2, 1, 2) below it is still plain stone.
        tickUntil(level, 20, l -> false);
        TamedRat rat = tamedRat(level, player(level, "owner"), new BlockPos(3, 3, 3));
        // The ladder corner cannot be broken and its north cell is protected, while ordinary stone
        // in the shaft can be broken.
        assertFalse(RatUtils.canRatBreakBlock(level, PLATFORM, rat));
        assertTrue(RatUtils.isBlockProtected(level, PLATFORM.north(), rat));
        assertTrue(RatUtils.canRatBreakBlock(level, new BlockPos(0, 2, 0), rat));
        assertFalse(RatUtils.isBlockProtected(level, new BlockPos(2, 1, 2), rat));
    }
}
