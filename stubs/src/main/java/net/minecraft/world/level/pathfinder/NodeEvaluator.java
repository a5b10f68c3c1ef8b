// Stand-in for Minecraft's NodeEvaluator: tells a path search what each cell is to the mob.
package net.minecraft.world.level.pathfinder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BlockGetter;

public abstract class NodeEvaluator {
    protected PathfindingContext currentContext;
    protected Mob mob;
    private final Map<BlockPos, Node> nodes = new HashMap<>();

    public void prepare(BlockGetter level, Mob mob) {
        this.currentContext = new PathfindingContext(level, mob);
        this.mob = mob;
        this.nodes.clear();
    }

    // One node per cell for the whole search.
    protected Node getNode(int x, int y, int z) {
        return nodes.computeIfAbsent(new BlockPos(x, y, z), pos -> new Node(x, y, z));
    }

    public boolean canOpenDoors() {
        return false;
    }

    public boolean canPassDoors() {
        return true;
    }

    public abstract PathType getPathType(PathfindingContext context, int x, int y, int z);

    public abstract PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob);
}
