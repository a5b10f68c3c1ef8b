/*
 * Coordinates a rat-worked quarry below its block and stores what the rats bring back in a 64-slot
 * container shown as a six-row chest. Digging happens in a 5x5 footprint strictly below the block,
 * and fluids are plugged with cobblestone in the surrounding 7x7. Three corner cells per layer
 * form a platform shaft that the block entity itself refills every 20 server ticks.
 * claimNextTarget walks layers from the top down and reserves one cell per rat: a shaft repair, a
 * support cell, a fluid plug, or a mining block picked in serpentine row order;
 * getStandPosForTarget then says where the rat should stand to act on it. Reservations live in two
 * in-memory maps keyed by rat UUID that age together and expire, while the set of player-placed
 * cells, which are never handed out for mining, is saved with the inventory.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.data.tags.RatsBlockTags;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

public class RatQuarryBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    /**
     * Every one of the 64 slots is exposed on every face; whether a slot can actually be filled or
     * emptied through a face is decided by the two face checks below, not by this list.
     */
    private static final int[] STACKS = IntStream.range(0, 64).toArray();
    /**
     * Compared with reservedAges, which cleanupReservations raises by 20 on each 20-tick pass. A
     * reservation that its rat never re-claims survives ten passes (age 200 is not above the
     * limit) and is dropped on the eleventh, at age 220.
     */
    private static final int RESERVATION_TIMEOUT_TICKS = 200;
    /**
     * Age at or above which releaseStaleLayerReservations frees a hold on a still-unfinished
     * mining or fluid cell of a layer; reached after four cleanup passes without the holder
     * re-claiming.
     */
    private static final int STALE_LAYER_RESERVATION_TICKS = 80;
    /**
     * When a layer has this many mineable cells or fewer, stands are chosen in cleanup mode and
     * the serpentine spacing rule between rats is reduced to a plain same-cell check.
     */
    private static final int LAYER_CLEANUP_UNMINED_THRESHOLD = 6;
    /**
     * Cap on how many other rats may hold still-mineable targets on one layer before a further rat
     * is told to wait; fluid and support reservations do not count toward it.
     */
    private static final int MAX_PARALLEL_LAYER_WORKERS = 10;
    /**
     * Squared reach from a stand: the distance from the centre of the stand cell at foot height to
     * the target's centre must not exceed this, about 4.47 blocks.
     */
    private static final double LAYER_CLEANUP_REACH_DISTANCE_SQR = 20.0D;
    /**
     * Widens the fluid check from the radius-2 mining footprint to radius 3, a 7x7 ring that also
     * covers the cells bordering the pit walls.
     */
    private static final int FLUID_SEAL_EXTRA_RADIUS = 1;
    private static final String TAG_PLAYER_PLACED_BLOCKS = "PlayerPlacedBlocks";
    /**
     * Largest downward drop, in blocks, that isWithinColumnExitHeight accepts for stepping off the
     * shaft without vertical assist.
     */
    public static final int COLUMN_EXIT_HEIGHT_DELTA = 1;

    /**
     * Separate wrappers for up, down and every other face; since getSlotsForFace and both face
     * checks ignore the direction, all three see the same slots and rules.
     */
    private final IItemHandler topItemHandler = new SidedInvWrapper(this, Direction.UP);
    private final IItemHandler bottomItemHandler = new SidedInvWrapper(this, Direction.DOWN);
    private final IItemHandler sideItemHandler = new SidedInvWrapper(this, Direction.NORTH);

    /**
     * Current target of each rat, one per UUID; a new reservation for the same rat replaces the
     * old one. Kept only in memory: neither map is written by saveAdditional, so both start empty
     * after a reload.
     */
    private final Map<UUID, BlockPos> reservedTargets = new HashMap<>();
    /**
     * Age of each reservation, kept in step with reservedTargets: set to 0 on reserve or re-claim
     * and raised by 20 per cleanup pass, so it roughly counts ticks since the rat last asked for
     * work.
     */
    private final Map<UUID, Integer> reservedAges = new HashMap<>();
    /**
     * Cells marked as placed by a player, stored as BlockPos.asLong values so they fit the
     * long-array tag; isLayerMineableState rejects them, so they are never handed out as mining
     * targets.
     */
    private final Set<Long> playerPlacedBlocks = new HashSet<>();
    /**
     * 64 slots, while the six-row chest menu shows only the first 54.
     */
    private NonNullList<ItemStack> inventory = NonNullList.withSize(64, ItemStack.EMPTY);

    /**
     * Server tick counter used only to run maintenance every 20 ticks; it is not saved, so the
     * phase restarts after a reload.
     */
    private int tick;

    public RatQuarryBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RAT_QUARRY.get(), pos, state);
    }

    @Override
    public int getContainerSize() {
        return this.inventory.size();
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.inventory) {
            if (!stack.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemStack getItem(int index) {
        return this.inventory.get(index);
    }

    @Override
    public ItemStack removeItem(int index, int count) {
        return ContainerHelper.removeItem(this.inventory, index, count);
    }

    @Override
    public ItemStack removeItemNoUpdate(int index) {
        return ContainerHelper.takeItem(this.inventory, index);
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        return STACKS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int index, ItemStack stack, @Nullable Direction direction) {
        // Rats and hoppers fill only the 54 slots the six-row menu shows, so players reach all
        // that is stored.
        return index < 54 && this.canPlaceItem(index, stack);
    }

    /**
     * Any slot may be emptied through any face, including the ten slots past the menu's 54 that
     * faces can never fill.
     */
    @Override
    public boolean canTakeItemThroughFace(int index, ItemStack stack, Direction direction) {
        return true;
    }

    @Override
    public void setItem(int index, ItemStack stack) {
        this.inventory.set(index, stack);
        // The same stack object was stored just above, so trimming it here also trims what the
        // slot holds.
        if (stack.getCount() > this.getMaxStackSize()) {
            stack.setCount(this.getMaxStackSize());
        }

        this.setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        // A menu stays open only while this exact block entity still sits at its position and the
        // player is within 8 blocks (64 is 8 squared) of the block centre.
        if (player.level().getBlockEntity(this.getBlockPos()) != this) {
            return false;
        }
        return player.distanceToSqr(this.getBlockPos().getX() + 0.5D, this.getBlockPos().getY() + 0.5D, this.getBlockPos().getZ() + 0.5D) <= 64D;
    }

    @Override
    public void clearContent() {
        this.inventory.clear();
    }

    public static void tick(Level level, BlockPos pos, BlockState state, RatQuarryBlockEntity blockEntity) {
        if (level.isClientSide()) {
            return;
        }
        blockEntity.tick++;
        // Every 20 ticks reservations age and expire first, then the shaft is refilled; this
        // 20-tick step is why cleanupReservations adds 20 to each age.
        if (blockEntity.tick % 20 == 0) {
            blockEntity.cleanupReservations(level);
            blockEntity.maintainSupportShaft(level);
        }
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.inventory;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.inventory = items;
    }

    @Override
    protected void loadAdditional(CompoundTag compound, HolderLookup.Provider registries) {
        super.loadAdditional(compound, registries);
        // A fresh 64-slot list is built before loading, so slots missing from the tag come back
        // empty instead of keeping earlier contents.
        this.inventory = NonNullList.withSize(this.getContainerSize(), ItemStack.EMPTY);
        ContainerHelper.loadAllItems(compound, this.inventory, registries);
        // Cleared first so marks from before the load cannot survive it; an absent tag leaves the
        // set empty.
        this.playerPlacedBlocks.clear();
        if (compound.contains(TAG_PLAYER_PLACED_BLOCKS)) {
            for (long packedPos : compound.getLongArray(TAG_PLAYER_PLACED_BLOCKS)) {
                this.playerPlacedBlocks.add(packedPos);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag compound, HolderLookup.Provider registries) {
        super.saveAdditional(compound, registries);
        ContainerHelper.saveAllItems(compound, this.inventory, registries);
        // Written as a long array of packed positions, the same form loadAdditional reads back.
        compound.putLongArray(TAG_PLAYER_PLACED_BLOCKS, this.playerPlacedBlocks.stream().mapToLong(Long::longValue).toArray());
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("container.rats.rat_quarry");
    }

    @Override
    protected AbstractContainerMenu createMenu(int id, Inventory player) {
        // Both menu factories open a six-row chest view over this container, so only slots 0 to 53
        // appear in it.
        return ChestMenu.sixRows(id, player, this);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return ChestMenu.sixRows(id, playerInventory, this);
    }

    @Override
    public boolean hasCustomName() {
        return false;
    }

    /**
     * Returns the wrapper for the given face; null or any horizontal face gets the side wrapper.
     * Asking on a removed quarry throws, and the failure is logged with the quarry position before
     * being rethrown, a pattern shared by many methods below.
     */
    public IItemHandler getItemHandler(@Nullable Direction facing) {
        try {
            if (this.remove) {
                throw new IllegalStateException("Нельзя получить item capability удалённого карьера");
            }
            if (facing == Direction.UP) {
                return this.topItemHandler;
            }
            if (facing == Direction.DOWN) {
                return this.bottomItemHandler;
            }
            return this.sideItemHandler;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить item capability карьера на {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The update packet carries the full tag from getUpdateTag, which is saveWithId, so
        // clients receive the inventory and the player-placed marks too.
        return ClientboundBlockEntityDataPacket.create(this, BlockEntity::getUpdateTag);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet, HolderLookup.Provider registries) {
        super.onDataPacket(connection, packet, registries);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return this.saveWithId(registries);
    }

    /**
     * Fixed footprint radius; every volume, the serpentine order and the shaft position derive
     * from it.
     */
    public int getRadius() {
        return 2;
    }

    /**
     * The mining footprint: any cell strictly below the quarry block and at most getRadius() away
     * on X and on Z, a 5x5 column with no lower bound.
     */
    public boolean isInsideWorkVolume(BlockPos pos) {
        try {
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            return pos.getY() < quarry.getY()
                    && Math.abs(pos.getX() - quarry.getX()) <= radius
                    && Math.abs(pos.getZ() - quarry.getZ()) <= radius;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить рабочий объём карьера {} для {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * Same column shape as isInsideWorkVolume with the radius grown by FLUID_SEAL_EXTRA_RADIUS, so
     * 7x7; every fluid plug is limited to it.
     */
    public boolean isInsideFluidSealVolume(BlockPos pos) {
        try {
            BlockPos quarry = getBlockPos();
            int radius = getRadius() + FLUID_SEAL_EXTRA_RADIUS;
            return pos.getY() < quarry.getY()
                    && Math.abs(pos.getX() - quarry.getX()) <= radius
                    && Math.abs(pos.getZ() - quarry.getZ()) <= radius;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить объём герметизации карьера {} для {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * True for the quarry block, any of the three shaft cells at or below the layer under the
     * quarry, or a platform block anywhere in the level, since the last test looks only at the
     * block state.
     */
    public boolean isQuarryServiceBlock(Level level, BlockPos pos) {
        try {
            if (pos.equals(getBlockPos())) {
                return true;
            }
            if (isSupportColumnPos(pos)) {
                return true;
            }
            return level.getBlockState(pos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить служебный блок {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    public boolean isPlayerPlacedBlock(BlockPos pos) {
        try {
            return this.playerPlacedBlocks.contains(pos.asLong());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить блок игрока {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Only cells inside the mining footprint that are not shaft or platform cells are recorded;
     * other positions are ignored.
     */
    public void markPlayerPlacedBlock(Level level, BlockPos pos) {
        try {
            if (!isInsideWorkVolume(pos) || isQuarryServiceBlock(level, pos)) {
                return;
            }
            if (this.playerPlacedBlocks.add(pos.asLong())) {
                // A newly marked cell is taken back from any rat that had reserved it, and
                // setChanged lets the new mark be saved; marking an already-known cell does
                // nothing.
                this.reservedTargets.entrySet().removeIf(entry -> entry.getValue().equals(pos));
                this.setChanged();
                RatsMod.LOGGER.info("Карьер {} пропускает блок игрока на {}", getBlockPos(), pos);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось пометить блок игрока {} для карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Drops the mark so the cell is judged like any other by isLayerMineableState; both fluid-plug
     * paths call this after putting cobblestone in a cell.
     */
    public void clearPlayerPlacedBlock(BlockPos pos) {
        try {
            if (this.playerPlacedBlocks.remove(pos.asLong())) {
                this.setChanged();
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось снять пометку блока игрока {} у карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Picks one horizontal step from current toward target at the same Y, trying in turn the step
     * along the longer axis, the step along the other axis, the valid neighbour strictly closer to
     * the target, and finally the primary shaft cell at this height. Returns null when already at
     * the target or when none of these is a valid step.
     */
    @Nullable
    public BlockPos findSafeHorizontalGridStep(Level level, BlockPos current, BlockPos target) {
        try {
            if (current.equals(target)) {
                return null;
            }
            int stepX = Integer.compare(target.getX(), current.getX());
            int stepZ = Integer.compare(target.getZ(), current.getZ());
            // Example from (0,64,0) toward (3,64,1): the X gap 3 is not smaller than the Z gap 1
            // and X moves, so this is (1,64,0). Toward (0,64,5) the X step is 0, so it steps Z to
            // (0,64,1).
            BlockPos xFirst = Math.abs(target.getX() - current.getX()) >= Math.abs(target.getZ() - current.getZ()) && stepX != 0
                    ? current.offset(stepX, 0, 0)
                    : current.offset(0, 0, stepZ);
            // The other-axis alternative. From (0,64,0) toward (3,64,1) it is (0,64,1). When the
            // first choice already moved along X and the Z gap is zero, as toward (3,64,0), it
            // collapses to current itself.
            BlockPos zFirst = xFirst.getX() == current.getX() && stepX != 0
                    ? current.offset(stepX, 0, 0)
                    : current.offset(0, 0, stepZ);
            if (isValidGridStep(level, xFirst)) {
                return xFirst;
            }
            // The equality test keeps that collapsed case from returning the rat's own cell as a
            // step.
            if (!zFirst.equals(current) && isValidGridStep(level, zFirst)) {
                return zFirst;
            }
            BlockPos bestNeighbor = null;
            double bestDistance = Double.MAX_VALUE;
            // Each horizontal neighbour must beat current's squared distance to the target, so
            // this fallback never moves the rat away; among equals the first in
            // Direction.Plane.HORIZONTAL order is kept.
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos next = current.relative(direction);
                if (isValidGridStep(level, next)) {
                    double distance = next.distSqr(target);
                    if (distance < current.distSqr(target) && distance < bestDistance) {
                        bestDistance = distance;
                        bestNeighbor = next;
                    }
                }
            }
            if (bestNeighbor != null) {
                return bestNeighbor;
            }
            // Last resort is the primary shaft cell at the rat's own height, which sends a blocked
            // rat toward the column.
            BlockPos columAccess = getPrimaryAccessColumnStandPos(current.getY());
            if (!columAccess.equals(current) && isValidGridStep(level, columAccess)) {
                return columAccess;
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти горизонтальный шаг карьера {} из {} к {}", getBlockPos(), current, target, exception);
            throw exception;
        }
    }

    /**
     * A cell in the shaft's X/Z at or below quarry height needs only a platform beneath it; any
     * other cell must pass the general stand check.
     */
    private boolean isValidGridStep(Level level, BlockPos next) {
        try {
            if (isAccessColumnStandPos(next)) {
                return hasAccessColumnPlatformBelow(level, next);
            }
            return isSafeQuarryStandPos(level, next);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить сеточный шаг {} карьера {}", next, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Ages every reservation by 20, then drops those over RESERVATION_TIMEOUT_TICKS or whose
     * target is no longer worth holding, and finally removes targets left without an age so the
     * two maps keep the same keys.
     */
    private void cleanupReservations(Level level) {
        try {
            this.reservedAges.replaceAll((ratId, age) -> age + 20);
            // Both maps are still whole while this runs, so when two rats hold the same cell each
            // sees the other as a rival holder and both reservations are dropped in the same pass.
            this.reservedAges.entrySet().removeIf(entry -> {
                BlockPos target = this.reservedTargets.get(entry.getKey());
                return entry.getValue() > RESERVATION_TIMEOUT_TICKS
                        || !isReservedTargetStillValid(level, target, entry.getKey());
            });
            this.reservedTargets.keySet().removeIf(ratId -> !this.reservedAges.containsKey(ratId));
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось очистить брони целей карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    public boolean isQuarryProtected(BlockPos pos) {
        try {
            return isSupportColumnPos(pos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить защиту карьера на {}", pos, exception);
            throw exception;
        }
    }

    /**
     * Scans the loaded chunks in the 3x3 around pos for quarry block entities and asks each
     * whether pos is one of its shaft platforms. A shaft lies at most two blocks from its quarry,
     * so any quarry whose shaft could contain pos sits in one of those chunks. Shifting by 4
     * floors toward negative infinity, so x = -1 falls in chunk -1.
     */
    public static boolean isProtectedByNearbyQuarry(Level level, BlockPos pos) {
        try {
            int chunkX = pos.getX() >> 4;
            int chunkZ = pos.getZ() >> 4;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    // Unloaded chunks are skipped rather than loaded, so a quarry in an unloaded
                    // chunk gives no protection here.
                    if (!level.hasChunk(chunkX + dx, chunkZ + dz)) {
                        continue;
                    }
                    for (BlockEntity blockEntity : level.getChunk(chunkX + dx, chunkZ + dz).getBlockEntities().values()) {
                        if (blockEntity instanceof RatQuarryBlockEntity quarry && quarry.isQuarryLadderProtected(level, pos)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить защиту лестницы карьера на {}", pos, exception);
            throw exception;
        }
    }

    /**
     * Needs a platform at pos and a match on one of the three shaft X/Z pairs; Y is not compared,
     * so a platform in those columns at any height counts.
     */
    public boolean isQuarryLadderProtected(Level level, BlockPos pos) {
        try {
            return level.getBlockState(pos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) && isSupportColumnXZ(pos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить защиту лестницы карьера {} на {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * Hands the rat its next job, reserving it. A still-valid earlier reservation is returned with
     * its age reset, which is the only way a rat keeps a target from expiring. Otherwise, in
     * order: a shaft repair anywhere in the maintained range, then per layer from just below the
     * quarry downward a missing support cell, a fluid plug, and a mining block. Returns null when
     * the rat should wait or nothing is left.
     */
    @Nullable
    public BlockPos claimNextTarget(Level level, UUID ratId, BlockPos ratPos) {
        try {
            BlockPos existing = this.reservedTargets.get(ratId);
            if (isReservedTargetStillValid(level, existing, ratId)) {
                this.reservedAges.put(ratId, 0);
                return existing;
            }
            releaseTarget(ratId);
            // Repairs to missing shaft cells come before any layer work, and the search starts
            // from the rat's position so the nearest repair is chosen.
            BlockPos supportRepair = findSupportRepairTarget(level, ratId, ratPos);
            if (supportRepair != null) {
                return reserveTarget(ratId, supportRepair);
            }

            // Layers are visited downward, and a layer with no mineable block and no fluid to plug
            // is passed over; the level's lowest Y is never itself visited.
            for (int layerY = getBlockPos().getY() - 1; layerY > level.getMinBuildHeight(); layerY--) {
                if (!layerHasPendingWork(level, layerY)) {
                    continue;
                }
                // Holds that have not been re-claimed for STALE_LAYER_RESERVATION_TICKS are
                // dropped before candidates are judged, so their cells can be handed out again.
                releaseStaleLayerReservations(level, layerY);
                for (BlockPos supportPos : getSupportColumnPositions(layerY)) {
                    // A cell that can never take a platform (bedrock, a block entity) is not handed out.
                    if (!level.getBlockState(supportPos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) && !isReservedByOther(supportPos, ratId)
                            && canReplaceWithSupport(level, supportPos, level.getBlockState(supportPos))) {
                        return reserveTarget(ratId, supportPos);
                    }
                }
                // Fluid plugs on the layer are assigned before any mining block of that layer.
                BlockPos sealTarget = findNextFluidSealTarget(level, layerY, ratId);
                if (sealTarget != null) {
                    return reserveTarget(ratId, sealTarget);
                }
                // Only other rats' reservations on still-mineable cells of this layer count; at
                // the cap this rat waits rather than being sent to a deeper layer.
                if (countActiveLayerReservations(level, layerY, ratId) >= MAX_PARALLEL_LAYER_WORKERS) {
                    RatsMod.LOGGER.info("Карьер {} уже держит {} крыс на слое {}, крыса {} ждёт свободную цель", getBlockPos(), MAX_PARALLEL_LAYER_WORKERS, layerY, ratId);
                    return null;
                }
                // Three passes of growing leniency: spaced serpentine targets scored per rat, then
                // a straggler pick that prefers cells beside the shaft, then a forced pick that
                // may strip other rats of their holds on this layer.
                BlockPos target = findNextSnakeTarget(level, layerY, ratId, ratPos);
                if (target == null) {
                    target = findLayerStragglerTarget(level, layerY, ratId);
                }
                if (target == null) {
                    target = findLayerForcedCleanupTarget(level, layerY, ratId);
                }
                if (target != null) {
                    return reserveTarget(ratId, target);
                }
                // Work remains but none could be handed out, so the rat waits here instead of
                // moving to a lower layer; lower layers are reached only once this one has nothing
                // pending.
                if (layerHasPendingWork(level, layerY)) {
                    RatsMod.LOGGER.warn("Карьер {} не смог выдать достижимую цель на слое {} (осталось {} блоков и {} жидкостей), крыса {} ждёт",
                            getBlockPos(), layerY, countUnminedBlocksOnLayer(level, layerY), countFluidSealTargetsOnLayer(level, layerY), ratId);
                    return null;
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выдать цель карьера {} крысе {}", getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * Drops the rat's reservation and, when the abandoned target is given, first frees any stale
     * holds on that target's layer.
     */
    public void abandonTarget(Level level, UUID ratId, BlockPos target) {
        try {
            if (target != null) {
                releaseStaleLayerReservations(level, target.getY());
            }
            releaseTarget(ratId);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось сбросить цель {} карьера {} для крысы {}", target, getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * Removes the rat from both maps together, keeping their keys in step; a rat without a
     * reservation is unaffected.
     */
    public void releaseTarget(UUID ratId) {
        try {
            this.reservedTargets.remove(ratId);
            this.reservedAges.remove(ratId);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось освободить бронь цели карьера {} для крысы {}", getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * Releases only when the finished cell is the one this rat currently holds, so a late report
     * about an older target leaves a newer reservation alone.
     */
    public void completeTarget(UUID ratId, BlockPos target) {
        try {
            if (target.equals(this.reservedTargets.get(ratId))) {
                releaseTarget(ratId);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось завершить цель {} карьера {} для крысы {}", target, getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * Places a platform in every empty shaft cell from the layer under the quarry down to
     * getShaftMaintenanceBottomY, with no rat involved; cells that placeSupport cannot replace
     * stay empty and are retried on the next pass.
     */
    private void maintainSupportShaft(Level level) {
        try {
            int topY = getBlockPos().getY() - 1;
            int minY = getShaftMaintenanceBottomY(level);
            int restored = 0;
            for (int y = topY; y >= minY; y--) {
                for (BlockPos supportPos : getSupportColumnPositions(y)) {
                    // placeSupport also returns true for an existing platform, but such cells are
                    // filtered out first, so restored counts only new placements.
                    if (!level.getBlockState(supportPos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) && placeSupport(level, supportPos)) {
                        restored++;
                    }
                }
            }
            if (restored > 0) {
                RatsMod.LOGGER.info("Карьер {} принудительно восстановил {} платформ шахты между Y {} и {}", getBlockPos(), restored, minY, topY);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось принудительно восстановить шахту карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Lowest layer the shaft is kept down to. Starts at the top layer with pending work, or the
     * layer under the quarry when none has any, and extends one layer at a time while some shaft
     * cell below lacks a platform that the cell above it has.
     */
    private int getShaftMaintenanceBottomY(Level level) {
        try {
            BlockPos quarry = getBlockPos();
            int topY = quarry.getY() - 1;
            int activeY = findTopPendingWorkLayer(level);
            // findTopPendingWorkLayer returns a value below the level when no layer has work,
            // which this test screens out.
            int maxY = activeY > level.getMinBuildHeight() ? Math.min(topY, activeY) : topY;
            int y = maxY;
            while (y > level.getMinBuildHeight()) {
                boolean shouldExtend = false;
                // Example with the quarry at Y 64, platforms in all three cells down to Y 60 and Y
                // 60 the top layer with work: cells at 59 are empty under platforms, so y becomes
                // 59; cells at 58 sit under empty cells, so 59 is returned and the shaft is kept
                // from 63 down to one layer below the working one.
                for (BlockPos supportPos : getSupportColumnPositions(y - 1)) {
                    BlockPos above = supportPos.above();
                    if (level.getBlockState(above).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())
                            && !level.getBlockState(supportPos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                        shouldExtend = true;
                        break;
                    }
                }
                if (!shouldExtend) {
                    return y;
                }
                y--;
            }
            return y;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить нижнюю границу обслуживания шахты карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Chooses the repair cell nearest the rat from all shaft cells needing one. Scanning starts at
     * an index taken from the rat's UUID hash and only a strictly smaller distance replaces the
     * best, so rats at equal distances from several cells tend to be sent to different ones.
     */
    @Nullable
    private BlockPos findSupportRepairTarget(Level level, @Nullable UUID ratId, BlockPos ratPos) {
        try {
            List<BlockPos> candidates = collectSupportRepairCandidates(level, ratId);
            if (candidates.isEmpty()) {
                return null;
            }
            // floorMod keeps the start in range even for a negative hash; with 5 candidates and
            // hash -7 it starts at index 2... corrected: -7 floorMod 5 is 3, so scanning begins at
            // index 3 and wraps around.
            int start = ratId == null ? 0 : Math.floorMod(ratId.hashCode(), candidates.size());
            BlockPos best = null;
            double bestScore = Double.MAX_VALUE;
            for (int offset = 0; offset < candidates.size(); offset++) {
                BlockPos candidate = candidates.get((start + offset) % candidates.size());
                double score = ratPos.distSqr(candidate);
                if (best == null || score < bestScore) {
                    best = candidate;
                    bestScore = score;
                }
            }
            if (best != null) {
                RatsMod.LOGGER.info("Карьер {} выдал крысе {} ремонт лестницы {} со стойки {}",
                        getBlockPos(), ratId, best, getSupportPlacementStandPos(level, best, ratPos));
            }
            return best;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти ремонт лестницы карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Gathers, from the layer under the quarry down to the maintained bottom, every shaft cell
     * that needsSupportRepair accepts, upper layers first.
     */
    private List<BlockPos> collectSupportRepairCandidates(Level level, @Nullable UUID ratId) {
        try {
            List<BlockPos> candidates = new ArrayList<>();
            int topY = getBlockPos().getY() - 1;
            int minY = getShaftMaintenanceBottomY(level);
            for (int y = topY; y >= minY; y--) {
                for (BlockPos supportPos : getSupportColumnPositions(y)) {
                    if (needsSupportRepair(level, supportPos, ratId)) {
                        candidates.add(supportPos);
                    }
                }
            }
            return candidates;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось собрать цели ремонта шахты карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Highest layer below the quarry with pending work, or one below the level's minimum Y as a
     * none-found value.
     */
    private int findTopPendingWorkLayer(Level level) {
        try {
            for (int y = getBlockPos().getY() - 1; y > level.getMinBuildHeight(); y--) {
                if (layerHasPendingWork(level, y)) {
                    return y;
                }
            }
            return level.getMinBuildHeight() - 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти верхний рабочий слой карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A cell needs repair only if it has no platform, no other rat holds it, it can be replaced,
     * and some stand to place from exists; the stand lookup is given no rat position, so the cell
     * itself is the reference.
     */
    private boolean needsSupportRepair(Level level, BlockPos pos, @Nullable UUID ratId) {
        try {
            BlockState state = level.getBlockState(pos);
            return !state.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())
                    && !isReservedByOther(pos, ratId)
                    && canReplaceWithSupport(level, pos, state)
                    && getSupportPlacementStandPos(level, pos, null) != null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить починку платформы {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Where a rat should stand to place a platform at a shaft cell, or null for non-shaft cells.
     * With a platform already there, the answer is on top of it. Otherwise the candidates are the
     * top of the nearest platform further down the same column, the top of a platform directly
     * above, or the open cell directly above; the one closest to the rat, or to the cell when
     * ratPos is null, wins.
     */
    @Nullable
    public BlockPos getSupportPlacementStandPos(Level level, BlockPos supportPos, BlockPos ratPos) {
        try {
            if (!isSupportColumnPos(supportPos)) {
                return null;
            }
            if (level.getBlockState(supportPos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                return supportPos.above();
            }
            BlockPos reference = ratPos == null ? supportPos : ratPos;
            BlockPos bestStand = null;
            double bestScore = Double.MAX_VALUE;

            // Only the nearest platform below counts: the loop stops at the first one found.
            for (int y = supportPos.getY() - 1; y > level.getMinBuildHeight(); y--) {
                BlockPos underPos = new BlockPos(supportPos.getX(), y, supportPos.getZ());
                if (!level.getBlockState(underPos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                    continue;
                }
                BlockPos underStand = underPos.above();
                double underScore = reference.distSqr(underStand);
                if (bestStand == null || underScore < bestScore) {
                    bestStand = underStand;
                    bestScore = underScore;
                }
                break;
            }

            // Example: rat standing on a platform at Y 60 over an empty cell at 59, with the next
            // platform down at 55. The lower stand at 56 is 25 away squared and the upper stand at
            // 61 is 0 away, so 61 is returned.
            BlockPos abovePos = supportPos.above();
            if (level.getBlockState(abovePos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                BlockPos aboveStand = abovePos.above();
                double aboveScore = reference.distSqr(aboveStand);
                if (bestStand == null || aboveScore < bestScore) {
                    bestStand = aboveStand;
                }
            } else if (level.getBlockState(abovePos).isAir() || level.getBlockState(abovePos).canBeReplaced()) {
                // Open above: the cell over the empty support becomes the stand only if the cell
                // under the support is a platform or a block that is not air, not replaceable and
                // not liquid.
                BlockState below = level.getBlockState(supportPos.below());
                if (below.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) || !(below.isAir() || below.canBeReplaced() || below.liquid())) {
                    double aboveScore = reference.distSqr(abovePos);
                    if (bestStand == null || aboveScore < bestScore) {
                        bestStand = abovePos;
                    }
                }
            }
            return bestStand;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти стойку установки поддержки {} карьера {}", supportPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A stand reaches a shaft cell when they differ and lie within one block on each axis.
     * Example: stand (10,61,10) reaches (11,60,10) with dx 1 and dy -1, but not (10,59,10), which
     * is two below.
     */
    public boolean canPlaceSupportFromStand(BlockPos standPos, BlockPos supportPos) {
        try {
            if (standPos.equals(supportPos)) {
                return false;
            }
            int dx = Math.abs(supportPos.getX() - standPos.getX());
            int dy = supportPos.getY() - standPos.getY();
            int dz = Math.abs(supportPos.getZ() - standPos.getZ());
            return dx <= 1 && dz <= 1 && dy >= -1 && dy <= 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить установку поддержки {} с позиции {} карьера {}", supportPos, standPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Puts the rat centred on top of the given cell with no velocity and no accumulated fall
     * distance, so the move does not count as a fall. It moves the rat even when no platform is
     * there and only logs a warning in that case.
     */
    public void snapRatOntoSupportPlatform(Level level, Entity rat, BlockPos supportPos) {
        try {
            BlockPos standPos = supportPos.above();
            rat.setDeltaMovement(Vec3.ZERO);
            rat.fallDistance = 0F;
            rat.setPos(standPos.getX() + 0.5D, standPos.getY(), standPos.getZ() + 0.5D);
            if (!level.getBlockState(standPos.below()).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                RatsMod.LOGGER.warn("Карьер {} не нашёл платформу под крысой после установки на {}", getBlockPos(), supportPos);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось поставить крысу на платформу {} карьера {}", supportPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * False for any cell outside the shaft's X/Z at or below quarry height, even if a platform
     * lies beneath it.
     */
    public boolean hasAccessColumnPlatformBelow(Level level, BlockPos standPos) {
        try {
            if (!isAccessColumnStandPos(standPos)) {
                return false;
            }
            return level.getBlockState(standPos.below()).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить опору колонны {} карьера {}", standPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Returns true when a platform is present afterwards. A replaceable cell is overwritten
     * directly with setBlockAndUpdate, whatever block was there, and a cell that cannot be
     * replaced is reported and left alone.
     */
    public boolean placeSupport(Level level, BlockPos pos) {
        try {
            BlockState state = level.getBlockState(pos);
            if (state.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                return true;
            }
            if (!canReplaceWithSupport(level, pos, state)) {
                RatsMod.LOGGER.warn("Столб поддержки карьера {} заблокирован на {} блоком {}", getBlockPos(), pos, state.getBlock());
                return false;
            }
            level.setBlockAndUpdate(pos, RatsBlockRegistry.RAT_QUARRY_PLATFORM.get().defaultBlockState());
            // Fluid in the ten cells around and under the new platform is then replaced with
            // cobblestone, within the 7x7 volume only.
            sealFluidsAroundSupport(level, pos);
            level.playSound(null, pos, SoundEvents.BAMBOO_PLACE, SoundSource.BLOCKS);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось поставить поддержку карьера {} на {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * Rat-driven plug: works only on a cell isFluidSealTarget accepts, replaces it with
     * cobblestone and removes any player mark on that cell.
     */
    public boolean sealFluidBlock(Level level, BlockPos pos) {
        try {
            BlockState state = level.getBlockState(pos);
            if (!isFluidSealTarget(level, pos)) {
                RatsMod.LOGGER.warn("Карьер {} не стал герметизировать {}, потому что там нет жидкости в объёме 7x7: {}", getBlockPos(), pos, state.getBlock());
                return false;
            }
            level.setBlockAndUpdate(pos, Blocks.COBBLESTONE.defaultBlockState());
            level.playSound(null, pos, SoundEvents.STONE_PLACE, SoundSource.BLOCKS);
            clearPlayerPlacedBlock(pos);
            RatsMod.LOGGER.info("Карьер {} закупорил жидкость булыжником на {}", getBlockPos(), pos);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось герметизировать жидкость карьером {} на {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * Run after a block is dug: checks the dug cell itself, the cell under it, its four side
     * neighbours and the cell under each of those. The non-short-circuit |= makes every one of the
     * ten cells get checked and plugged even after an earlier one already was.
     */
    public boolean sealExposedFluidsAfterMining(Level level, BlockPos target) {
        try {
            boolean sealed = false;
            sealed |= sealFluidForSafety(level, target.below(), "под выкопанным блоком");
            sealed |= sealFluidForSafety(level, target, "в ячейке добычи после обновления жидкости");
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos sidePos = target.relative(direction);
                sealed |= sealFluidForSafety(level, sidePos, "рядом с выкопанным блоком");
                sealed |= sealFluidForSafety(level, sidePos.below(), "рядом с жидкостью под выкопанным блоком");
            }
            if (sealed) {
                RatsMod.LOGGER.info("Карьер {} экстренно закрыл жидкость вокруг выкопанного блока {}", getBlockPos(), target);
            }
            return sealed;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось закрыть жидкости вокруг выкопанного блока {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Checks the ten cells below, above and beside the support and beside the cell below it, each
     * plugged only if it holds fluid inside the 7x7 volume; |= keeps all ten checked.
     */
    private boolean sealFluidsAroundSupport(Level level, BlockPos supportPos) {
        try {
            boolean sealed = false;
            sealed |= sealFluidForSafety(level, supportPos.below(), "под платформой поддержки");
            sealed |= sealFluidForSafety(level, supportPos.above(), "над платформой поддержки");
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                sealed |= sealFluidForSafety(level, supportPos.relative(direction), "рядом с платформой поддержки");
                sealed |= sealFluidForSafety(level, supportPos.below().relative(direction), "рядом с основанием платформы поддержки");
            }
            return sealed;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось закрыть жидкости вокруг платформы {} карьера {}", supportPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Plugs any cell in the 7x7 volume whose fluid state is not empty, which in vanilla includes
     * waterlogged blocks, unless it is a platform or holds a block entity. Unlike
     * isFluidSealTarget it does not skip shaft cells.
     */
    private boolean sealFluidForSafety(Level level, BlockPos pos, String reason) {
        try {
            BlockState state = level.getBlockState(pos);
            if (!isInsideFluidSealVolume(pos)
                    || state.getFluidState().isEmpty()
                    || state.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())
                    || level.getBlockEntity(pos) != null) {
                return false;
            }
            level.setBlockAndUpdate(pos, Blocks.COBBLESTONE.defaultBlockState());
            clearPlayerPlacedBlock(pos);
            RatsMod.LOGGER.info("Карьер {} поставил аварийную пробку из булыжника на {}: {}", getBlockPos(), pos, reason);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось поставить аварийную пробку на {} карьером {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A cell can take a platform unless it holds a block entity or its destroy speed is negative,
     * as with unbreakable blocks; air, replaceable and liquid cells pass before the hardness test.
     */
    public boolean canReplaceWithSupport(Level level, BlockPos pos, BlockState state) {
        try {
            if (level.getBlockEntity(pos) != null) {
                return false;
            }
            return state.isAir()
                    || state.canBeReplaced()
                    || state.liquid()
                    || state.getDestroySpeed(level, pos) >= 0.0F;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить замену блока {} поддержкой карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    public boolean isSupportTarget(BlockPos pos) {
        try {
            return isSupportColumnPos(pos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить цель поддержки {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Level-free form: a shaft target's own top, or for any other cell the top of the primary
     * shaft cell on that cell's layer.
     */
    public BlockPos getStandPosForTarget(BlockPos target) {
        return getSupportStandPosForTarget(target);
    }

    /**
     * Where the rat should stand for target. Shaft cells use the placement stand, fluid cells the
     * nearest valid reachable plug stand, and mining cells go through a chain: the last serpentine
     * cell prefers a side stand, cleanup mode tries side, shaft-side and searched stands, normal
     * mining stands on the next serpentine cell, then the searches run again. Throws when nothing
     * fits.
     */
    public BlockPos getStandPosForTarget(Level level, BlockPos target, BlockPos ratPos) {
        try {
            if (isSupportTarget(target)) {
                BlockPos preferredSupportStand = getSupportPlacementStandPos(level, target, ratPos);
                return preferredSupportStand != null ? preferredSupportStand : getSupportStandPosForTarget(target);
            }
            // For a fluid target with no usable stand this throws rather than guessing; fluid
            // cells handed out by claimNextTarget had a stand when they were chosen.
            if (isFluidSealTarget(level, target)) {
                BlockPos sealStand = findReachableFluidSealStand(level, target, ratPos);
                if (sealStand == null) {
                    throw new IllegalStateException("Нет достижимой стойки для герметизации жидкости "
                            + target + " карьером " + getBlockPos());
                }
                return sealStand;
            }
            // The last serpentine cell has no next cell to stand on, so a side stand is tried
            // first.
            if (isLastSnakeBlockOnLayer(target)) {
                BlockPos adjacentStand = findAdjacentLayerMiningStand(level, target, ratPos);
                if (adjacentStand != null) {
                    return adjacentStand;
                }
            }
            boolean cleanupStand = shouldUseLayerCleanupStand(level, target);
            if (cleanupStand) {
                BlockPos adjacentStand = findAdjacentLayerMiningStand(level, target, ratPos);
                if (adjacentStand != null) {
                    return adjacentStand;
                }
                BlockPos columnAdjacentStand = getColumnAdjacentMiningStandPos(level, target);
                if (columnAdjacentStand != null) {
                    return columnAdjacentStand;
                }
                BlockPos reachable = findReachableMiningStand(level, target, ratPos);
                if (reachable != null) {
                    return reachable;
                }
                RatsMod.LOGGER.warn("Карьер {} не нашёл достижимую стойку добивки для блока {} на слое {}", getBlockPos(), target, target.getY());
            }
            // Normal serpentine mining: the rat stands on top of the next cell in serpentine
            // order, which comes later in the order, and digs the cell behind it.
            BlockPos rowStandFloor = getNextSnakePathFloor(target);
            if (rowStandFloor != null) {
                BlockPos snakeStand = rowStandFloor.above();
                if (isSafeMiningStandPos(level, snakeStand) && canReachLayerBlockFromStand(snakeStand, target)) {
                    return snakeStand;
                }
                RatsMod.LOGGER.warn("Карьер {} не смог использовать следующую точку змейки {} для цели {}", getBlockPos(), snakeStand, target);
            }
            // These three searches are the same ones hasReachableStandForTarget tries, so a mining
            // target that passed that check ends up with a stand here rather than the exception
            // below.
            BlockPos reachable = findReachableMiningStand(level, target, ratPos);
            if (reachable != null) {
                return reachable;
            }
            BlockPos columnAdjacentStand = getColumnAdjacentMiningStandPos(level, target);
            if (columnAdjacentStand != null) {
                return columnAdjacentStand;
            }
            BlockPos adjacentStand = findAdjacentLayerMiningStand(level, target, ratPos);
            if (adjacentStand != null) {
                return adjacentStand;
            }
            throw new IllegalStateException("Нет достижимой стойки на слое для блока "
                    + target + " карьером " + getBlockPos());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить позицию крысы для цели {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Cleanup mode applies to the last serpentine cell, to any cell that is not in the serpentine
     * at all, and to every cell once the layer is down to LAYER_CLEANUP_UNMINED_THRESHOLD mineable
     * blocks.
     */
    private boolean shouldUseLayerCleanupStand(Level level, BlockPos target) {
        try {
            return getNextSnakePathFloor(target) == null
                    || countUnminedBlocksOnLayer(level, target.getY()) <= LAYER_CLEANUP_UNMINED_THRESHOLD;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить режим добивки для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Counts mineable non-shaft cells of the 5x5 layer; the serpentine loop order has no effect on
     * the count.
     */
    private int countUnminedBlocksOnLayer(Level level, int layerY) {
        try {
            int count = 0;
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    // Rows at Z offsets -1 and 1 run east to west and the rest west to east,
                    // turning the grid into one serpentine walk; the same formula recurs in every
                    // layer scan below.
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (isSupportColumnPos(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (isLayerMineableState(level, pos, state)) {
                        count++;
                    }
                }
            }
            return count;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось посчитать блоки слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A layer has work while any fluid in its 7x7 ring can be plugged or any cell of its 5x5 can
     * be mined; claimNextTarget and the shaft upkeep both key off this.
     */
    private boolean layerHasPendingWork(Level level, int layerY) {
        try {
            return layerHasFluidSealTargets(level, layerY) || layerHasUnminedBlocks(level, layerY);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить работу слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    private boolean layerHasFluidSealTargets(Level level, int layerY) {
        try {
            return countFluidSealTargetsOnLayer(level, layerY) > 0;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить жидкости слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Counts plug-able fluid cells over the full 7x7, including the ring outside the mining
     * footprint.
     */
    private int countFluidSealTargetsOnLayer(Level level, int layerY) {
        try {
            int count = 0;
            BlockPos quarry = getBlockPos();
            int radius = getRadius() + FLUID_SEAL_EXTRA_RADIUS;
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (isFluidSealTarget(level, pos)) {
                        count++;
                    }
                }
            }
            return count;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось посчитать жидкости слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Whether any stand exists for target, using target itself as the reference point, so the
     * answer does not depend on where a rat is.
     */
    public boolean hasReachableStandForTarget(Level level, BlockPos target) {
        try {
            if (isFluidSealTarget(level, target)) {
                return findReachableFluidSealStand(level, target, target) != null;
            }
            return findAdjacentLayerMiningStand(level, target, target) != null
                    || getColumnAdjacentMiningStandPos(level, target) != null
                    || findReachableMiningStand(level, target, target) != null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить достижимую стойку для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Fluid reach: the stand must be over the footprint or in the shaft column, must not be the
     * target or directly above it, and the target centre must lie within the squared reach of the
     * stand's foot centre. Example: a target 4 east and 1 below gives 16 + 0.25 = 16.25,
     * reachable; 4 east, 2 north and 1 below gives 20.25, too far.
     */
    public boolean canReachFluidSealBlockFromStand(BlockPos standPos, BlockPos target) {
        try {
            if (!isInsideFluidSealVolume(target)) {
                return false;
            }
            if (!isInsideWorkVolume(standPos.below()) && !isAccessColumnStandPos(standPos)) {
                return false;
            }
            if (standPos.equals(target) || standPos.below().equals(target)) {
                return false;
            }
            double dx = target.getX() + 0.5D - (standPos.getX() + 0.5D);
            double dy = target.getY() + 0.5D - standPos.getY();
            double dz = target.getZ() + 0.5D - (standPos.getZ() + 0.5D);
            return dx * dx + dy * dy + dz * dz <= LAYER_CLEANUP_REACH_DISTANCE_SQR;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить досягаемость жидкости {} с позиции {} карьера {}", target, standPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Nearest stand to referencePos that is both valid and within reach; ties keep the earlier
     * candidate, so the cells beside the target win over grid and shaft cells.
     */
    @Nullable
    private BlockPos findReachableFluidSealStand(Level level, BlockPos target, BlockPos referencePos) {
        try {
            BlockPos bestStand = null;
            double bestDistance = Double.MAX_VALUE;
            for (BlockPos candidate : collectFluidSealStandCandidates(target)) {
                if (!isValidFluidSealStandPos(level, candidate, target) || !canReachFluidSealBlockFromStand(candidate, target)) {
                    continue;
                }
                double distance = referencePos.distSqr(candidate);
                if (bestStand == null || distance < bestDistance) {
                    bestStand = candidate;
                    bestDistance = distance;
                }
            }
            return bestStand;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти стойку герметизации для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Candidates one layer above the fluid: the four cells beside it, the whole 5x5 grid, and the
     * tops of the three shaft cells, with duplicates dropped through the seen set.
     */
    private List<BlockPos> collectFluidSealStandCandidates(BlockPos target) {
        try {
            List<BlockPos> candidates = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            int standY = target.getY() + 1;
            BlockPos quarry = getBlockPos();
            int radius = getRadius();

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                addStandCandidate(candidates, seen, target.relative(direction).above());
            }
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    addStandCandidate(candidates, seen, new BlockPos(quarry.getX() + dx, standY, quarry.getZ() + dz));
                }
            }
            for (BlockPos supportPos : getSupportColumnPositions(target.getY())) {
                addStandCandidate(candidates, seen, supportPos.above());
            }
            return candidates;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось собрать стойки герметизации для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Stand check for plugging: feet and head must be neither solid nor holding any fluid, where
     * platforms in the shaft column do not count as solid. Otherwise the floor must be in the
     * footprint, not air, free of fluid and sturdy on top.
     */
    private boolean isValidFluidSealStandPos(Level level, BlockPos standPos, BlockPos target) {
        try {
            if (!isInsideFluidSealVolume(target)) {
                return false;
            }
            if (!isInsideWorkVolume(standPos.below()) && !isAccessColumnStandPos(standPos)) {
                return false;
            }
            if (standPos.equals(target) || standPos.below().equals(target)) {
                return false;
            }
            boolean accessColumnStand = isAccessColumnStandPos(standPos);
            BlockState feetState = level.getBlockState(standPos);
            BlockState headState = level.getBlockState(standPos.above());
            boolean solidFeet = !feetState.isAir()
                    && !feetState.canBeReplaced()
                    && (!accessColumnStand || !feetState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()));
            boolean solidHead = !headState.isAir()
                    && !headState.canBeReplaced()
                    && (!accessColumnStand || !headState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()));
            if (solidFeet
                    || !feetState.getFluidState().isEmpty()
                    || solidHead
                    || !headState.getFluidState().isEmpty()) {
                return false;
            }
            BlockPos belowPos = standPos.below();
            BlockState belowState = level.getBlockState(belowPos);
            // A stand over a platform, or any stand in the shaft column, is accepted regardless of
            // the floor's other properties.
            if (belowState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) || accessColumnStand) {
                return true;
            }
            if (!isInsideWorkVolume(belowPos)) {
                return false;
            }
            return !belowState.isAir() && belowState.getFluidState().isEmpty() && belowState.isFaceSturdy(level, belowPos, Direction.UP);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить стойку {} для герметизации {} карьером {}", standPos, target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Looks for a stand on top of a shaft cell that touches target along X or Z; the shaft cells
     * are tried in primary, west, north order and the first that is valid and in reach is
     * returned.
     */
    @Nullable
    private BlockPos getColumnAdjacentMiningStandPos(Level level, BlockPos target) {
        try {
            if (!isInsideWorkVolume(target) || isSupportColumnPos(target)) {
                return null;
            }
            for (BlockPos supportPos : getSupportColumnPositions(target.getY())) {
                int dx = Math.abs(target.getX() - supportPos.getX());
                int dz = Math.abs(target.getZ() - supportPos.getZ());
                if (dx + dz != 1) {
                    continue;
                }
                BlockPos standPos = supportPos.above();
                if (!isAccessColumnStandPos(standPos) || !isValidLayerCleanupStandPos(level, standPos, target)) {
                    continue;
                }
                if (canReachLayerBlockFromStand(standPos, target)) {
                    return standPos;
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти стойку у колонны для блока {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Tries the four cells one above and beside target, skipping ones in the shaft column, and
     * returns the valid reachable one nearest referencePos.
     */
    @Nullable
    public BlockPos findAdjacentLayerMiningStand(Level level, BlockPos target, BlockPos referencePos) {
        try {
            BlockPos bestStand = null;
            double bestDistance = Double.MAX_VALUE;
            for (Direction direction : Direction.Plane.HORIZONTAL) {
                BlockPos standPos = target.relative(direction).above();
                if (isAccessColumnStandPos(standPos)) {
                    continue;
                }
                if (!isValidLayerCleanupStandPos(level, standPos, target) || !canReachLayerBlockFromStand(standPos, target)) {
                    continue;
                }
                double distance = referencePos.distSqr(standPos);
                if (bestStand == null || distance < bestDistance) {
                    bestStand = standPos;
                    bestDistance = distance;
                }
            }
            return bestStand;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти соседнюю стойку слоя для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Scores each valid reachable candidate by squared distance to referencePos, adds 256 for
     * shaft-column stands and subtracts 32 for stands right beside and above the target. Example:
     * a shaft stand at 4 scores 260 and a side stand at 40 scores 8, so the side stand wins. With
     * no candidate at all, the walk search is tried.
     */
    @Nullable
    public BlockPos findReachableMiningStand(Level level, BlockPos target, BlockPos referencePos) {
        try {
            BlockPos bestStand = null;
            double bestScore = Double.MAX_VALUE;
            for (BlockPos candidate : collectLayerStandCandidates(target)) {
                if (!isValidLayerCleanupStandPos(level, candidate, target) || !canReachLayerBlockFromStand(candidate, target)) {
                    continue;
                }
                double score = referencePos.distSqr(candidate);
                if (isAccessColumnStandPos(candidate)) {
                    score += 256.0D;
                }
                if (isHorizontalAdjacentLayerStand(candidate, target)) {
                    score -= 32.0D;
                }
                if (bestStand == null || score < bestScore) {
                    bestStand = candidate;
                    bestScore = score;
                }
            }
            if (bestStand == null) {
                bestStand = findReachableMiningStandByWalk(level, target, referencePos);
            }
            return bestStand;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти достижимую стойку для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Candidates one layer above target: the four side cells, the 5x5 grid in serpentine order,
     * and shaft cells touching target along X or Z, deduplicated by packed position.
     */
    private List<BlockPos> collectLayerStandCandidates(BlockPos target) {
        try {
            List<BlockPos> candidates = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            int standY = target.getY() + 1;
            BlockPos quarry = getBlockPos();
            int radius = getRadius();

            for (Direction direction : Direction.Plane.HORIZONTAL) {
                addStandCandidate(candidates, seen, target.relative(direction).offset(0, 1, 0));
            }
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    addStandCandidate(candidates, seen, new BlockPos(quarry.getX() + dx, standY, quarry.getZ() + dz));
                }
            }
            for (BlockPos supportPos : getSupportColumnPositions(target.getY())) {
                int dx = Math.abs(target.getX() - supportPos.getX());
                int dz = Math.abs(target.getZ() - supportPos.getZ());
                if (dx + dz == 1) {
                    addStandCandidate(candidates, seen, new BlockPos(supportPos.getX(), standY, supportPos.getZ()));
                }
            }
            return candidates;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось собрать кандидатов стоек для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Adds pos once; seen holds packed positions, so a cell produced by several sources keeps the
     * place of its first appearance.
     */
    private void addStandCandidate(List<BlockPos> candidates, Set<Long> seen, BlockPos pos) {
        if (seen.add(pos.asLong())) {
            candidates.add(pos);
        }
    }

    /**
     * Mining stand check: target must be in the footprint, the stand over the footprint or in the
     * shaft column, and neither the target nor right above it; feet and head must be open and not
     * liquid, with shaft platforms counting as open in the column, and the floor must pass
     * hasLayerMiningFooting.
     */
    private boolean isValidLayerCleanupStandPos(Level level, BlockPos standPos, BlockPos target) {
        try {
            if (!isInsideWorkVolume(target)) {
                return false;
            }
            if (!isInsideWorkVolume(standPos.below()) && !isAccessColumnStandPos(standPos)) {
                return false;
            }
            if (standPos.equals(target) || standPos.below().equals(target)) {
                return false;
            }
            boolean accessColumnStand = isAccessColumnStandPos(standPos);
            BlockState feetState = level.getBlockState(standPos);
            BlockState headState = level.getBlockState(standPos.above());
            boolean solidFeet = !feetState.isAir()
                    && !feetState.canBeReplaced()
                    && (!accessColumnStand || !feetState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()));
            boolean solidHead = !headState.isAir()
                    && !headState.canBeReplaced()
                    && (!accessColumnStand || !headState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()));
            if (solidFeet || feetState.liquid() || solidHead || headState.liquid()) {
                return false;
            }
            return hasLayerMiningFooting(level, standPos, target);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить стойку добивки {} для цели {} карьера {}", standPos, target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Mining reach adds a box limit before the distance test: at most 4 blocks apart on X and Z
     * and 2 on Y. Example: a stand 3 above the target would pass the distance test, since (-2.5)
     * squared is 6.25, but fails the box because dy is 3.
     */
    public boolean canReachLayerBlockFromStand(BlockPos standPos, BlockPos target) {
        try {
            if (!isInsideWorkVolume(target)) {
                return false;
            }
            if (!isInsideWorkVolume(standPos.below()) && !isAccessColumnStandPos(standPos)) {
                return false;
            }
            if (standPos.equals(target) || standPos.below().equals(target)) {
                return false;
            }
            int dx = Math.abs(target.getX() - standPos.getX());
            int dy = Math.abs(target.getY() - standPos.getY());
            int dz = Math.abs(target.getZ() - standPos.getZ());
            if (dx > getRadius() * 2 || dz > getRadius() * 2 || dy > 2) {
                return false;
            }
            double dxPos = target.getX() + 0.5D - (standPos.getX() + 0.5D);
            double dyPos = target.getY() + 0.5D - standPos.getY();
            double dzPos = target.getZ() + 0.5D - (standPos.getZ() + 0.5D);
            return dxPos * dxPos + dyPos * dyPos + dzPos * dzPos <= LAYER_CLEANUP_REACH_DISTANCE_SQR;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить досягаемость {} с стойки {} карьера {}", target, standPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Seeds every valid stand of the 5x5 grid one layer above target, grows through valid
     * horizontal neighbours at that height, checks each visited cell for reach and keeps the one
     * nearest referencePos.
     */
    @Nullable
    private BlockPos findReachableMiningStandByWalk(Level level, BlockPos target, BlockPos referencePos) {
        try {
            int standY = target.getY() + 1;
            List<BlockPos> queue = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            BlockPos quarry = getBlockPos();
            int radius = getRadius();

            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos start = new BlockPos(quarry.getX() + dx, standY, quarry.getZ() + dz);
                    if (isValidLayerCleanupStandPos(level, start, target) && seen.add(start.asLong())) {
                        queue.add(start);
                    }
                }
            }

            BlockPos bestStand = null;
            double bestDistance = Double.MAX_VALUE;
            // Indexing into the list while it grows makes this a breadth-first walk; seen stops a
            // cell from being queued twice, and a neighbour found invalid is never rechecked.
            for (int index = 0; index < queue.size(); index++) {
                BlockPos current = queue.get(index);
                if (canReachLayerBlockFromStand(current, target)) {
                    double distance = referencePos.distSqr(current);
                    if (bestStand == null || distance < bestDistance) {
                        bestStand = current;
                        bestDistance = distance;
                    }
                }
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    BlockPos next = current.relative(direction);
                    if (next.getY() != standY) {
                        continue;
                    }
                    if (seen.add(next.asLong()) && isValidLayerCleanupStandPos(level, next, target)) {
                        queue.add(next);
                    }
                }
            }
            return bestStand;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти стойку обходом для {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A mining candidate must be a non-shaft mineable cell with no reservation clash and at least
     * one reachable stand.
     */
    private boolean isAssignableLayerTarget(Level level, BlockPos pos, @Nullable UUID ratId) {
        try {
            return !isSupportColumnPos(pos)
                    && isLayerMineableState(level, pos, level.getBlockState(pos))
                    && !hasReservationConflictForCandidate(level, pos, ratId)
                    && hasReachableStandForTarget(level, pos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить назначение цели {} карьера {} крысе {}", pos, getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * Works without a level, so it cannot check what is actually at the stand.
     */
    private BlockPos getSupportStandPosForTarget(BlockPos target) {
        try {
            if (isSupportTarget(target)) {
                return target.above();
            }
            return getSupportColumnPos(target.getY()).above();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить стойку поддержки для цели {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * True when the stand is exactly one layer above target and one step away along X or Z.
     */
    private boolean isHorizontalAdjacentLayerStand(BlockPos standPos, BlockPos target) {
        try {
            return standPos.getY() == target.getY() + 1
                    && Math.abs(standPos.getX() - target.getX()) + Math.abs(standPos.getZ() - target.getZ()) == 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить соседство стойки {} и цели {} карьера {}", standPos, target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Floor rules for a mining stand, tried in order: a platform; a shaft-column stand over a
     * platform; an unmined block on the target's layer; an already dug cell on that layer whose
     * block underneath has a sturdy top; otherwise a floor in the footprint or shaft column that
     * is solid, not liquid and sturdy on top. The floor may never be the target itself.
     */
    private boolean hasLayerMiningFooting(Level level, BlockPos standPos, BlockPos target) {
        try {
            BlockPos belowPos = standPos.below();
            if (belowPos.equals(target)) {
                return false;
            }
            BlockState belowState = level.getBlockState(belowPos);
            if (belowState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
                return true;
            }
            if (isAccessColumnStandPos(standPos) && hasAccessColumnPlatformBelow(level, standPos)) {
                return true;
            }
            if (belowPos.getY() == target.getY() && isLayerMineableState(level, belowPos, belowState)) {
                return true;
            }
            if (belowPos.getY() == target.getY() && belowState.isAir() && isInsideWorkVolume(belowPos)) {
                BlockPos footingPos = belowPos.below();
                BlockState footingState = level.getBlockState(footingPos);
                return !footingState.isAir() && !footingState.liquid() && footingState.isFaceSturdy(level, footingPos, Direction.UP);
            }
            if (isInsideWorkVolume(belowPos) || isAccessColumnStandPos(standPos)) {
                return !belowState.isAir() && !belowState.liquid() && belowState.isFaceSturdy(level, belowPos, Direction.UP);
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить опору стойки {} для цели {} карьера {}", standPos, target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * General stand check. Feet may be open or a platform, head must be open, neither may be
     * liquid. A platform floor, or any stand in the shaft column, is accepted only through
     * hasAccessColumnPlatformBelow, so a platform outside the shaft's X/Z does not count. An empty
     * floor in the footprint falls back to the block under it.
     */
    private boolean isSafeMiningStandPos(Level level, BlockPos standPos) {
        try {
            BlockState feetState = level.getBlockState(standPos);
            BlockState headState = level.getBlockState(standPos.above());
            if ((!feetState.isAir() && !feetState.canBeReplaced() && !feetState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()))
                    || feetState.liquid()
                    || (!headState.isAir() && !headState.canBeReplaced())
                    || headState.liquid()) {
                return false;
            }
            BlockPos belowPos = standPos.below();
            BlockState belowState = level.getBlockState(belowPos);
            if (belowState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) || isAccessColumnStandPos(standPos)) {
                return hasAccessColumnPlatformBelow(level, standPos);
            }
            if (isInsideWorkVolume(belowPos) && belowState.isAir()) {
                BlockPos footingPos = belowPos.below();
                BlockState footingState = level.getBlockState(footingPos);
                return !footingState.isAir() && !footingState.liquid() && footingState.isFaceSturdy(level, footingPos, Direction.UP);
            }
            return !belowState.isAir() && !belowState.liquid() && belowState.isFaceSturdy(level, belowPos, Direction.UP);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить позицию добычи {} карьера {}", standPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Public entry to the same stand check that findSafeHorizontalGridStep applies to cells
     * outside the shaft column.
     */
    public boolean isSafeQuarryStandPos(Level level, BlockPos standPos) {
        try {
            return isSafeMiningStandPos(level, standPos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить безопасную клетку карьера {} на {}", getBlockPos(), standPos, exception);
            throw exception;
        }
    }

    /**
     * True only for the final non-shaft cell of the serpentine on target's layer.
     */
    public boolean isLastSnakeBlockOnLayer(BlockPos target) {
        try {
            BlockPos lastTarget = getLastSnakeBlockOnLayer(target.getY());
            return lastTarget != null && lastTarget.equals(target);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить последний блок змейки {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Walks the serpentine and keeps the last non-shaft cell. With radius 2 the last row runs west
     * to east and its two eastern cells are shaft cells, so the result is the cell at the quarry's
     * X and two blocks south (Z + 2).
     */
    @Nullable
    private BlockPos getLastSnakeBlockOnLayer(int layerY) {
        try {
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            BlockPos lastTarget = null;
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (!isSupportColumnPos(pos)) {
                        lastTarget = pos;
                    }
                }
            }
            return lastTarget;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти последний блок змейки слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * The primary shaft X/Z one layer above target's layer.
     */
    public BlockPos getColumnLayerMiningStandPos(BlockPos target) {
        try {
            return getPrimaryAccessColumnStandPos(target.getY() + 1);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить стойку столба для последнего блока {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Floor a rat would use for target in serpentine mining: the next serpentine cell, or the
     * primary shaft cell of that layer for the last one; null for cells outside the serpentine.
     */
    @Nullable
    private BlockPos getSnakeStandFloorForConflict(BlockPos target) {
        try {
            BlockPos next = getNextSnakePathFloor(target);
            if (next != null) {
                return next;
            }
            if (!isLastSnakeBlockOnLayer(target)) {
                return null;
            }
            return getSupportColumnPos(target.getY());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить пол стойки для конфликта {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Returns the non-shaft cell that follows target in serpentine order on its layer, or null
     * when target is last or not part of it. Example with offsets from the quarry: after (2,-2)
     * comes (2,-1); after (2,0) the next row starts at the shaft cell (2,1), which is skipped, so
     * (1,1) follows.
     */
    @Nullable
    private BlockPos getNextSnakePathFloor(BlockPos target) {
        try {
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            boolean foundTarget = false;
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, target.getY(), quarry.getZ() + dz);
                    if (isSupportColumnPos(pos)) {
                        continue;
                    }
                    if (foundTarget) {
                        return pos;
                    }
                    if (pos.equals(target)) {
                        foundTarget = true;
                    }
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти следующую точку змейки для цели {} карьера {}", target, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Highest layer whose primary shaft cell still lacks a platform or which still has work; one
     * below the level's minimum when neither holds for any layer.
     */
    public int getActiveLayerY(Level level) {
        try {
            BlockPos quarry = getBlockPos();
            for (int y = quarry.getY() - 1; y > level.getMinBuildHeight(); y--) {
                if (!level.getBlockState(getSupportColumnPos(y)).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) || layerHasPendingWork(level, y)) {
                    return y;
                }
            }
            return level.getMinBuildHeight() - 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти активный слой карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Early-exit form of the count: true at the first mineable non-shaft cell of the 5x5.
     */
    public boolean layerHasUnminedBlocks(Level level, int y) {
        try {
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, y, quarry.getZ() + dz);
                    if (isSupportColumnPos(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (isLayerMineableState(level, pos, state)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить недобитый слой {} карьера {}", y, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Frees any hold on layer y that has gone unrefreshed for STALE_LAYER_RESERVATION_TICKS while
     * its cell is still mineable or still fluid. Shaft-cell holds are never freed here, because
     * both tests reject shaft cells.
     */
    private void releaseStaleLayerReservations(Level level, int y) {
        try {
            List<UUID> stale = new ArrayList<>();
            for (Map.Entry<UUID, BlockPos> entry : this.reservedTargets.entrySet()) {
                BlockPos target = entry.getValue();
                if (target == null || target.getY() != y) {
                    continue;
                }
                if (!isLayerMineableState(level, target, level.getBlockState(target)) && !isFluidSealTarget(level, target)) {
                    continue;
                }
                int age = this.reservedAges.getOrDefault(entry.getKey(), 0);
                if (age >= STALE_LAYER_RESERVATION_TICKS) {
                    stale.add(entry.getKey());
                }
            }
            // The rat ids are gathered first and released here, since removing map entries inside
            // the entry loop above would throw ConcurrentModificationException.
            for (UUID ratId : stale) {
                BlockPos target = this.reservedTargets.get(ratId);
                releaseTarget(ratId);
                RatsMod.LOGGER.warn("Карьер {} снял зависшую бронь крысы {} на слое {} для блока {}", getBlockPos(), ratId, y, target);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось снять зависшие брони слоя {} карьера {}", y, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Fallback when the spaced serpentine pick finds nothing: first a cell beside the shaft that
     * can be worked from the shaft top, then the first assignable cell in serpentine order, with
     * no distance scoring.
     */
    @Nullable
    private BlockPos findLayerStragglerTarget(Level level, int layerY, UUID ratId) {
        try {
            BlockPos columnAdjacent = findColumnAdjacentLayerTarget(level, layerY, ratId);
            if (columnAdjacent != null) {
                return columnAdjacent;
            }
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (!isAssignableLayerTarget(level, pos, ratId)) {
                        continue;
                    }
                    return pos;
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти блок добивки слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Checks the four neighbours of each shaft cell; neighbours outside the footprint or inside
     * the shaft are rejected by the check.
     */
    @Nullable
    private BlockPos findColumnAdjacentLayerTarget(Level level, int layerY, UUID ratId) {
        try {
            for (BlockPos supportPos : getSupportColumnPositions(layerY)) {
                for (Direction direction : Direction.Plane.HORIZONTAL) {
                    BlockPos candidate = supportPos.relative(direction);
                    if (!isAssignableColumnAdjacentLayerTarget(level, candidate, ratId)) {
                        continue;
                    }
                    return candidate;
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти блок рядом с лестницей слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Only a direct clash with another rat's reservation blocks these cells; the serpentine
     * spacing rule of hasReservationConflictForCandidate is not applied.
     */
    private boolean isAssignableColumnAdjacentLayerTarget(Level level, BlockPos pos, @Nullable UUID ratId) {
        try {
            return isInsideWorkVolume(pos)
                    && !isSupportColumnPos(pos)
                    && isLayerMineableState(level, pos, level.getBlockState(pos))
                    && !isReservedByOther(pos, ratId)
                    && getColumnAdjacentMiningStandPos(level, pos) != null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить блок рядом с лестницей {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Last resort for a layer. Returns the first assignable cell in serpentine order; failing
     * that, it releases every other rat's hold on a still-mineable cell of the layer and offers
     * the first mineable cell if it has a stand.
     */
    @Nullable
    private BlockPos findLayerForcedCleanupTarget(Level level, int layerY, UUID ratId) {
        try {
            releaseStaleLayerReservations(level, layerY);
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            BlockPos firstUnmined = null;
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (isSupportColumnPos(pos)) {
                        continue;
                    }
                    BlockState state = level.getBlockState(pos);
                    if (!isLayerMineableState(level, pos, state)) {
                        continue;
                    }
                    if (firstUnmined == null) {
                        firstUnmined = pos;
                    }
                    if (isAssignableLayerTarget(level, pos, ratId)) {
                        return pos;
                    }
                }
            }
            if (firstUnmined == null) {
                return null;
            }
            // Iterates over a copy of the keys because releaseTarget removes entries from the map
            // being walked.
            for (UUID otherRat : new ArrayList<>(this.reservedTargets.keySet())) {
                if (otherRat.equals(ratId)) {
                    continue;
                }
                BlockPos reserved = this.reservedTargets.get(otherRat);
                if (reserved != null
                        && reserved.getY() == layerY
                        && isLayerMineableState(level, reserved, level.getBlockState(reserved))) {
                    releaseTarget(otherRat);
                    RatsMod.LOGGER.warn("Карьер {} снял бронь крысы {} на слое {} для принудительной добивки {}", getBlockPos(), otherRat, layerY, reserved);
                }
            }
            // After the release above no other rat holds a mineable cell of this layer, so in
            // practice only the stand check can still refuse this cell.
            if (hasReachableStandForTarget(level, firstUnmined) && !isReservedByOther(firstUnmined, ratId)) {
                return firstUnmined;
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось принудительно выдать блок добивки слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Depth 0 is the layer right under the quarry. With the quarry at Y 64, Y 60 is depth 3;
     * layers at or above the quarry clamp to 0.
     */
    public int getDepthForLayerY(int layerY) {
        return Math.max(0, getBlockPos().getY() - 1 - layerY);
    }

    /**
     * Inverse of getDepthForLayerY, with negative depths treated as 0: depth 3 under a quarry at Y
     * 64 is Y 60.
     */
    public int getLayerYForDepth(int depth) {
        return getBlockPos().getY() - 1 - Math.max(0, depth);
    }

    /**
     * The primary shaft cell on the layer at that depth.
     */
    public BlockPos getAccessPlatformForDepth(int depth) {
        try {
            return getSupportColumnPos(getLayerYForDepth(depth));
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить позицию пути карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Primary shaft cell: radius blocks east and south of the quarry (+X, +Z). Example: a quarry
     * at (100,64,200) gives (102,y,202).
     */
    private BlockPos getSupportColumnPos(int layerY) {
        try {
            BlockPos quarry = getBlockPos();
            return new BlockPos(quarry.getX() + getRadius(), layerY, quarry.getZ() + getRadius());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить позицию столба карьера {} на слое {}", getBlockPos(), layerY, exception);
            throw exception;
        }
    }

    /**
     * The shaft is an L of three cells in that corner: the primary cell and its west and north
     * neighbours, (102,y,202), (101,y,202) and (102,y,201) in the example above.
     */
    private BlockPos[] getSupportColumnPositions(int layerY) {
        try {
            BlockPos primary = getSupportColumnPos(layerY);
            return new BlockPos[] {
                    primary,
                    primary.west(),
                    primary.north()
            };
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить позиции столбов карьера {} на слое {}", getBlockPos(), layerY, exception);
            throw exception;
        }
    }

    /**
     * Compares X and Z only; the layer passed in does not change the shaft's X/Z, so pos may be at
     * any height.
     */
    private boolean isSupportColumnXZ(BlockPos pos) {
        try {
            for (BlockPos supportPos : getSupportColumnPositions(Math.min(pos.getY(), getBlockPos().getY() - 1))) {
                if (pos.getX() == supportPos.getX() && pos.getZ() == supportPos.getZ()) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить горизонталь столба {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Shaft cells proper run from the layer under the quarry downward.
     */
    private boolean isSupportColumnPos(BlockPos pos) {
        try {
            return isSupportColumnXZ(pos) && pos.getY() <= getBlockPos().getY() - 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить позицию столба {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Stand cells in the shaft reach one higher than the shaft cells, up to the quarry's own Y, so
     * a rat can stand on the topmost platform.
     */
    public boolean isAccessColumnStandPos(BlockPos pos) {
        try {
            return isSupportColumnXZ(pos) && pos.getY() <= getBlockPos().getY();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить позицию крысы на столбе карьера {} на {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * Like isAccessColumnStandPos but limited to the primary corner X/Z.
     */
    public boolean isPrimaryAccessColumnStandPos(BlockPos pos) {
        try {
            BlockPos primary = getSupportColumnPos(Math.min(pos.getY(), getBlockPos().getY() - 1));
            return pos.getX() == primary.getX() && pos.getZ() == primary.getZ() && pos.getY() <= getBlockPos().getY();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить угловую колонну карьера {} на {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * With a delta of 1 this is true only for a drop of exactly one block. From Y 60: 59 gives
     * true; 60, 61 and 58 give false.
     */
    public boolean isWithinColumnExitHeight(int currentY, int targetY) {
        try {
            return targetY < currentY && Math.abs(currentY - targetY) <= COLUMN_EXIT_HEIGHT_DELTA;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить порог выхода с шахты карьера {} для Y {} -> {}", getBlockPos(), currentY, targetY, exception);
            throw exception;
        }
    }

    /**
     * Vertical assist is wanted for any climb and for drops larger than the exit height. From Y
     * 60: 61 and 58 give true, 60 and 59 give false.
     */
    public boolean shouldUseColumnVerticalAssist(int currentY, int targetY) {
        try {
            if (targetY <= currentY) {
                return targetY < currentY && !isWithinColumnExitHeight(currentY, targetY);
            }
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить необходимость подъёма по шахте карьера {} для Y {} -> {}", getBlockPos(), currentY, targetY, exception);
            throw exception;
        }
    }

    /**
     * True when the block under the rat is a platform at the primary corner X/Z.
     */
    public boolean isOnPrimaryAccessColumnSurface(Level level, BlockPos ratPos) {
        try {
            BlockPos platformPos = ratPos.below();
            BlockPos primaryPlatform = getSupportColumnPos(platformPos.getY());
            return platformPos.getX() == primaryPlatform.getX()
                    && platformPos.getZ() == primaryPlatform.getZ()
                    && level.getBlockState(platformPos).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить опору крысы на угловой шахте карьера {} на {}", getBlockPos(), ratPos, exception);
            throw exception;
        }
    }

    /**
     * Primary corner X/Z at any requested height, including heights at or above the quarry.
     */
    public BlockPos getPrimaryAccessColumnStandPos(int targetY) {
        try {
            BlockPos primary = getSupportColumnPos(Math.min(targetY, getBlockPos().getY() - 1));
            return new BlockPos(primary.getX(), targetY, primary.getZ());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить угловую колонну карьера {} на высоте {}", getBlockPos(), targetY, exception);
            throw exception;
        }
    }

    public boolean isAccessColumnPlatform(BlockPos pos) {
        try {
            return isSupportColumnPos(pos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить платформу столба карьера {} на {}", getBlockPos(), pos, exception);
            throw exception;
        }
    }

    /**
     * Scans the 7x7 ring in serpentine order and returns the first fluid cell that passes
     * isAssignableFluidSealTarget; no distance scoring applies.
     */
    @Nullable
    private BlockPos findNextFluidSealTarget(Level level, int layerY, @Nullable UUID ratId) {
        try {
            BlockPos quarry = getBlockPos();
            int radius = getRadius() + FLUID_SEAL_EXTRA_RADIUS;
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    // With radius 3 the odd-row test flips: rows at Z offsets -2, 0 and 2 run east
                    // to west, the others west to east.
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (!isAssignableFluidSealTarget(level, pos, ratId)) {
                        continue;
                    }
                    return pos;
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти жидкость для герметизации карьером {} на слое {}", getBlockPos(), layerY, exception);
            throw exception;
        }
    }

    /**
     * Stand reachability is judged from the fluid cell itself, so it does not depend on the asking
     * rat's position.
     */
    private boolean isAssignableFluidSealTarget(Level level, BlockPos pos, @Nullable UUID ratId) {
        try {
            return isFluidSealTarget(level, pos)
                    && !isReservedByOther(pos, ratId)
                    && findReachableFluidSealStand(level, pos, pos) != null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить жидкость {} для герметизации карьером {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Collects every assignable cell of the 5x5 layer in serpentine order and lets
     * selectParallelLayerTarget choose among them for this rat.
     */
    @Nullable
    private BlockPos findNextSnakeTarget(Level level, int layerY, @Nullable UUID ratId, BlockPos ratPos) {
        try {
            if (countActiveLayerReservations(level, layerY, ratId) >= MAX_PARALLEL_LAYER_WORKERS) {
                return null;
            }
            BlockPos quarry = getBlockPos();
            int radius = getRadius();
            List<BlockPos> candidates = new ArrayList<>();
            for (int dz = -radius; dz <= radius; dz++) {
                for (int i = 0; i <= radius * 2; i++) {
                    boolean right = (dz + radius) % 2 == 1;
                    int dx = right ? radius - i : -radius + i;
                    BlockPos pos = new BlockPos(quarry.getX() + dx, layerY, quarry.getZ() + dz);
                    if (!isAssignableLayerTarget(level, pos, ratId)) {
                        continue;
                    }
                    candidates.add(pos);
                }
            }
            return selectParallelLayerTarget(level, candidates, ratId, ratPos);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти цель змейкой для карьера {} на слое {}", getBlockPos(), layerY, exception);
            throw exception;
        }
    }

    /**
     * Counts other rats' reservations on layer y whose cell is still mineable. Fluid and shaft
     * holds fail that test and are not counted, and a null ratId counts every holder.
     */
    private int countActiveLayerReservations(Level level, int layerY, @Nullable UUID ratId) {
        try {
            int activeCount = 0;
            for (Map.Entry<UUID, BlockPos> entry : this.reservedTargets.entrySet()) {
                if (entry.getKey().equals(ratId)) {
                    continue;
                }
                BlockPos reserved = entry.getValue();
                if (reserved == null || reserved.getY() != layerY) {
                    continue;
                }
                if (isLayerMineableState(level, reserved, level.getBlockState(reserved))) {
                    activeCount++;
                }
            }
            return activeCount;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось посчитать рабочих слоя {} карьера {}", layerY, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Scores each candidate by the squared distance from the rat to its stand plus 0.05 per step
     * from a start index derived from the rat's UUID, adds 512 for a shaft-column stand when no
     * shaft-side stand exists or 16 for other shaft-column stands, and subtracts 48 for a stand
     * right beside and above the cell. Example: a side stand at distance 4 and step 0 scores -44,
     * beating a shaft stand at distance 1 and step 1, which scores 17.05.
     */
    @Nullable
    private BlockPos selectParallelLayerTarget(Level level, List<BlockPos> candidates, @Nullable UUID ratId, BlockPos ratPos) {
        try {
            if (candidates.isEmpty()) {
                return null;
            }
            int start = ratId == null ? 0 : Math.floorMod(ratId.hashCode(), candidates.size());
            BlockPos bestTarget = null;
            double bestScore = Double.MAX_VALUE;
            for (int offset = 0; offset < candidates.size(); offset++) {
                BlockPos candidate = candidates.get((start + offset) % candidates.size());
                BlockPos stand = getStandPosForTarget(level, candidate, ratPos);
                // The small per-step term makes equal-distance candidates resolve differently for
                // rats with different UUID hashes, spreading them over the layer.
                double score = ratPos.distSqr(stand) + offset * 0.05D;
                if (isAccessColumnStandPos(stand) && getColumnAdjacentMiningStandPos(level, candidate) == null) {
                    score += 512.0D;
                } else if (isAccessColumnStandPos(stand)) {
                    score += 16.0D;
                }
                if (isHorizontalAdjacentLayerStand(stand, candidate)) {
                    score -= 48.0D;
                }
                if (bestTarget == null || score < bestScore) {
                    bestTarget = candidate;
                    bestScore = score;
                }
            }
            if (bestTarget != null) {
                RatsMod.LOGGER.info("Карьер {} выдал крысе {} цель слоя {} со стойки {}",
                        getBlockPos(), ratId, bestTarget, getStandPosForTarget(level, bestTarget, ratPos));
            }
            return bestTarget;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выбрать параллельную цель карьера {} для крысы {}", getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * On a busy layer two rats must not share a cell, and neither may dig the cell the other
     * stands on or stand on the same floor. Example on the first row, mined west to east: if
     * another rat holds offset (-1,-2) and stands over (0,-2), then (0,-2) clashes as its floor
     * and (-2,-2) clashes because its own floor is (-1,-2); (1,-2) is free. At
     * LAYER_CLEANUP_UNMINED_THRESHOLD cells or fewer only the same-cell rule applies.
     */
    private boolean hasReservationConflictForCandidate(Level level, BlockPos candidate, @Nullable UUID ratId) {
        try {
            if (countUnminedBlocksOnLayer(level, candidate.getY()) <= LAYER_CLEANUP_UNMINED_THRESHOLD) {
                return isReservedByOther(candidate, ratId);
            }
            BlockPos candidateStandFloor = getSnakeStandFloorForConflict(candidate);
            for (Map.Entry<UUID, BlockPos> entry : this.reservedTargets.entrySet()) {
                if (entry.getKey().equals(ratId)) {
                    continue;
                }
                BlockPos reserved = entry.getValue();
                // Holds on other layers or ones no longer valid are ignored, so finished work
                // stops blocking neighbours at once.
                if (reserved == null || reserved.getY() != candidate.getY() || !isReservedTargetStillValid(level, reserved, entry.getKey())) {
                    continue;
                }
                if (reserved.equals(candidate)) {
                    return true;
                }
                BlockPos reservedStandFloor = getSnakeStandFloorForConflict(reserved);
                if (candidate.equals(reservedStandFloor) || reserved.equals(candidateStandFloor)) {
                    return true;
                }
                if (candidateStandFloor != null && candidateStandFloor.equals(reservedStandFloor)) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить конфликт брони {} карьера {} для крысы {}", candidate, getBlockPos(), ratId, exception);
            throw exception;
        }
    }

    /**
     * A fluid cell to plug: inside the 7x7, not a shaft cell, with a non-empty fluid state, not a
     * platform, and without a block entity.
     */
    public boolean isFluidSealTarget(Level level, BlockPos pos) {
        try {
            BlockState state = level.getBlockState(pos);
            return isInsideFluidSealVolume(pos)
                    && !isSupportColumnPos(pos)
                    && !state.getFluidState().isEmpty()
                    && !state.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())
                    && level.getBlockEntity(pos) == null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить жидкость {} карьера {}", pos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A cell is mineable only inside the footprint, outside the shaft, not player-placed, not air,
     * free of fluid, not tagged as ignorable, not a platform, without a block entity, and with a
     * hardness from 0 up to RatConfig.ratStrengthThreshold. Negative hardness marks unbreakable
     * blocks, so they are always excluded.
     */
    private boolean isLayerMineableState(Level level, BlockPos pos, BlockState state) {
        if (!isInsideWorkVolume(pos) || isSupportColumnPos(pos) || isPlayerPlacedBlock(pos) || state.isAir() || !state.getFluidState().isEmpty() || state.is(RatsBlockTags.QUARRY_IGNORABLES) || state.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())) {
            return false;
        }
        if (level.getBlockEntity(pos) != null) {
            return false;
        }
        float hardness = state.getDestroySpeed(level, pos);
        return hardness >= 0.0F && hardness <= RatConfig.ratStrengthThreshold;
    }

    /**
     * A null ratId matches no key, so then any reservation of pos counts as another rat's.
     */
    private boolean isReservedByOther(BlockPos pos, @Nullable UUID ratId) {
        return this.reservedTargets.entrySet().stream().anyMatch(entry -> !entry.getKey().equals(ratId) && entry.getValue().equals(pos));
    }

    /**
     * Overwrites this rat's previous hold, if any, and starts its age at 0.
     */
    private BlockPos reserveTarget(UUID ratId, BlockPos target) {
        this.reservedTargets.put(ratId, target);
        this.reservedAges.put(ratId, 0);
        return target;
    }

    /**
     * Support targets stay valid until a platform is there or the cell can no longer take one,
     * fluid targets while fluid remains, and everything else while the block is still mineable. A
     * target that another rat also holds is invalid.
     */
    private boolean isReservedTargetStillValid(Level level, @Nullable BlockPos target, UUID ratId) {
        if (target == null || isReservedByOther(target, ratId)) {
            return false;
        }
        if (isSupportColumnPos(target)) {
            return !level.getBlockState(target).is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get()) && canReplaceWithSupport(level, target, level.getBlockState(target));
        }
        if (isFluidSealTarget(level, target)) {
            return true;
        }
        return isLayerMineableState(level, target, level.getBlockState(target));
    }

    public BlockPos getDepositApproachPos(Level level) {
        try {
            return getQuarryDepositWaitPos(level);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти точку сдачи у карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    public BlockPos getQuarryDepositStandPos(Level level) {
        try {
            return getQuarryDepositWaitPos(level);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить внутреннюю точку сдачи карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Rats wait and deposit at the primary corner X/Z on the quarry block's own Y; the two methods
     * above return this same cell.
     */
    public BlockPos getQuarryDepositWaitPos(Level level) {
        try {
            return getPrimaryAccessColumnStandPos(getBlockPos().getY());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось вычислить точку ожидания сдачи карьера {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A rat counts as at the deposit stand when it is on the wait cell's Y, over a safe floor, and
     * within one block of it on X and Z. Example: with the wait cell at (102,64,202), a rat at
     * (101,64,203) qualifies and one at (100,64,202) does not.
     */
    public boolean isValidQuarryDepositStand(Level level, BlockPos ratPos) {
        try {
            BlockPos standPos = getQuarryDepositWaitPos(level);
            if (ratPos.getY() != standPos.getY() || !hasSafeDepositFloor(level, ratPos)) {
                return false;
            }
            int dx = Math.abs(ratPos.getX() - standPos.getX());
            int dz = Math.abs(ratPos.getZ() - standPos.getZ());
            return dx <= 1 && dz <= 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить позицию сдачи {} для карьера {}", ratPos, getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * A platform always counts as floor; anything else must be non-air, not liquid and sturdy on
     * top.
     */
    private boolean hasSafeDepositFloor(Level level, BlockPos ratPos) {
        try {
            BlockPos floorPos = ratPos.below();
            BlockState floorState = level.getBlockState(floorPos);
            return floorState.is(RatsBlockRegistry.RAT_QUARRY_PLATFORM.get())
                    || (!floorState.isAir() && !floorState.liquid() && floorState.isFaceSturdy(level, floorPos, Direction.UP));
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить опору точки сдачи {} карьера {}", ratPos, getBlockPos(), exception);
            throw exception;
        }
    }
}
