package com.github.alexthe666.rats.server.entity.ai.navigation.navigation;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

/**
 * The navigation every rat uses, whatever move control drives it.
 */
public class RatNavigation extends PathNavigation {
    public RatNavigation(AbstractRat rat, Level level) {
        super(rat, level);
    }
}
