// Stand-in for Minecraft's DefaultRandomPos: picks a random spot on the mob's level, away from a point.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * Minecraft tries several random spots, keeps only ones the mob can walk to and may return
     * null; this stub always returns one spot at the mob's own height and ignores verticalRange.
     */
    @Nullable
    public static Vec3 getPosAway(PathfinderMob mob, int radius, int verticalRange, Vec3 away) {
        Vec3 direction = mob.position().subtract(away);
        double length = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        if (length < 1.0E-4) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2;
            direction = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            length = 1.0;
        }
        double distance = radius / 2.0 + mob.getRandom().nextDouble() * radius / 2.0;
        BlockPos pos = BlockPos.containing(mob.getX() + direction.x / length * distance, mob.getY(), mob.getZ() + direction.z / length * distance);
        return Vec3.atBottomCenterOf(pos);
    }
}
