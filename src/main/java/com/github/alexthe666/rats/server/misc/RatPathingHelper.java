/*
 * Decides whether a rat has a clear or diggable line to a block by sampling points from high in
 * its bounding box to the block's centre. A sampled block that is not air and that the rat may not
 * break ends the check with false. Reaching the target block, or the end of the line, gives true.
 * Failures are logged and rethrown.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.AbstractRat;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public final class RatPathingHelper {
    private RatPathingHelper() {
    }

    /**
     * Walks the line from the rat's eyes to the block's centre: every block in between must be
     * air or one the rat may dig through.
     */
    public static boolean canSeeOrDigToBlock(AbstractRat rat, BlockPos target) {
        try {
            // The line starts 0.85 of the box height above the rat's position.
            Vec3 from = rat.position().add(0.0D, rat.getBbHeight() * 0.85D, 0.0D);
            Vec3 to = Vec3.atCenterOf(target);
            // The line is sampled four times per block of distance. For example, a 2.3-block line
            // gives ceil(9.2) = 10 steps, which is 11 points counting both ends.
            int steps = (int) Math.ceil(from.distanceTo(to) * 4.0D);
            for (int i = 0; i <= steps; i++) {
                // A zero-length line gives zero steps, so the fraction is fixed at 1 instead of
                // dividing by zero.
                BlockPos pos = BlockPos.containing(from.lerp(to, steps == 0 ? 1.0D : (double) i / steps));
                // The target itself is never tested for breakability, because reaching it counts
                // as success.
                if (pos.equals(target)) {
                    return true;
                }
                if (!rat.level().getBlockState(pos).isAir() && !RatUtils.canRatBreakBlock(rat.level(), pos, rat)) {
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проверить видимость блока {} для крысы {}", target, rat.getUUID(), e);
            throw e;
        }
    }
}
