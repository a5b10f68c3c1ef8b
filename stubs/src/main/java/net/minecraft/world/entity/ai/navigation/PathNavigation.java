// Stand-in for Minecraft's PathNavigation: plans a straight line of nodes and feeds them to the move control.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.NodeEvaluator;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Path path;
    protected double speedModifier;
    protected NodeEvaluator nodeEvaluator;
    protected final PathFinder pathFinder;
    private Vec3 lastPosition = Vec3.ZERO;
    private int stillTicks;

    public PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
        this.pathFinder = createPathFinder(256);
    }

    // The stand-in's paths are straight lines; the evaluator answers what each cell is to the mob.
    protected PathFinder createPathFinder(int maxVisitedNodes) {
        this.nodeEvaluator = new WalkNodeEvaluator();
        return new PathFinder(nodeEvaluator, maxVisitedNodes);
    }

    public NodeEvaluator getNodeEvaluator() {
        return nodeEvaluator;
    }

    // A mob that has not moved for a second while following a path is stuck.
    public boolean isStuck() {
        return stillTicks >= 20;
    }

    /**
     * The stand-in plans no detours: the path is the blocks on the straight line to the target.
     */
    @Nullable
    public Path createPath(BlockPos target, int accuracy) {
        BlockPos start = mob.blockPosition();
        int steps = Math.max(1, Math.max(Math.abs(target.getX() - start.getX()), Math.max(Math.abs(target.getY() - start.getY()), Math.abs(target.getZ() - start.getZ()))));
        List<Node> nodes = new ArrayList<>();
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            nodes.add(new Node(Mth.floor(Mth.lerp(t, start.getX(), target.getX()) + 0.5), Mth.floor(Mth.lerp(t, start.getY(), target.getY()) + 0.5), Mth.floor(Mth.lerp(t, start.getZ(), target.getZ()) + 0.5)));
        }
        return new Path(nodes, target, true);
    }

    @Nullable
    public Path createPath(Entity entity, int accuracy) {
        return createPath(entity.blockPosition(), accuracy);
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return moveTo(createPath(BlockPos.containing(x, y, z), 1), speed);
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(createPath(entity, 1), speed);
    }

    public boolean moveTo(@Nullable Path path, double speed) {
        this.path = path;
        this.speedModifier = speed;
        return path != null;
    }

    @Nullable
    public Path getPath() {
        return path;
    }

    public boolean isDone() {
        return path == null || path.isDone();
    }

    public void stop() {
        path = null;
    }

    public void tick() {
        stillTicks = !isDone() && mob.position().distanceToSqr(lastPosition) < 1.0E-4 ? stillTicks + 1 : 0;
        lastPosition = mob.position();
        if (isDone()) {
            return;
        }
        Vec3 next = path.getNextEntityPos(mob);
        double dx = next.x - mob.getX();
        double dz = next.z - mob.getZ();
        // A node counts as passed within half a block sideways and one block up or down.
        if (dx * dx + dz * dz < 0.25 && Math.abs(next.y - mob.getY()) < 1.0) {
            path.advance();
            if (path.isDone()) {
                return;
            }
            next = path.getNextEntityPos(mob);
        }
        mob.getMoveControl().setWantedPosition(next.x, next.y, next.z, speedModifier);
    }
}
