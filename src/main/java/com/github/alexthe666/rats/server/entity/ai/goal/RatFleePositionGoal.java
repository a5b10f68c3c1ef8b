/*
 * Moves a rat away from its stored flee position. canUse looks for a random spot and a path to it,
 * and start follows that path at speed 1.225. The goal runs until navigation finishes or the flee
 * position is cleared. stop clears the flee position, so the goal does not run again until a new
 * one is set.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

public class RatFleePositionGoal extends Goal {

	private final AbstractRat rat;
	private Path path;

	public RatFleePositionGoal(AbstractRat rat) {
		this.rat = rat;
		this.setFlags(EnumSet.of(Goal.Flag.MOVE));
	}

	@Override
	public boolean canUse() {
		if (this.rat.hasFleePos()) {
			// Searches up to 32 blocks horizontally and 7 vertically for a spot away from the
			// centre of the flee block.
			Vec3 awayPos = DefaultRandomPos.getPosAway(this.rat, 32, 7, new Vec3(this.rat.getFleePos().getX(), this.rat.getFleePos().getY(), this.rat.getFleePos().getZ()).add(0.5D, 0.5D, 0.5D));
			// A candidate that is closer to the flee position than the rat is now gets rejected.
			if (awayPos == null)
				return false;
			else if (this.rat.getFleePos().distToCenterSqr(awayPos.x, awayPos.y, awayPos.z) < this.rat.distanceToSqr(this.rat.getFleePos().getX(), this.rat.getFleePos().getY(), this.rat.getFleePos().getZ()))
				return false;
			else {
				// Accuracy 0 asks for a path that ends on the chosen block itself.
				this.path = this.rat.getNavigation().createPath(BlockPos.containing(awayPos), 0);
				return this.path != null;
			}
		}
		return false;
	}

	@Override
	public boolean canContinueToUse() {
		return !this.rat.getNavigation().isDone() && this.rat.hasFleePos();
	}

	@Override
	public void start() {
		this.rat.getNavigation().moveTo(this.path, 1.225D);
	}

	@Override
	public void stop() {
		this.path = null;
		this.rat.setFleePos(null);
	}
}
