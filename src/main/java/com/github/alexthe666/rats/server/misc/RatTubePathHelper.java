/*
 * Decides where tamed rats may walk into, through and out of rat tube blocks, and plans routes
 * through a tube network. Direction lookups map each face to the tube block's open-side or
 * connect-side property, and breadth-first flood fills over face-adjacent tube blocks, capped at
 * MAX_NETWORK_SCAN, test whether a network has any open side. The passability and path-type checks
 * for the pathfinder build on those fills. planRoute finds a tube near the rat or the goal, lists
 * the network's open sides that face non-tube blocks as entrances, searches a segment path for
 * each entry and exit pair, and keeps the cheapest one against a direct-walk cost. Nothing is
 * cached between calls, and the larger methods log a runtime failure before rethrowing it.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.RatCageBlock;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.block.entity.RatTubeBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Central pathfinding helpers for {@link RatTubeBlock}.
 */
public final class RatTubePathHelper {

	private RatTubePathHelper() {
	}

	/**
	 * Caps the work of each search: the flood fills stop after this many cells have been polled,
	 * and the segment path search stops once this many cells have been discovered.
	 */
	private static final int MAX_NETWORK_SCAN = 512;
	/**
	 * Half-width of the cube scanned around the rat and the goal; 24 gives a 49 by 49 by 49 cube,
	 * 117649 positions per scan.
	 */
	private static final int ROUTE_SEARCH_RADIUS = 24;
	/**
	 * Cost per tube segment travelled, cheaper than walking one block.
	 */
	private static final double TUBE_SEGMENT_ROUTE_COST = 0.35D;
	/**
	 * Added to the direct-walk cost to set the starting threshold, so a tube route is accepted
	 * even when it costs up to half a block more than walking.
	 */
	private static final double TUBE_EQUAL_ROUTE_BIAS = 0.5D;

	/**
	 * Maps a {@link Direction} to the tube's matching open-side property.
	 */
	public static BooleanProperty getOpenProperty(Direction direction) {
		return switch (direction) {
            case DOWN -> RatTubeBlock.OPEN_DOWN;
            case UP -> RatTubeBlock.OPEN_UP;
            case NORTH -> RatTubeBlock.OPEN_NORTH;
            case SOUTH -> RatTubeBlock.OPEN_SOUTH;
            case WEST -> RatTubeBlock.OPEN_WEST;
            case EAST -> RatTubeBlock.OPEN_EAST;
        };
	}

	/**
	 * Reads the tube's connection flags, a separate property set from the open-side flags that
	 * getOpenProperty returns.
	 */
	public static BooleanProperty getConnectProperty(Direction direction) {
		return switch (direction) {
            case DOWN -> RatTubeBlock.DOWN;
            case UP -> RatTubeBlock.UP;
            case NORTH -> RatTubeBlock.NORTH;
            case SOUTH -> RatTubeBlock.SOUTH;
            case WEST -> RatTubeBlock.WEST;
            case EAST -> RatTubeBlock.EAST;
        };
	}

	/**
	 * Non-tube states report closed, so callers may pass any block state.
	 */
	public static boolean isPassageOpen(BlockState state, Direction direction) {
        if (!(state.getBlock() instanceof RatTubeBlock)) {
			return false;
		}
		return state.getValue(getOpenProperty(direction));
	}

	public static boolean hasOpenPassage(BlockState state) {
        if (!(state.getBlock() instanceof RatTubeBlock)) {
			return false;
		}
		for (BooleanProperty openProp : RatTubeBlock.ALL_OPEN_PROPS) {
			if (state.getValue(openProp)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Cages count as links as well as tubes, so this is looser than isTubeSegment.
	 */
	public static boolean isTubeLink(BlockGetter level, BlockPos pos, Direction direction) {
		BlockState neighbor = level.getBlockState(pos.relative(direction));
		return neighbor.getBlock() instanceof RatTubeBlock
            || neighbor.getBlock() instanceof RatCageBlock;
	}

	/**
	 * An entrance can only sit on a side whose neighbour is not another tube; an open side pressed
	 * against a tube leads nowhere a rat can stand.
	 */
	public static boolean canMountEntrance(BlockGetter level, BlockPos pos, Direction direction) {
        BlockState neighbor = level.getBlockState(pos.relative(direction));
		return !(neighbor.getBlock() instanceof RatTubeBlock);
	}

	public static boolean isTubeSegment(BlockGetter level, BlockPos pos) {
		return level.getBlockState(pos).getBlock() instanceof RatTubeBlock;
	}

	public static boolean isConnectedTo(BlockState state, Direction direction) {
        if (!(state.getBlock() instanceof RatTubeBlock)) {
			return false;
		}
		return state.getValue(getConnectProperty(direction));
	}

	/**
	 * Flood-fills the tube network from {@code pos}, capped at {@link #MAX_NETWORK_SCAN} blocks, looking for any open passage.
	 */
	public static boolean isInTubeNetworkWithPassage(Level level, BlockPos pos) {
        try {
            if (!isTubeSegment(level, pos)) {
                return false;
            }
            // The start is marked visited before the loop so it is never queued twice.
            Set<BlockPos> visited = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(pos);
            visited.add(pos);
            int scanned = 0;
            // Once the cap is reached the scan ends and returns false, even if unscanned parts of
            // a large network have an open side.
            while (!queue.isEmpty() && scanned < MAX_NETWORK_SCAN) {
                BlockPos current = queue.poll();
                scanned++;
                BlockState state = level.getBlockState(current);
                if (!(state.getBlock() instanceof RatTubeBlock)) {
                    continue;
                }
                // The first tube with any open side ends the scan; a network counts as open as
                // soon as one side anywhere in it is open.
                if (hasOpenPassage(state)) {
                    return true;
                }
                for (Direction direction : Direction.values()) {
                    BlockPos next = current.relative(direction);
                    // Adding to visited before the tube check means non-tube neighbours are also
                    // recorded, so each position is read at most once.
                    if (visited.add(next) && isTubeSegment(level, next)) {
                        queue.add(next);
                    }
                }
            }
            return false;
        } catch (RuntimeException exception) {
            // Logs with the position and rethrows, so an outer caller that also catches will log
            // the same failure again.
            RatsMod.LOGGER.error("Tube network scan failed at {}: {}", pos, exception.getMessage(), exception);
            throw exception;
        }
	}

	/**
	 * A rat moving in {@code fromStandToTube} from a standing cell may enter the adjacent tube if the tube's side facing it is open.
	 */
	public static boolean canEnterFrom(BlockGetter level, BlockPos tubePos, Direction fromStandToTube) {
        BlockState tubeState = level.getBlockState(tubePos);
        if (!(tubeState.getBlock() instanceof RatTubeBlock)) {
			return false;
		}
		// The direction points from the stand into the tube, so the tube side that faces the stand
		// is its opposite; for example, a tube EAST of the stand must have its WEST side open.
		return isPassageOpen(tubeState, fromStandToTube.getOpposite());
	}

	/**
	 * Whether {@code rat} may treat {@code pos} as walkable for pathfinding. Tube segments require an open network.
	 * Entrance stands require an open socket on an adjacent tube.
	 */
	public static boolean isPassableForRat(BlockGetter level, BlockPos pos, TamedRat rat) {
        try {
            // A rat already inside a tube may move along any tube block regardless of its open
            // sides.
            if (rat != null && rat.isInTube()) {
                return isTubeSegment(level, pos) || RatUtils.isOpenRatTube(level, pos);
            }
            if (isTubeSegment(level, pos)) {
                // A full Level allows a whole-network check; a plain BlockGetter only lets this
                // tube's own open sides be read.
                if (level instanceof Level world) {
                    return isInTubeNetworkWithPassage(world, pos);
                }
                return hasOpenPassage(level.getBlockState(pos));
            }
            if (RatUtils.isOpenRatTube(level, pos)) {
                return true;
            }
            // A non-tube cell is walkable when any of its six neighbours is a tube opened toward
            // it, which is how the stand in front of an entrance becomes reachable.
            for (Direction direction : Direction.values()) {
                BlockPos tubePos = pos.relative(direction);
                if (isTubeSegment(level, tubePos) && canEnterFrom(level, tubePos, direction)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Tube passability failed at {}: {}", pos, exception.getMessage(), exception);
            throw exception;
        }
	}

	/**
	 * Returns {@link PathType#RAIL} for passable tube segments and for cells next to an enterable tube in an open network,
	 * otherwise {@code null}.
	 */
	@Nullable
	public static PathType resolveTubePathType(BlockGetter level, BlockPos pos, TamedRat rat) {
        try {
            // Without a rat there is no context to judge tubes, so the caller keeps its normal
            // path type.
            if (rat == null) {
                return null;
            }
            // A tube segment that fails the passability check falls through to the final null
            // rather than to the neighbour loop.
            if (isTubeSegment(level, pos)
                    && isPassableForRat(level, pos, rat)) {
                return PathType.RAIL;
            }
            if (!isTubeSegment(level, pos)) {
                for (Direction direction : Direction.values()) {
                    BlockPos tubePos = pos.relative(direction);
                    // Unlike isPassableForRat, this also requires a full Level and an open network
                    // behind the enterable tube, so with a plain BlockGetter a stand cell is never
                    // reported as RAIL.
                    if (isTubeSegment(level, tubePos) && canEnterFrom(level, tubePos, direction)
                            && level instanceof Level world
                            && isInTubeNetworkWithPassage(world, tubePos)) {
                        return PathType.RAIL;
                    }
                }
                return null;
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Tube path type failed at {}: {}", pos, exception.getMessage(), exception);
            throw exception;
        }
	}

	/**
	 * Whether a tube at {@code pos} should be treated as pathfindable terrain (open network or block land-pathfindability).
	 */
	public static boolean isPathfindableTube(BlockState state, BlockPos pos, BlockGetter level) {
        if (!(state.getBlock() instanceof RatTubeBlock)) {
			return false;
		}
		// The network check comes first; a closed or oversized network still falls back to the
		// block's own land pathfindability.
		if (level instanceof Level world && isInTubeNetworkWithPassage(world, pos)) {
			return true;
		}
		return state.isPathfindable(PathComputationType.LAND);
	}

	public static void setEntranceMount(Level level, BlockPos pos, Direction side) {
        // Only acts when the block entity is a tube entity; otherwise the call does nothing.
        if (level.getBlockEntity(pos) instanceof RatTubeBlockEntity tube) {
			tube.setEntranceData(side, true);
		}
	}

	public static void clearEntranceMount(Level level, BlockPos pos) {
        if (level.getBlockEntity(pos) instanceof RatTubeBlockEntity tube) {
			tube.clearEntranceMount();
		}
	}

	// --- Rat tube routing (connected entrances) ---

	public record TubeEntrance(BlockPos tubePos, BlockPos standPos, Direction openSide) {
	}

	/**
	 * entry and exit hold the tube positions and their stand cells, segments runs from the entry
	 * tube to the exit tube inclusive, and target is the Vec3 passed to planRoute, unchanged.
	 */
	public record TubeRoute(TubeEntrance entry, List<BlockPos> segments, TubeEntrance exit, Vec3 target) {
	}

	/**
	 * Chooses the best enter-tube, travel-through-tubes, exit-tube path for a rat.
	 */
	public static Optional<TubeRoute> planRoute(Level level, BlockPos ratFeet,
                                                Vec3 target) {
        try {
            BlockPos goalBlock = BlockPos.containing(target.x, target.y, target.z);
            // The rat's surroundings are searched first, and the goal's only when no tube is
            // within range of the rat.
            BlockPos networkSeed = findNearestTubeSegment(level, ratFeet, ROUTE_SEARCH_RADIUS);
            if (networkSeed == null) {
                networkSeed = findNearestTubeSegment(level, goalBlock, ROUTE_SEARCH_RADIUS);
            }
            if (networkSeed == null) {
                return Optional.empty();
            }
            // A network with no open side has no entrance a rat could use, so planning stops here.
            if (!isInTubeNetworkWithPassage(level, networkSeed)) {
                return Optional.empty();
            }

            List<TubeEntrance> entrances = collectNetworkEntrances(level, networkSeed);
            if (entrances.isEmpty()) {
                return Optional.empty();
            }

            // Tube routes win unless walking directly is cheaper by more than the bias.
            double directCost = manhattanDistance(ratFeet, goalBlock);
            TubeRoute best = null;
            // Example: rat at (0,64,0), goal at (10,64,0) gives a direct cost of 10 and a
            // threshold of 10.5.
            double bestCost = directCost + TUBE_EQUAL_ROUTE_BIAS;

            for (TubeEntrance entry : entrances) {
                for (TubeEntrance exit : entrances) {
                    // Only the same tube and the same side are skipped; the same tube with two
                    // different open sides gives a one-segment route that costs 0.35 plus both
                    // walks.
                    if (entry.tubePos().equals(exit.tubePos()) && entry.openSide() == exit.openSide()) {
                        continue;
                    }
                    // Each pair runs its own breadth-first search, so the work grows with the
                    // square of the entrance count.
                    List<BlockPos> segments = buildTubeSegmentPath(level, entry.tubePos(), exit.tubePos());
                    if (segments.isEmpty()) {
                        continue;
                    }
                    // Continuing the example: an entry stand 2 blocks from the rat, 8 segments at
                    // 0.35 each and an exit stand 3 blocks from the goal cost 2 + 2.8 + 3 = 7.8,
                    // which beats 10.5.
                    double cost = manhattanDistance(entry.standPos(), ratFeet)
                            + segments.size() * TUBE_SEGMENT_ROUTE_COST
                            + manhattanDistance(exit.standPos(), goalBlock);
                    // The comparison is not strict, so among equal-cost routes the one found later
                    // in the loop replaces the earlier one.
                    if (cost <= bestCost) {
                        bestCost = cost;
                        best = new TubeRoute(entry, segments, exit, target);
                    }
                }
            }

            if (best == null) {
                return Optional.empty();
            }
            RatsMod.LOGGER.debug(
                    "Tube route planned: {} segments, entry {}, exit {}",
                    best.segments().size(),
                    best.entry().standPos(),
                    best.exit().standPos());
            return Optional.of(best);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Tube route planning failed at {} -> {}: {}", ratFeet, target, exception.getMessage(), exception);
            throw exception;
        }
	}

	public static List<TubeEntrance> collectNetworkEntrances(Level level, BlockPos networkSeed) {
        try {
            // The returned set also holds the non-tube neighbours that the fill checked, which is
            // why each position is checked for a tube block again below.
            Set<BlockPos> network = collectTubeNetwork(level, networkSeed);
            List<TubeEntrance> entrances = new ArrayList<>();
            for (BlockPos tubePos : network) {
                BlockState tubeState = level.getBlockState(tubePos);
                if (!(tubeState.getBlock() instanceof RatTubeBlock)) {
                    continue;
                }
                for (Direction openSide : Direction.values()) {
                    if (!isPassageOpen(tubeState, openSide)) {
                        continue;
                    }
                    if (!canMountEntrance(level, tubePos, openSide)) {
                        continue;
                    }
                    // The stand cell is the block one step out from the tube through the open
                    // side.
                    entrances.add(new TubeEntrance(tubePos, tubePos.relative(openSide), openSide));
                }
            }
            return entrances;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Tube entrance collection failed at {}: {}", networkSeed, exception.getMessage(), exception);
            throw exception;
        }
	}

	/**
	 * Shortest tube-segment path from {@code start} to {@code end}, both inclusive, or an empty list if none is found.
	 */
	public static List<BlockPos> buildTubeSegmentPath(Level level, BlockPos start, BlockPos end) {
        try {
            // Either end not being a tube gives an empty list, which planRoute treats as no route.
            if (!isTubeSegment(level, start) || !isTubeSegment(level, end)) {
                return List.of();
            }
            if (start.equals(end)) {
                return List.of(start);
            }
            Map<BlockPos, BlockPos> parent = new HashMap<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            // Mapping start to null marks it as the root and later ends the walk back through
            // parents.
            parent.put(start, null);
            queue.add(start);
            // Any two face-adjacent tube blocks count as linked here, whatever their connect flags
            // are.
            while (!queue.isEmpty() && parent.size() < MAX_NETWORK_SCAN) {
                BlockPos current = queue.poll();
                if (current.equals(end)) {
                    break;
                }
                for (Direction direction : Direction.values()) {
                    BlockPos next = current.relative(direction);
                    if (!isTubeSegment(level, next) || parent.containsKey(next)) {
                        continue;
                    }
                    parent.put(next, current);
                    queue.add(next);
                }
            }
            // The end is missing either because it is not linked to the start or because the
            // discovery cap stopped the search first.
            if (!parent.containsKey(end)) {
                return List.of();
            }
            List<BlockPos> path = new ArrayList<>();
            BlockPos cursor = end;
            // Example: start (0,0,0), middle (1,0,0), end (2,0,0) walks back end, middle, start,
            // then reverses to three segments in travel order.
            while (cursor != null) {
                path.add(cursor);
                cursor = parent.get(cursor);
            }
            Collections.reverse(path);
            return path;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Tube segment path failed {} -> {}: {}", start, end, exception.getMessage(), exception);
            throw exception;
        }
	}

	@Nullable
	public static BlockPos findNearestTubeSegment(Level level, BlockPos origin, int radius) {
        try {
            BlockPos nearest = null;
            double nearestDist = Double.MAX_VALUE;
            // Every position in the cube is tested, so the cost is fixed by the radius rather than
            // by how many tubes exist.
            for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-radius, -radius, -radius),
                    origin.offset(radius, radius, radius))) {
                if (!isTubeSegment(level, pos)) {
                    continue;
                }
                double dist = pos.distSqr(origin);
                // The comparison is strict, so at equal distance the first tube in iteration order
                // is kept.
                if (dist < nearestDist) {
                    nearestDist = dist;
                    // betweenClosed yields one reused mutable position, so the winning position is
                    // copied before iteration moves it.
                    nearest = pos.immutable();
                }
            }
            return nearest;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Nearest tube search failed at {}: {}", origin, exception.getMessage(), exception);
            throw exception;
        }
	}

	/**
	 * Breadth-first fill from the seed over tube blocks, capped by polled cells; unlike
	 * isInTubeNetworkWithPassage it does not stop at an open side.
	 */
	private static Set<BlockPos> collectTubeNetwork(Level level, BlockPos seed) {
        Set<BlockPos> visited = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed);
        visited.add(seed);
        int scanned = 0;
        while (!queue.isEmpty() && scanned < MAX_NETWORK_SCAN) {
            BlockPos current = queue.poll();
            scanned++;
            for (Direction direction : Direction.values()) {
                BlockPos next = current.relative(direction);
                if (visited.add(next) && isTubeSegment(level, next)) {
                    queue.add(next);
                }
            }
        }
        return visited;
	}

	/**
	 * Block-step distance used for the walking parts of the cost; from (0,64,0) to (3,66,-4) it is
	 * 3 + 2 + 4 = 9.
	 */
	private static int manhattanDistance(BlockPos first, BlockPos second) {
        return Math.abs(first.getX() - second.getX())
                + Math.abs(first.getY() - second.getY())
                + Math.abs(first.getZ() - second.getZ());
	}
}
