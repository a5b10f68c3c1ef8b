/*
 * Exposes the vanilla jungle tree grower as a constant in an uninstantiable holder.
 */
package com.github.alexthe666.rats.server.world;

import net.minecraft.world.level.block.grower.TreeGrower;

public final class PiratTreeGrower {

    public static final TreeGrower GROWER = TreeGrower.JUNGLE;

    private PiratTreeGrower() {
    }
}
