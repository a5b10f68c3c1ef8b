/*
 * Drives a tamed rat that has the chef upgrade and the harvest command to work a Farmer's Delight
 * block entity. It uses three stored positions (work, pickup and deposit), which must all be in
 * the rat's current dimension and unprotected. canUse gates startup behind a randomised tick
 * cooldown and copies the positions into fields. tick either works from a nearby seat vehicle or
 * walks to the side of the work block given by the rat's work facing, then hands the positions to
 * FarmersDelightCompat for one cycle. Each cycle ends with stop, which clears the fields and sets
 * a short cooldown, so every activation performs at most one cycle. Every method logs a failure
 * with the rat's UUID and rethrows it.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.compat.farmersdelight.FarmersDelightCompat;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.entity.rat.RatCommand;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatUpgradeUtils;
import com.github.alexthe666.rats.server.misc.RatUtils;

import java.util.EnumSet;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class FarmersDelightChefGoal extends Goal {
	/**
	 * Added to the rat's harvest distance when deciding whether a walking rat is close enough to
	 * the work spot to run a cycle.
	 */
	private static final double WORK_REACH_EXPANSION = 1.0D;
	/**
	 * Radius in blocks from the work block's centre within which a seated rat works without
	 * dismounting; it is compared squared, so 8 becomes 64.
	 */
	private static final double SEAT_WORK_REACH = 8.0D;

	private final TamedRat rat;
	private BlockPos workPos;
	private BlockPos pickupPos;
	private BlockPos depositPos;
	/**
	 * Counts down canUse calls before the next full check; it starts at a random 0–29, which
	 * spreads out the first check among rats.
	 */
	private int nextStartTick;

	public FarmersDelightChefGoal(TamedRat rat) {
		try {
			this.rat = rat;
			this.nextStartTick = rat.getRandom().nextInt(30);
			// Only MOVE is claimed, so goals using other flags can still run alongside this one.
			this.setFlags(EnumSet.of(Flag.MOVE));
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось создать цель шефа Farmer's Delight для крысы {}", rat.getUUID(), exception);
			throw exception;
		}
	}

	@Override
	public boolean canUse() {
		try {
			if (this.nextStartTick > 0) {
				this.nextStartTick--;
				return false;
			}
			// The cooldown is reset before any other check, so a failed check still waits 20–39
			// ticks (scaled by adjustedTickDelay) before the next attempt.
			this.nextStartTick = this.adjustedTickDelay(20 + this.rat.getRandom().nextInt(20));
			if (!RatsMod.FARMERS_DELIGHT_LOADED || !this.canRatWorkAsChef()) {
				return false;
			}
			Optional<GlobalPos> work = this.rat.getCreateWorkPos();
			Optional<GlobalPos> pickup = this.rat.getPickupPos();
			Optional<GlobalPos> deposit = this.rat.getDepositPos();
			// All three positions are required; if any one is missing, the goal is blocked.
			if (work.isEmpty() || pickup.isEmpty() || deposit.isEmpty()) {
				return false;
			}
			if (!work.get().dimension().equals(this.rat.level().dimension()) ||
					!pickup.get().dimension().equals(this.rat.level().dimension()) ||
					!deposit.get().dimension().equals(this.rat.level().dimension())) {
				return false;
			}
			this.workPos = work.get().pos();
			this.pickupPos = pickup.get().pos();
			this.depositPos = deposit.get().pos();
			if (RatUtils.isBlockProtected(this.rat.level(), this.workPos, this.rat) ||
					RatUtils.isBlockProtected(this.rat.level(), this.pickupPos, this.rat) ||
					RatUtils.isBlockProtected(this.rat.level(), this.depositPos, this.rat)) {
				return false;
			}
			BlockEntity blockEntity = this.rat.level().getBlockEntity(this.workPos);
			// The work block must still hold a block entity that FarmersDelightCompat accepts.
			return blockEntity != null && FarmersDelightCompat.isSupportedWorkBlock(blockEntity);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла проверить запуск цели шефа Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	@Override
	public boolean canContinueToUse() {
		try {
			// Only the work block is rechecked here; pickup and deposit are validated once, in
			// canUse. workPos is null after stop, so a cycle that ran in tick ends the goal at
			// this check.
			if (this.workPos == null || !this.canRatWorkAsChef()) {
				return false;
			}
			BlockEntity blockEntity = this.rat.level().getBlockEntity(this.workPos);
			return blockEntity != null && FarmersDelightCompat.isSupportedWorkBlock(blockEntity);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла проверить продолжение цели шефа Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	@Override
	public void start() {
		try {
			this.rat.isCurrentlyWorking = true;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла начать цель шефа Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	@Override
	public void stop() {
		try {
			this.rat.isCurrentlyWorking = false;
			this.workPos = null;
			this.pickupPos = null;
			this.depositPos = null;
			// Gives a 10-call pause before canUse runs its full check again.
			this.nextStartTick = 10;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла остановить цель шефа Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	@Override
	public void tick() {
		try {
			// Guards against ticking after performChefCycle has already cleared the positions.
			if (this.workPos == null || this.pickupPos == null || this.depositPos == null) {
				this.stop();
				return;
			}
			// A rat sitting on a seat near the work block works in place instead of walking.
			if (this.canWorkFromCurrentSeat()) {
				this.performChefCycle();
				return;
			}
			if (this.rat.isPassenger()) {
				// The rat must leave any vehicle that does not qualify as a nearby seat before it
				// can walk to the block.
				this.rat.stopRiding();
			}
			// The target is the bottom centre of the block next to the work block on the
			// createWorkFacing side; for example, facing north from (10,64,10) gives
			// (10.5,64,9.5).
			Vec3 movePos = Vec3.atBottomCenterOf(this.workPos.relative(this.rat.createWorkFacing));
			this.rat.moveSmoothlyTo(movePos.x(), movePos.y(), movePos.z(), this.rat.getHungerAdjustedWorkSpeed(1.25D));
			double distance = this.rat.distanceToSqr(movePos.x(), movePos.y(), movePos.z());
			double reach = this.rat.getRatHarvestDistance(WORK_REACH_EXPANSION);
			// Distances are compared squared: with a reach of 2.5, the cycle runs once the squared
			// distance to the target is 6.25 or less.
			if (distance <= reach * reach) {
				this.performChefCycle();
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла выполнить шаг цели шефа Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	private boolean canRatWorkAsChef() {
		try {
			return this.rat.canMove() &&
					this.rat.canWorkBySchedule() &&
					this.rat.canWorkFromHunger() &&
					!this.rat.isInCage() &&
					this.rat.getTarget() == null &&
					this.rat.getCommand() == RatCommand.HARVEST &&
					RatUpgradeUtils.hasUpgrade(this.rat, RatsItemRegistry.RAT_UPGRADE_CHEF.get());
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла проверить условия работы шефа Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	private void performChefCycle() {
		try {
			// The result only affects logging; the goal stops whether or not the cycle did
			// anything.
			boolean worked = FarmersDelightCompat.tryRunChefCycle(this.rat, this.workPos, this.pickupPos, this.depositPos);
			if (!worked) {
				RatsMod.LOGGER.debug("Крыса {} не выполнила действие Farmer's Delight у {}", this.rat.getUUID(), this.workPos);
			}
			this.stop();
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла выполнить рабочий цикл Farmer's Delight у {}", this.rat.getUUID(), this.workPos, exception);
			throw exception;
		}
	}

	private boolean canWorkFromCurrentSeat() {
		try {
			// For example, a rat at squared distance 50 from the block centre is within the limit
			// of 64 and works from its seat.
			return this.isMountedOnSeat() && this.workPos != null && this.rat.distanceToSqr(Vec3.atCenterOf(this.workPos)) <= SEAT_WORK_REACH * SEAT_WORK_REACH;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла проверить работу с сиденья Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}

	private boolean isMountedOnSeat() {
		try {
			Entity vehicle = this.rat.getVehicle();
			if (vehicle == null) {
				return false;
			}
			// seats are recognised by the vehicle's class name
			String name = vehicle.getClass().getName().toLowerCase();
			// The match ignores case and uses the full class name, package included, so any
			// vehicle whose qualified class name contains "seat" counts.
			return name.contains("seat");
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла проверить сиденье Farmer's Delight", this.rat.getUUID(), exception);
			throw exception;
		}
	}
}
