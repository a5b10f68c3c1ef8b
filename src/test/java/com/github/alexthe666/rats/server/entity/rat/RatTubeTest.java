/*
 * Checks rat tubes: how placed tubes link and open, and when a rat routes through tubes rather
 * than walking. It also covers which networks are never entered, how the rat's node evaluator
 * types tube and cage cells, and climbing a vertical run. Tubes and feeders are placed through
 * their items' useOn, as a player would, and tube sides are opened by using the block on that
 * face. Movement tests call moveSmoothlyTo, which returns whether a move started, and then tick
 * until getTubeTransit() is null.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.RatWorkTest.tickUntil;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.server.block.RatCheeseFeederBlock;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.misc.RatTubePathHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatTubeTest {
    // A player builds tubes with the tube item, each on top of the block below it.
    private static void placeTube(ServerLevel level, ServerPlayer player, BlockPos pos) {
        place(player, pos, RatsBlockRegistry.RAT_TUBE_COLOR.get());
    }

    /**
     * The hit is on the top face of the block below, so the block lands at pos.
     */
    private static void place(ServerPlayer player, BlockPos pos, Block block) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(block));
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos.below()), Direction.UP, pos.below(), false)));
    }

    private static void openSide(ServerLevel level, ServerPlayer player, BlockPos pos, Direction side) {
        // The hit face passed here is the side whose open property the tests then read.
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), side, pos, false));
    }

    // Tubes from (1, 1, 0) to (8, 1, 0), open at the west and east ends.
    private static void tubeLine(ServerLevel level, ServerPlayer player) {
        // Eight tubes in a row link to each other; the open ends give the line one entrance on
        // each side.
        for (int x = 1; x <= 8; x++) {
            placeTube(level, player, new BlockPos(x, 1, 0));
        }
        openSide(level, player, new BlockPos(1, 1, 0), Direction.WEST);
        openSide(level, player, new BlockPos(8, 1, 0), Direction.EAST);
    }

    @Test
    void placedTubesStartClosedAndLinkedOnlyToTubesAndPlacedFeedersShowNoCheese() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        placeTube(level, owner, new BlockPos(1, 1, 0));
        placeTube(level, owner, new BlockPos(4, 1, 0));
        placeTube(level, owner, new BlockPos(5, 1, 0));
        // Tubes 4 and 5 are neighbours, so only 4's east and 5's west are linked. Tube 1 stands
        // alone, and no side of any tube starts open.
        for (int x : new int[] {1, 4, 5}) {
            BlockState tube = level.getBlockState(new BlockPos(x, 1, 0));
            for (Direction side : Direction.values()) {
                assertFalse(tube.getValue(RatTubePathHelper.getOpenProperty(side)));
                boolean linked = x == 4 && side == Direction.EAST || x == 5 && side == Direction.WEST;
                assertEquals(linked, tube.getValue(RatTubePathHelper.getConnectProperty(side)));
            }
        }
        // Feeders placed through the item start with HAS_CHEESE false.
        place(owner, new BlockPos(1, 1, 3), RatsBlockRegistry.RAT_CHEESE_FEEDER.get());
        place(owner, new BlockPos(2, 1, 3), RatsBlockRegistry.RAT_CHEESE_FEEDER.get());
        assertFalse(level.getBlockState(new BlockPos(1, 1, 3)).getValue(RatCheeseFeederBlock.HAS_CHEESE));
        assertFalse(level.getBlockState(new BlockPos(2, 1, 3)).getValue(RatCheeseFeederBlock.HAS_CHEESE));
    }

    @Test
    void ratRidesThroughTheTubesWhenThatIsShorter() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        tubeLine(level, owner);
        assertTrue(level.getBlockState(new BlockPos(4, 1, 0)).getValue(RatTubeBlock.EAST));
        assertTrue(level.getBlockState(new BlockPos(4, 1, 0)).getValue(RatTubeBlock.WEST));
        // The west end is open but has no tube beside it, so its WEST link stays false.
        assertFalse(level.getBlockState(new BlockPos(1, 1, 0)).getValue(RatTubeBlock.WEST));

        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));
        // The target lies just past the open east end, so a tube transit is started instead of a
        // walk.
        assertTrue(rat.moveSmoothlyTo(9.5, 1.0, 0.5, 1.0));
        assertNotNull(rat.getTubeTransit());
        Map<BlockPos, Integer> ticksIn = new HashMap<>();
        // Counts the ticks the rat spends in each block while inside a tube.
        assertTrue(tickUntil(level, 200, l -> {
            if (rat.isInTube()) {
                ticksIn.merge(rat.blockPosition(), 1, Integer::sum);
            }
            return rat.getTubeTransit() == null;
        }));
        for (int x = 2; x <= 7; x++) {
            // Every inner tube cell takes exactly 4 ticks, so the rat moves through the tubes at a
            // constant pace.
            assertEquals(4, ticksIn.get(new BlockPos(x, 1, 0)));
        }
        assertTrue(rat.position().distanceTo(new Vec3(9.5, 1.0, 0.5)) < 0.01);

        // Three blocks away on foot beats going round through the tubes.
        assertTrue(rat.moveSmoothlyTo(9.5, 1.0, 3.5, 1.0));
        assertNull(rat.getTubeTransit());
    }

    @Test
    void sealedNetworksAndOnesOpenOnlyBeyondTheScanAreNeverEntered() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        for (int x = 1; x <= 8; x++) {
            placeTube(level, owner, new BlockPos(x, 1, 0));
        }
        // None of these tubes has an open side, so there is no way in and the rat walks.
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));
        assertTrue(rat.moveSmoothlyTo(9.5, 1.0, 0.5, 1.0));
        assertNull(rat.getTubeTransit());

        ServerLevel far = Host.boot();
        Block tube = RatsBlockRegistry.RAT_TUBE_COLOR.get();
        for (int x = 1; x <= 600; x++) {
            // setBlock with the default state places 600 closed tubes without going through an
            // item.
            far.setBlock(new BlockPos(x, 1, 0), tube.defaultBlockState(), 3);
        }
        // Open twice at the far end, so a route would exist if the opening counted.
        far.setBlock(new BlockPos(600, 1, 0), tube.defaultBlockState().setValue(RatTubeBlock.OPEN_EAST, true).setValue(RatTubeBlock.OPEN_UP, true), 3);
        TamedRat farRat = tamedRat(far, player(far, "owner"), new BlockPos(0, 1, 0));
        assertTrue(farRat.moveSmoothlyTo(601.5, 1.0, 0.5, 1.0));
        assertNull(farRat.getTubeTransit());
    }

    @Test
    void evaluatorGivesRatsTheTubeTypesAndConfinesCagedRats() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        tubeLine(level, owner);
        level.setBlock(new BlockPos(0, 1, 5), Blocks.OAK_SLAB.defaultBlockState(), 3);
        level.setBlock(new BlockPos(2, 1, 5), RatsBlockRegistry.RAT_HOLE.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(4, 1, 5), RatsBlockRegistry.RAT_TRAP.get().defaultBlockState(), 3);
        level.setBlock(new BlockPos(6, 1, 5), RatsBlockRegistry.RAT_CAGE.get().defaultBlockState(), 3);
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, -3));
        Cow cow = EntityType.COW.spawn(level, new BlockPos(0, 1, -5), MobSpawnType.SPAWN_EGG);
        NodeEvaluator evaluator = rat.getNavigation().getNodeEvaluator();
        PathfindingContext context = new PathfindingContext(level, rat);
        evaluator.prepare(level, cow);
        // For a cow the tube cell is BLOCKED, and the air at the line's open west end is plain
        // WALKABLE.
        assertEquals(PathType.BLOCKED, evaluator.getPathTypeOfMob(context, 4, 1, 0, cow));
        assertEquals(PathType.WALKABLE, evaluator.getPathType(context, 0, 1, 0));

        evaluator.prepare(level, rat);
        // With the evaluator prepared for the rat, the same tube cell and the cell at the open end
        // both become RAIL.
        assertEquals(PathType.RAIL, evaluator.getPathTypeOfMob(context, 4, 1, 0, rat));
        assertEquals(PathType.RAIL, evaluator.getPathType(context, 0, 1, 0));
        // The slab, rat hole, rat trap and rat cage cells at z 5 are all walkable for a rat
        // outside a cage.
        for (int x = 0; x <= 6; x += 2) {
            assertEquals(PathType.WALKABLE, evaluator.getPathTypeOfMob(context, x, 1, 5, rat));
        }
        assertEquals(PathType.WALKABLE, evaluator.getPathTypeOfMob(context, 0, 1, -4, rat));

        // Moved into the cage cell, the rat is blocked from the cell it could reach before. The
        // cage cell itself and the tube cell report WALKABLE.
        rat.setPos(6.5, 1.0, 5.5);
        assertEquals(PathType.BLOCKED, evaluator.getPathTypeOfMob(context, 0, 1, -4, rat));
        assertEquals(PathType.WALKABLE, evaluator.getPathTypeOfMob(context, 6, 1, 5, rat));
        assertEquals(PathType.WALKABLE, evaluator.getPathTypeOfMob(context, 4, 1, 0, rat));
    }

    @Test
    void ratClimbsUpAndDownAVerticalRun() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        for (int y = 1; y <= 4; y++) {
            placeTube(level, owner, new BlockPos(2, y, 0));
        }
        assertTrue(level.getBlockState(new BlockPos(2, 2, 0)).getValue(RatTubeBlock.UP));
        // The bottom tube opens west and the top one opens east, so the rat enters low and leaves
        // high.
        openSide(level, owner, new BlockPos(2, 1, 0), Direction.WEST);
        openSide(level, owner, new BlockPos(2, 4, 0), Direction.EAST);
        TamedRat rat = tamedRat(level, owner, new BlockPos(1, 1, 0));
        Set<Integer> directions = new HashSet<>();
        rat.moveSmoothlyTo(3.5, 4.0, 0.5, 1.0);
        assertTrue(tickUntil(level, 200, l -> {
            // The climb direction is recorded every tick. Going up, only 1 may appear, and the
            // direction returns to 0 once the transit ends.
            directions.add(rat.getTubeClimbDirection());
            return rat.getTubeTransit() == null;
        }));
        assertTrue(directions.contains(1));
        assertFalse(directions.contains(-1));
        assertEquals(0, rat.getTubeClimbDirection());
        assertFalse(rat.climbingTube);

        directions.clear();
        // The return trip down the same run must show -1 and also end at 0.
        rat.moveSmoothlyTo(1.5, 1.0, 0.5, 1.0);
        assertTrue(tickUntil(level, 200, l -> {
            directions.add(rat.getTubeClimbDirection());
            return rat.getTubeTransit() == null;
        }));
        assertTrue(directions.contains(-1));
        assertEquals(0, rat.getTubeClimbDirection());
    }
}
