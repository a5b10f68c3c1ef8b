/*
 * Finds the nearest block a subclass accepts through isValidTarget, walks the rat onto it and
 * keeps it there for a random time. canUse throttles searches with nextStartTick, start sends the
 * rat on its way and picks the stay time, and tick counts tryTicks up while away and down while on
 * the target. canContinueToUse ends the goal once tryTicks passes GIVE_UP_TICKS, drops below minus
 * the stay time, or the block stops being valid.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.LevelReader;

/**
 * The vanilla move-to-block goal for rats: searches the layer under the rat's feet and the one
 * it stands in, nearest first, then walks on top of the block it found.
 */
public abstract class RatMoveToBlockGoal extends Goal {
    /**
     * Ticks spent away from the target before the goal gives up.
     */
    private static final int GIVE_UP_TICKS = 1200;
    private static final int STAY_TICKS = 1200;
    private static final int INTERVAL_TICKS = 200;

    protected final PathfinderMob mob;
    public final double speedModifier;
    protected int nextStartTick;
    protected int tryTicks;
    private int maxStayTicks;
    protected BlockPos blockPos = BlockPos.ZERO;
    private boolean reachedTarget;
    private final int searchRange;
    private final int verticalSearchRange;
    /**
     * Zero unless a subclass sets it; it is the first layer offset the search tries.
     */
    protected int verticalSearchStart;

    public RatMoveToBlockGoal(PathfinderMob mob, double speedModifier, int searchRange) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.searchRange = searchRange;
        // With a start of 0 the y loop takes 0, 1, -1, so the blocks searched sit 1 below, level
        // with, and 2 below the rat's feet.
        this.verticalSearchRange = 1;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Counts down between searches; the goal cannot start until it reaches zero.
        if (this.nextStartTick > 0) {
            this.nextStartTick--;
            return false;
        }
        // Searching is costly, so a failed or finished search waits 100 to 199 goal ticks.
        this.nextStartTick = reducedTickDelay(INTERVAL_TICKS + this.mob.getRandom().nextInt(INTERVAL_TICKS));
        return this.findNearestBlock();
    }

    @Override
    public boolean canContinueToUse() {
        // For a stay time of 1500 the rat may stay on the block until tryTicks falls below -1500,
        // or walk for up to 1200 net ticks before giving up.
        return this.tryTicks >= -this.maxStayTicks && this.tryTicks <= GIVE_UP_TICKS && this.isValidTarget(this.mob.level(), this.blockPos);
    }

    @Override
    public void start() {
        this.moveMobToBlock();
        this.tryTicks = 0;
        // The inner draw gives 1200 to 2399, the outer 0 up to one less than that, so the stay is
        // 1200 to 3598 ticks.
        this.maxStayTicks = this.mob.getRandom().nextInt(this.mob.getRandom().nextInt(STAY_TICKS) + STAY_TICKS) + STAY_TICKS;
    }

    protected void moveMobToBlock() {
        // Aims at the centre of the block's top face, where the rat stands.
        this.mob.getNavigation().moveTo(this.blockPos.getX() + 0.5D, this.blockPos.getY() + 1, this.blockPos.getZ() + 0.5D, this.speedModifier);
    }

    public double acceptedDistance() {
        return 1.0D;
    }

    protected BlockPos getMoveToTarget() {
        return this.blockPos.above();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void tick() {
        BlockPos target = this.getMoveToTarget();
        // Reached means within 1.0 of the centre of the cell above the block.
        if (!target.closerToCenterThan(this.mob.position(), this.acceptedDistance())) {
            this.reachedTarget = false;
            this.tryTicks++;
            // The path is renewed every 40 ticks in case the rat was pushed off it.
            if (this.shouldRecalculatePath()) {
                this.mob.getNavigation().moveTo(target.getX() + 0.5D, target.getY(), target.getZ() + 0.5D, this.speedModifier);
            }
        } else {
            this.reachedTarget = true;
            this.tryTicks--;
        }
    }

    public boolean shouldRecalculatePath() {
        // tryTicks has just been raised, so this fires at 40, 80 and so on, and again whenever
        // drifting back and forth lands on a multiple of 40.
        return this.tryTicks % 40 == 0;
    }

    protected boolean isReachedTarget() {
        return this.reachedTarget;
    }

    protected boolean findNearestBlock() {
        BlockPos origin = this.mob.blockPosition();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Rings of growing size around the rat, alternating sides, so the first hit is nearest.
        for (int y = this.verticalSearchStart; y <= this.verticalSearchRange; y = y > 0 ? -y : 1 - y) {
            for (int ring = 0; ring < this.searchRange; ring++) {
                // x runs 0, 1, -1, 2, -2 up to the ring size.
                for (int x = 0; x <= ring; x = x > 0 ? -x : 1 - x) {
                    // For inner x only z = ring and -ring are tried, the ring's edges; at x =
                    // ±ring all z from 0 outward are tried. Ring 1 thus visits (0,±1), (1,0),
                    // (1,±1), (-1,0), (-1,±1), eight cells, and ring 0 only the origin.
                    for (int z = x < ring && x > -ring ? ring : 0; z <= ring; z = z > 0 ? -z : 1 - z) {
                        cursor.setWithOffset(origin, x, y - 1, z);
                        if (this.isValidTarget(this.mob.level(), cursor)) {
                            // The cursor is mutable and reused, so an immutable copy is kept.
                            this.blockPos = cursor.immutable();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    protected abstract boolean isValidTarget(LevelReader level, BlockPos pos);
}
