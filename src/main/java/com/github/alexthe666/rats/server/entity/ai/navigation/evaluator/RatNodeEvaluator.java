/*
 * Extends the walking node evaluator so tamed rats can path through rat tubes, holes, traps,
 * cages, slabs and quarry platforms. Both type lookups ask RatTubePathHelper first and fall back
 * to the walking rules. getPathTypeOfMob then applies a fixed sequence of overrides.
 * findAcceptedNode gives a second chance to tube segments the walking rules reject, costed by the
 * rat's own malus for that type. Other mobs get the unmodified walking behaviour, and every method
 * logs its coordinates and rethrows on a runtime exception.
 */
package com.github.alexthe666.rats.server.entity.ai.navigation.evaluator;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.RatCageBlock;
import com.github.alexthe666.rats.server.block.RatHoleBlock;
import com.github.alexthe666.rats.server.block.RatQuarryPlatformBlock;
import com.github.alexthe666.rats.server.block.RatTrapBlock;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatTubePathHelper;
import com.github.alexthe666.rats.server.misc.RatUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.jetbrains.annotations.Nullable;

public class RatNodeEvaluator extends WalkNodeEvaluator {

    @Override
    public PathType getPathType(PathfindingContext context, int xIn, int yIn, int zIn) {
        try {
            // A null result from the helper means the position has no tube-specific type.
            if (this.mob instanceof TamedRat rat) {
                PathType pathType = RatTubePathHelper.resolveTubePathType(context.level(), new BlockPos(xIn, yIn, zIn), rat);
                if (pathType != null) {
                    return pathType;
                }
            }
            return super.getPathType(context, xIn, yIn, zIn);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось оценить узел пути крысы (getPathType) на {}, {}, {}", xIn, yIn, zIn, e);
            throw e;
        }
    }

    @Override
    public PathType getPathTypeOfMob(PathfindingContext context, int x, int y, int z, Mob mob) {
        try {
            // The overrides below run in order and later ones win, so a tube type can still be
            // replaced, for example by the slab or cage rules.
            PathType pathType = super.getPathTypeOfMob(context, x, y, z, mob);
            BlockPos pos = new BlockPos(x, y, z);
            Block block = context.getBlockState(pos).getBlock();
            Block blockBelow = context.getBlockState(pos.below()).getBlock();
            if (mob instanceof TamedRat rat) {
                PathType tubePathType = RatTubePathHelper.resolveTubePathType(context.level(), pos, rat);
                if (tubePathType != null) {
                    pathType = tubePathType;
                } else if (block instanceof RatHoleBlock || block instanceof RatTrapBlock || block instanceof RatCageBlock || RatUtils.isOpenRatTube(context.level(), pos)) {
                    pathType = PathType.WALKABLE;
                }
                // Platform blocks count as open space, while air directly above a platform counts
                // as floor.
                if (block instanceof RatQuarryPlatformBlock) {
                    pathType = PathType.OPEN;
                }
                if (blockBelow instanceof RatQuarryPlatformBlock && context.getBlockState(pos).isAir()) {
                    pathType = PathType.WALKABLE;
                }
                if (block instanceof SlabBlock) {
                    pathType = PathType.WALKABLE;
                }
                // A closed wooden door becomes walkable only when the evaluator may both open and
                // pass doors. An open door is blocked if passing is disabled.
                if (pathType == PathType.DOOR_WOOD_CLOSED && this.canOpenDoors() && this.canPassDoors()) {
                    pathType = PathType.WALKABLE_DOOR;
                }
                if (pathType == PathType.DOOR_OPEN && !this.canPassDoors()) {
                    pathType = PathType.BLOCKED;
                }
                // A RAIL type with no rail block at or below the position, and no tube there,
                // becomes impassable.
                if (pathType == PathType.RAIL && !(block instanceof BaseRailBlock) && !(blockBelow instanceof BaseRailBlock) && !(block instanceof RatTubeBlock)) {
                    pathType = PathType.UNPASSABLE_RAIL;
                }
                // Cage confinement is checked last and overrides everything. For example, a slab
                // position first becomes WALKABLE from the slab rule and then BLOCKED here for a
                // caged rat.
                if (rat.isInCage()) {
                    if (!(block instanceof RatCageBlock) && !(block instanceof RatTubeBlock)) {
                        pathType = PathType.BLOCKED;
                    } else {
                        pathType = PathType.WALKABLE;
                    }
                }
            }
            return pathType;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось оценить узел пути крысы на {}, {}, {}", x, y, z, e);
            throw e;
        }
    }

    @Nullable
    @Override
    protected Node findAcceptedNode(int x, int y, int z, int placementOffset, double prevFeetY, Direction directionBeingMoved, PathType nodeType) {
        try {
            Node acceptedNode = super.findAcceptedNode(x, y, z, placementOffset, prevFeetY, directionBeingMoved, nodeType);
            // A node found by the walking rules is kept as is, and only tamed rats get the tube
            // fallback.
            if (acceptedNode != null || !(this.mob instanceof TamedRat rat)) {
                return acceptedNode;
            }
            PathType tubePathType = RatTubePathHelper.resolveTubePathType(this.currentContext.level(), new BlockPos(x, y, z), rat);
            // The node is rejected unless there is both a tube type and an actual tube segment.
            if (tubePathType == null || !RatTubePathHelper.isTubeSegment(this.currentContext.level(), new BlockPos(x, y, z))) {
                return null;
            }
            float rawMalus = rat.getPathfindingMalus(tubePathType);
            // a negative malus marks the tube segment as impassable
            if (rawMalus < 0.0F) {
                return null;
            }
            // Takes the cached node for these coordinates and stamps it with the tube type, using
            // the rat's malus as its path cost.
            Node node = this.getNode(x, y, z);
            node.type = tubePathType;
            node.costMalus = rawMalus;
            return node;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось принять узел пути крысы на {}, {}, {}", x, y, z, e);
            throw e;
        }
    }
}
