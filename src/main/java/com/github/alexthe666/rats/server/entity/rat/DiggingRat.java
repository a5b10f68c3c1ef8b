package com.github.alexthe666.rats.server.entity.rat;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A rat that digs and raids crops.
 */
public abstract class DiggingRat extends AbstractRat {
    // Ticks until the next crop raid; RatRaidCropsGoal sets it after each raid.
    public int raidCooldown;

    protected DiggingRat(EntityType<? extends DiggingRat> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.raidCooldown > 0) {
            this.raidCooldown--;
        }
    }
}
