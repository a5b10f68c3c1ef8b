// Stand-in for Minecraft's PathfindingContext: the blocks one path search looks at, for one mob.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

public class PathfindingContext {
    private final BlockGetter level;

    public PathfindingContext(BlockGetter level, Mob mob) {
        this.level = level;
    }

    public BlockGetter level() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }
}
