/*
 * Routes every rat's moves. moveTo first offers a tamed rat's target to RatTubeTransit.tryStart,
 * and falls back to the ordinary path planner when no tube trip starts; any runtime failure is
 * logged and rethrown. moveToWithoutTubePlanning reaches the plain planner directly. stop also
 * drops a tamed rat's tube trip, while stopPathOnly keeps it.
 */
package com.github.alexthe666.rats.server.entity.ai.navigation.navigation;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.ai.navigation.evaluator.RatNodeEvaluator;
import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatTubeTransit;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.phys.Vec3;

/**
 * The navigation every rat uses, whatever move control drives it. A tamed rat sent somewhere
 * takes the tubes when they make the trip shorter.
 */
public class RatNavigation extends PathNavigation {
    public RatNavigation(AbstractRat rat, Level level) {
        super(rat, level);
    }

    @Override
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        // The evaluator goes into the inherited field before the finder is built, so the finder
        // and this navigation share one evaluator.
        this.nodeEvaluator = new RatNodeEvaluator();
        return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
    }

    @Override
    public boolean moveTo(double x, double y, double z, double speed) {
        try {
            if (this.mob instanceof TamedRat rat && RatTubeTransit.tryStart(rat, new Vec3(x, y, z), speed)) {
                return true;
            }
            return this.moveToWithoutTubePlanning(x, y, z, speed);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проложить путь крысы {} к {}, {}, {}", this.mob.getUUID(), x, y, z, e);
            throw e;
        }
    }

    public boolean moveToWithoutTubePlanning(double x, double y, double z, double speed) {
        // Skips the tube check in moveTo, so calling this never starts a tube trip.
        return super.moveTo(x, y, z, speed);
    }

    // Ends the walked path but leaves a tube trip running.
    public void stopPathOnly() {
        super.stop();
    }

    @Override
    public void stop() {
        super.stop();
        if (this.mob instanceof TamedRat rat) {
            rat.clearTubeTransit();
        }
    }
}
