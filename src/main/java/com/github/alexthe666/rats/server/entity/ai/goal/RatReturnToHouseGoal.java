/*
 * Sends a tamed rat home to its bound rat house while the day schedule says to sleep, and stores
 * it inside on arrival. canUse checks the bound house and caches its position and entry point.
 * start paths toward the entry, and tick stores the rat once isCloseEnoughToEnter passes.
 * canContinueToUse keeps the goal alive while the path is running or the rat is already close.
 * stop clears the cached fields, so every run needs canUse to resolve the house again.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.RatHouseBlock;
import com.github.alexthe666.rats.server.block.entity.RatHouseBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatDaySchedule;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RatReturnToHouseGoal extends Goal {

    /**
     * 9.0 is 3 squared, so the rat counts as arrived within 3 blocks of the entry center.
     */
    private static final double ENTRY_ACCEPT_DISTANCE_SQR = 9.0;
    /**
     * 6.25 is 2.5 squared, for a rat within 2.5 blocks of the house block's center.
     */
    private static final double HOUSE_ACCEPT_DISTANCE_SQR = 6.25;

    private final TamedRat rat;
    private final double speedModifier;
    private BlockPos housePos;
    private Vec3 entryCenter;
    private int nextStartTick;

    public RatReturnToHouseGoal(TamedRat rat, double speedModifier) {
        this.rat = rat;
        this.speedModifier = speedModifier;
        // A random start delay of 0–19 calls spreads the first house checks of many rats across
        // different ticks.
        this.nextStartTick = rat.getRandom().nextInt(20);
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        try {
            // This throttle lets the full check run only once per countdown, which is reset below
            // to an adjusted 10–20 ticks.
            if (nextStartTick > 0) {
                nextStartTick--;
                return false;
            }
            nextStartTick = adjustedTickDelay(10 + rat.getRandom().nextInt(11));
            if (!rat.canMove() || rat.isInCage() || rat.isPassenger()) {
                return false;
            }
            if (!RatDaySchedule.shouldSleep(rat.level())) {
                return false;
            }
            Optional<GlobalPos> house = rat.getBoundHousePos();
            if (house.isEmpty() || !house.get().dimension().equals(rat.level().dimension())) {
                return false;
            }
            BlockPos pos = house.get().pos();
            // Both sides are squared; for example, a limit of 32 allows up to 1024, i.e. 32 blocks
            // from the house center.
            if (rat.distanceToSqr(Vec3.atCenterOf(pos)) > (double) RatConfig.pathfindHomeWorkDistance * RatConfig.pathfindHomeWorkDistance) {
                rat.setLastPathFailure("домик " + pos + " дальше лимита " + RatConfig.pathfindHomeWorkDistance);
                return false;
            }
            BlockState state = rat.level().getBlockState(pos);
            // When the bound block is no longer a rat house, the binding is dropped for good
            // rather than retried.
            if (!(state.getBlock() instanceof RatHouseBlock)) {
                RatsMod.LOGGER.warn("Крыса {} потеряла привязанный домик {}: блок не rat_house", rat.getUUID(), pos);
                rat.setBoundHousePos(null);
                return false;
            }
            BlockEntity blockEntity = rat.level().getBlockEntity(pos);
            // The goal starts only when the house holds no rat and accepts this one.
            if (!(blockEntity instanceof RatHouseBlockEntity houseEntity) || houseEntity.hasStoredRat() || !houseEntity.canAcceptRat(rat)) {
                return false;
            }
            // These cached fields are read by start, tick and canContinueToUse, and stop clears
            // them.
            this.housePos = pos;
            this.entryCenter = RatHouseBlock.getEntryCenter(state, pos);
            rat.clearLastPathFailure();
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось запустить путь крысы {} к домику: {}", rat.getUUID(), exception.getMessage(), exception);
            throw exception;
        }
    }

    @Override
    public boolean canContinueToUse() {
        return rat.isAlive()
                && this.housePos != null
                && this.entryCenter != null
                && RatDaySchedule.shouldSleep(rat.level())
                && (!rat.getNavigation().isDone() || this.isCloseEnoughToEnter());
    }

    @Override
    public void start() {
        try {
            if (this.entryCenter == null) {
                throw new IllegalStateException("Не задан вход домика");
            }
            boolean pathStarted = rat.moveSmoothlyTo(this.entryCenter.x, this.entryCenter.y, this.entryCenter.z, this.speedModifier);
            // A failed path does not end the goal here; it is only recorded, and canContinueToUse
            // ends the run once navigation is done and the rat is not close.
            if (!pathStarted) {
                rat.setLastPathFailure("нет пути к домику " + this.housePos);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось начать движение крысы {} к домику {}: {}", rat.getUUID(), this.housePos, exception.getMessage(), exception);
            throw exception;
        }
    }

    @Override
    public void tick() {
        try {
            if (this.housePos == null || this.entryCenter == null) {
                return;
            }
            if (!this.isCloseEnoughToEnter()) {
                return;
            }
            BlockEntity blockEntity = rat.level().getBlockEntity(this.housePos);
            // Navigation stops only when storeRat succeeds; otherwise the rat stays put and
            // retries every tick.
            if (blockEntity instanceof RatHouseBlockEntity houseEntity && houseEntity.storeRat(rat)) {
                rat.clearLastPathFailure();
                rat.getNavigation().stop();
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось поместить крысу {} в домик {}: {}", rat.getUUID(), this.housePos, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Three tests each grant entry: the radius around the entry point, the radius around the house
     * center, or a block-grid closeness test.
     */
    private boolean isCloseEnoughToEnter() {
        try {
            if (this.housePos == null || this.entryCenter == null) {
                return false;
            }
            if (rat.distanceToSqr(this.entryCenter) <= ENTRY_ACCEPT_DISTANCE_SQR) {
                return true;
            }
            if (rat.distanceToSqr(Vec3.atCenterOf(this.housePos)) <= HOUSE_ACCEPT_DISTANCE_SQR) {
                return true;
            }
            BlockPos entryBlock = BlockPos.containing(this.entryCenter);
            BlockPos ratPos = rat.blockPosition();
            // For example, a rat one block east and one block north of the entry block, at the
            // same height, has a Manhattan distance of 2 and is accepted.
            return ratPos.distManhattan(entryBlock) <= 2 && Math.abs(rat.getY() - this.entryCenter.y) <= 2.0D;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить близость крысы {} ко входу домика {}", rat.getUUID(), this.housePos, exception);
            throw exception;
        }
    }

    @Override
    public void stop() {
        // Clearing both fields makes canContinueToUse and tick inert until canUse resolves the
        // house again.
        this.housePos = null;
        this.entryCenter = null;
    }
}
