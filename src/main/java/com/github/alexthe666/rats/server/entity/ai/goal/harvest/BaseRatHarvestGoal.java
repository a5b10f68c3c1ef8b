package com.github.alexthe666.rats.server.entity.ai.goal.harvest;

import com.github.alexthe666.rats.server.entity.ai.goal.RatWorkGoal;
import com.github.alexthe666.rats.server.entity.rat.RatCommand;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.world.entity.ai.goal.Goal;

/**
 * What every harvesting job shares: it runs in working hours, for a rat that is fed and told to
 * harvest.
 */
public abstract class BaseRatHarvestGoal extends Goal implements RatWorkGoal {
    private final TamedRat rat;

    protected BaseRatHarvestGoal(TamedRat rat) {
        this.rat = rat;
    }

    @Override
    public boolean canUse() {
        return this.rat.canWorkBySchedule() && this.rat.canWorkFromHunger();
    }

    /**
     * Owned, on HARVEST, free to move and not caged; the flags add what the job needs in the main
     * hand.
     */
    protected boolean checkTheBasics(boolean needsEmptyHand, boolean needsHeldItem) {
        if (!this.rat.isTame() || this.rat.getCommand() != RatCommand.HARVEST || !this.rat.canMove() || this.rat.isInCage()) {
            return false;
        }
        boolean handEmpty = this.rat.getMainHandItem().isEmpty();
        return !(needsEmptyHand && !handEmpty) && !(needsHeldItem && handEmpty);
    }

    @Override
    public void stop() {
        this.rat.getNavigation().stop();
    }

    @Override
    public TaskType getRatTaskType() {
        return TaskType.HARVEST;
    }
}
