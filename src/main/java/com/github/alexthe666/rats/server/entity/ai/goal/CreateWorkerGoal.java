/*
 * A tamed rat with the worker upgrade uses this goal to operate a Create block while it is on the
 * harvest command. A throttled canUse picks a target: first the rat's marked Create work position,
 * then its work anchor, as long as the block is usable and reachable. tick walks the rat there,
 * leaving a Create seat first, and calls performCreateWork once the rat is in range. Each attempt
 * may first pull one recognised application item into the rat's empty main hand, then ends the
 * goal with a cooldown. Each method logs and rethrows runtime exceptions.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.compat.create.CreateCompat;
import com.github.alexthe666.rats.server.entity.rat.RatCommand;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

public class CreateWorkerGoal extends Goal implements RatWorkGoal {
    /**
     * Floor for the range at which remotely workable blocks can be operated; the larger of this
     * and getRatHarvestDistance(1.0) is used.
     */
    private static final double REMOTE_BELT_WORK_DISTANCE = 4.5D;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Built once at class load and indexed by Direction ordinal. It must stay below DIRECTIONS,
     * because static initializers run in order and createOrderedSides reads DIRECTIONS.
     */
    private static final Direction[][] ORDERED_SIDES = createOrderedSides();
    private final TamedRat rat;
    private BlockPos targetBlock;
    /**
     * Countdown of canUse calls before the next target search; performCreateWork also sets it as
     * the cooldown after an attempt.
     */
    private int nextStartTick;
    /**
     * Rat tickCount before which no new pickup is tried; 0 means no wait.
     */
    private int nextApplicationPickupTick;
    private BlockPos lastReachablePos;
    /**
     * Starts far outside both cache windows, so a stale tick can never count as a recent check.
     */
    private int lastReachableTick = -1000;
    private boolean lastReachableResult;
    private boolean isCurrentlyWorking;

    public CreateWorkerGoal(TamedRat rat) {
        try {
            this.rat = rat;
            // A random first delay of 0–19 spreads the first target searches of many rats over
            // different ticks.
            this.nextStartTick = rat.getRandom().nextInt(Math.max(1, 20));
            // MOVE and LOOK make this goal exclusive with other goals that claim movement or
            // looking.
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ??????? ???? ???????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Most calls only count down; about every 20 ticks it checks eligibility and searches for a
     * target, and it succeeds only when one is found.
     */
    public boolean canUse() {
        try {
            if (this.nextStartTick > 0) {
                --this.nextStartTick;
                return false;
            } else {
                // Resets the countdown before the checks, so a failed search also waits a full
                // interval.
                this.nextStartTick = this.adjustedTickDelay(20);
                if (!this.canWorkAsCreateWorker()) {
                    return false;
                } else {
                    this.targetBlock = this.findTargetBlock().orElse(null);
                    return this.targetBlock != null;
                }
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    public boolean canContinueToUse() {
        try {
            // Ends the goal as soon as the target, eligibility or target validity is lost;
            // validity here does not run a new path search.
            return this.targetBlock != null && this.canWorkAsCreateWorker() && this.isCreateTargetStillValid(this.targetBlock);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ?????????? ?????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    @Override
    public void start() {
        try {
            // Exposed through isCurrentlyWorking and cleared again in stop.
            this.isCurrentlyWorking = true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ?????? ?????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    @Override
    public void stop() {
        try {
            this.isCurrentlyWorking = false;
            // Clearing targetBlock makes tick a no-op until canUse finds a new target.
            this.rat.getNavigation().stop();
            this.targetBlock = null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ?????????? ?????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Works at once when already in range, otherwise moves toward the block centre and tries again
     * after the move request.
     */
    public void tick() {
        try {
            if (this.targetBlock == null) {
                return;
            }

            // Includes the remote range, so the rat can work a remotely workable block without
            // walking up to it.
            if (this.canWorkFromCurrentPosition(this.targetBlock)) {
                this.performCreateWork();
                return;
            }

            // The rat is taken off the Create seat and un-sat so that the movement below can carry
            // it to the target.
            if (this.rat.isPassenger() && CreateCompat.isMountedOnCreateSeat(this.rat)) {
                this.rat.stopRiding();
                this.rat.setOrderedToSit(false);
                RatsMod.LOGGER.debug("????? {} ?????? ? Create-???????, ????? ????? ?? ??????? ????? {}", this.rat.getUUID(), this.targetBlock);
            }

            Vec3 target = Vec3.atCenterOf(this.targetBlock);
            this.rat.moveSmoothlyTo(target.x(), target.y(), target.z(), this.rat.getHungerAdjustedWorkSpeed(1.15D));
            // Checked again after the move request, so work can start on the same tick the rat
            // arrives.
            if (this.rat.distanceToSqr(target) <= this.rat.getRatHarvestDistance(0.0D)) {
                this.performCreateWork();
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??? ?????? Create ??? ????? {} ? {}", rat.getUUID(), targetBlock, exception);
            throw exception;
        }
    }

    /**
     * Same checks as isReachableCreateTarget but without a path search, cache or failure note, so
     * it is cheap enough to run every tick.
     */
    private boolean isCreateTargetStillValid(BlockPos pos) {
        try {
            BlockState state = this.rat.level().getBlockState(pos);
            if (!CreateCompat.canWorkerUse(state)) {
                return false;
            }

            if (this.canWorkFromCurrentPosition(pos)) {
                return true;
            }

            if (this.rat.isPassenger() && CreateCompat.isMountedOnCreateSeat(this.rat)) {
                return false;
            }

            // Both sides are squared; for example, a limit of 32 allows a squared distance up to
            // 1024.
            return this.rat.distanceToSqr(Vec3.atCenterOf(pos)) <= (double) RatConfig.pathfindHomeWorkDistance * RatConfig.pathfindHomeWorkDistance;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ??????? ????????? ????? Create ??? ????? {} ? {}", rat.getUUID(), pos, exception);
            throw exception;
        }
    }

    @Override
    public RatWorkGoal.TaskType getRatTaskType() {
        try {
            return RatWorkGoal.TaskType.HARVEST;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??? ?????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    public boolean isCurrentlyWorking() {
        try {
            return this.isCurrentlyWorking;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????????? Create-???????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean canWorkAsCreateWorker() {
        try {
            // A rat sitting on a Create seat counts as able to act even when canMove is false.
            boolean canAct = this.rat.canMove() || CreateCompat.isMountedOnCreateSeat(this.rat);
            // Every condition must hold: Create loaded, schedule, hunger, HARVEST command, not in
            // a cage, no attack target, worker upgrade.
            return RatsMod.CREATE_LOADED
                    && canAct
                    && this.rat.canWorkBySchedule()
                    && this.rat.canWorkFromHunger()
                    && this.rat.getCommand() == RatCommand.HARVEST
                    && !this.rat.isInCage()
                    && this.rat.getTarget() == null
                    && this.rat.hasWorkerUpgrade();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????? ???????? Create ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private Optional<BlockPos> findTargetBlock() {
        try {
            // The marked position wins over the work anchor; both must be in the rat's current
            // dimension, since a GlobalPos can name another level.
            Optional<GlobalPos> marked = this.rat.getCreateWorkPos();
            if (marked.isPresent()
                    && marked.get().dimension().equals(this.rat.level().dimension())
                    && this.isReachableCreateTarget(marked.get().pos())) {
                return Optional.of(marked.get().pos());
            }

            Optional<GlobalPos> workAnchor = this.rat.getWorkAnchorPoint();
            if (workAnchor.isPresent()
                    && workAnchor.get().dimension().equals(this.rat.level().dimension())
                    && this.isReachableCreateTarget(workAnchor.get().pos())) {
                return Optional.of(workAnchor.get().pos());
            }

            return Optional.empty();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????? Create-????? ??? ????? {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Checks run from cheapest to costliest: block usable, already in range, seated, distance
     * limit, cached result, then a fresh path search.
     */
    private boolean isReachableCreateTarget(BlockPos pos) {
        try {
            BlockState state = this.rat.level().getBlockState(pos);
            if (!CreateCompat.canWorkerUse(state)) {
                return false;
            }

            if (this.canWorkFromCurrentPosition(pos)) {
                return true;
            }

            // A seated rat that is out of range is rejected before any path search.
            if (this.rat.isPassenger() && CreateCompat.isMountedOnCreateSeat(this.rat)) {
                return false;
            }

            if (this.rat.distanceToSqr(Vec3.atCenterOf(pos)) > (double) RatConfig.pathfindHomeWorkDistance * RatConfig.pathfindHomeWorkDistance) {
                // Records why the target was refused, so the reason can be read from the rat.
                this.rat.setLastPathFailure("рабочая точка Create " + pos + " дальше лимита " + RatConfig.pathfindHomeWorkDistance);
                return false;
            }

            // Reuse a recent path check: successes are cached longer than failures
            if (pos.equals(this.lastReachablePos)) {
                // For example, a success at tick 100 is reused until tick 160, and a failure only
                // until tick 120.
                int cacheTicks = this.lastReachableResult ? 60 : 20;
                if (this.rat.tickCount - this.lastReachableTick <= cacheTicks) {
                    return this.lastReachableResult;
                }
            }

            // Accuracy 1 accepts a path that ends within one block of the target; a path with no
            // nodes counts as unreachable.
            Path path = this.rat.getNavigation().createPath(pos, 1);
            boolean reachable = path != null && path.getNodeCount() > 0;
            // A single-entry cache, refreshed only by a fresh search; checking another position
            // replaces it.
            this.lastReachablePos = pos;
            this.lastReachableTick = this.rat.tickCount;
            this.lastReachableResult = reachable;
            if (!reachable) {
                this.rat.setLastPathFailure("нет пути к рабочей точке Create " + pos);
            }
            return reachable;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???? ????? {} ? Create-????? {}", rat.getUUID(), pos, exception);
            throw exception;
        }
    }

    /**
     * In range if within the normal harvest distance, or within the larger remote range when
     * Create says the block can be worked remotely.
     */
    private boolean canWorkFromCurrentPosition(BlockPos pos) {
        try {
            BlockState state = this.rat.level().getBlockState(pos);
            double distance = this.rat.distanceToSqr(Vec3.atCenterOf(pos));
            double harvestDistance = this.rat.getRatHarvestDistance(0.0D);
            // The harvest distance is squared to match distanceToSqr; for example, 2.0 allows a
            // squared distance up to 4.0.
            if (distance <= harvestDistance * harvestDistance) {
                return true;
            }

            if (!CreateCompat.canWorkerReachRemotely(state)) {
                return false;
            }

            // For example, if getRatHarvestDistance(1.0) gives 3.0, then 4.5 is used and the
            // squared limit is 20.25.
            double remoteDistance = Math.max(REMOTE_BELT_WORK_DISTANCE, this.rat.getRatHarvestDistance(1.0D));
            return distance <= remoteDistance * remoteDistance;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????????? ?????? Create ??? ????? {} ? {}", rat.getUUID(), pos, exception);
            throw exception;
        }
    }

    /**
     * Picks up an application item first, so workBlock can use what ends up in the rat's hand.
     */
    private void performCreateWork() {
        try {
            this.collectApplicationItemIfNeeded();
            boolean worked = CreateCompat.workBlock(this.rat, this.targetBlock);
            // A failed belt job leaves the seat alone and retries after 4–7 ticks, so the rat
            // keeps polling the belt.
            if (!worked && CreateCompat.isCreateBeltBlock(this.rat.level().getBlockState(this.targetBlock))) {
                if (this.rat.tickCount % 100 == 0) {
                    RatsMod.LOGGER.debug("????? {} ???? ?????????? ??????? ?? ????? Create {}", this.rat.getUUID(), this.targetBlock);
                }
                this.nextStartTick = this.adjustedTickDelay(4 + this.rat.getRandom().nextInt(4));
                this.stop();
                return;
            }

            // Any other failure still goes on to the seat return and the normal cooldown.
            if (!worked) {
                RatsMod.LOGGER.debug("????? {} ????? ?? Create-????? {}, ?? ???? ?? ?????? ????????", this.rat.getUUID(), this.targetBlock);
            }

            CreateCompat.returnRatToCreateSeatIfConfigured(this.rat);
            // A successful belt job retries after 4 ticks; every other outcome waits 20.
            this.nextStartTick = worked && CreateCompat.isCreateBeltBlock(this.rat.level().getBlockState(this.targetBlock))
                    ? this.adjustedTickDelay(4)
                    : this.adjustedTickDelay(20);
            this.stop();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???????? Create ??? ????? {} ? {}", rat.getUUID(), targetBlock, exception);
            throw exception;
        }
    }

    /**
     * Runs only with an empty main hand and no pending pickup cooldown; it takes at most one item.
     */
    private void collectApplicationItemIfNeeded() {
        try {
            if (!this.rat.getMainHandItem().isEmpty()) {
                return;
            }

            if (this.rat.tickCount < this.nextApplicationPickupTick) {
                return;
            }

            Optional<GlobalPos> pickup = this.rat.getPickupPos();
            if (pickup.isEmpty() || !pickup.get().dimension().equals(this.rat.level().dimension())) {
                return;
            }

            BlockPos pickupPos = pickup.get().pos();
            // The rat's preferred pickup face is tried first, then the other faces.
            for (Direction side : this.orderedSides(this.rat.pickupFacing)) {
                IItemHandler handler = this.rat.level().getCapability(Capabilities.ItemHandler.BLOCK, pickupPos, side);
                if (handler == null) {
                    continue;
                }

                for (int slot = 0; slot < handler.getSlots(); slot++) {
                    // Simulated first, so items that Create does not recognise stay in the
                    // container.
                    ItemStack simulated = handler.extractItem(slot, 1, true);
                    if (simulated.isEmpty() || !CreateCompat.isKnownApplicationItem(this.rat.level(), simulated)) {
                        continue;
                    }

                    ItemStack extracted = handler.extractItem(slot, 1, false);
                    this.rat.setItemInHand(InteractionHand.MAIN_HAND, extracted);
                    // Cleared so that a later empty hand can pick up again at once.
                    this.nextApplicationPickupTick = 0;
                    RatsMod.LOGGER.debug("????? {} ????? {} ?? {} ??? ?????????? ?? Create-?????", this.rat.getUUID(), extracted, pickupPos);
                    return;
                }
            }

            // Nothing usable was found, so the next try waits 20–39 ticks.
            this.nextApplicationPickupTick = this.rat.tickCount + 20 + this.rat.getRandom().nextInt(20);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("????? {} ?? ?????? ??????? ???????? ??? ?????????? Create", rat.getUUID(), exception);
            throw exception;
        }
    }

    private Direction[] orderedSides(Direction preferredSide) {
        try {
            // Returns the shared array for the preferred face.
            return ORDERED_SIDES[preferredSide.ordinal()];
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("?? ??????? ??????? ??????? ?????????? ??? ????? {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    // For each preferred side: that side first, then all remaining directions in declaration order
    private static Direction[][] createOrderedSides() {
        try {
            // For example, with UP preferred the order is UP, DOWN, NORTH, SOUTH, WEST, EAST.
            Direction[][] ordered = new Direction[DIRECTIONS.length][DIRECTIONS.length];
            for (Direction preferredSide : DIRECTIONS) {
                Direction[] sides = ordered[preferredSide.ordinal()];
                sides[0] = preferredSide;
                int index = 1;
                for (Direction direction : DIRECTIONS) {
                    if (direction != preferredSide) {
                        sides[index++] = direction;
                    }
                }
            }
            return ordered;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось создать кеш порядка сторон Create-работяги", exception);
            throw exception;
        }
    }
}
