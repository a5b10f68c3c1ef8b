// Stand-in for Minecraft's WalkNodeEvaluator: solid blocks stop a walker, air over ground is walkable, rails are rails.
package net.minecraft.world.level.pathfinder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class WalkNodeEvaluator extends NodeEvaluator {
    @Override
    public PathType getPathType(PathfindingContext context, int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        BlockState state = context.getBlockState(pos);
        if (state.getBlock() instanceof BaseRailBlock) {
            return PathType.RAIL;
        }
        if (!state.isAir()) {
            return PathType.BLOCKED;
        }
        return context.getBlockState(pos.below()).isAir() ? PathType.OPEN : PathType.WALKABLE;
    }

    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        return getPathType(context, x, y, z);
    }

    // The node a walker would stand on at this cell, or null where it cannot go.
    @Nullable
    protected Node findAcceptedNode(int x, int y, int z, int verticalDeltaLimit, double nodeFloorLevel, Direction direction, PathType pathType) {
        PathType type = getPathTypeOfMob(currentContext, x, y, z, mob);
        float malus = mob.getPathfindingMalus(type);
        if (malus < 0.0F) {
            return null;
        }
        Node node = getNode(x, y, z);
        node.type = type;
        node.costMalus = Math.max(node.costMalus, malus);
        return node;
    }
}
