/*
 * Drives a tamed rat's cheese-seeking behaviour as a goal: after a random countdown it checks
 * whether the rat is free to act and needs cheese now or wants to refill its reserve, then picks a
 * target block. Feeders holding cheese are tried first, and only a hungry rat that has eaten
 * nothing today, in a level where it may grief, falls back to raiding containers. Candidates come
 * from loaded chunks around the rat's search centre, are sorted by distance, and at most a fixed
 * number get a path check. Each tick moves the rat toward the chosen block, and within harvest
 * range it eats or stores cheese and ends the goal through stop(). Every method logs runtime
 * exceptions with the rat's UUID and rethrows them.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.compat.create.CreateCompat;
import com.github.alexthe666.rats.data.tags.RatsBlockTags;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatDaySchedule;
import com.github.alexthe666.rats.server.misc.RatUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;

public class RatSeekCheeseGoal extends Goal {
    /**
     * Caps how many createPath calls one search may make, so a crowded area cannot make a single
     * canUse pay for dozens of pathfinding runs.
     */
    private static final int MAX_PATH_CHECKS_PER_SEARCH = 16;
    private final TamedRat rat;
    /**
     * Chosen by canUse and cleared by stop(); tick and canContinueToUse treat null as no active
     * search.
     */
    private BlockPos targetBlock;
    /**
     * Countdown in goal ticks; canUse does nothing but decrement it until it reaches zero.
     */
    private int nextStartTick;

    /**
     * Staggers the first attempt 40 to 159 ticks after creation so rats created together do not
     * all search on the same tick; the goal claims both movement and looking.
     */
    public RatSeekCheeseGoal(TamedRat rat) {
        try {
            this.rat = rat;
            this.nextStartTick = 40 + rat.getRandom().nextInt(120);
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось создать цель поиска сыра для крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    @Override
    public boolean canUse() {
        try {
            if (this.nextStartTick > 0) {
                this.nextStartTick--;
                return false;
            }
            // The next cooldown of 120 to 199 ticks (passed through reducedTickDelay) is set
            // before any other check, so every return below, success or failure, waits that long
            // before trying again.
            this.nextStartTick = this.reducedTickDelay(120 + this.rat.getRandom().nextInt(80));
            // A rat that cannot move normally still qualifies while sitting on a Create seat,
            // because tick dismounts it; caged rats and rats with an attack target never start.
            if ((!this.rat.canMove() && !CreateCompat.isMountedOnCreateSeat(this.rat)) || this.rat.isInCage() || this.rat.getTarget() != null) {
                return false;
            }
            if (RatDaySchedule.shouldSleep(this.rat.level())) {
                return false;
            }
            // Eating from the rat's own reserve comes first; if that satisfies it and the reserve
            // needs no refill, no trip is made.
            if (this.rat.consumeCheeseFromReserve("личный запас") && !this.rat.needsCheeseNow() && !this.rat.shouldRefillCheeseReserve()) {
                return false;
            }
            // Reached either when the reserve gave nothing or when the rat still has a need after
            // eating from it.
            if (!this.rat.needsCheeseNow() && !this.rat.shouldRefillCheeseReserve()) {
                return false;
            }
            this.targetBlock = this.findTargetBlock();
            if (this.targetBlock == null) {
                // Failing to find any target sets a longer cooldown of 240 to 399 ticks, so
                // fruitless searches repeat less often than successful ones.
                this.nextStartTick = this.reducedTickDelay(240 + this.rat.getRandom().nextInt(160));
                // Overwrites any per-candidate failure written by canReach with a summary that
                // names the configured radius.
                this.rat.setLastPathFailure("не найден путь к источнику сыра в радиусе " + RatConfig.pathfindFeederDistance);
                return false;
            }
            this.rat.clearLastPathFailure();
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось запустить поиск сыра крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    @Override
    public boolean canContinueToUse() {
        try {
            // Ends the goal as soon as the rat is satisfied by other means, can no longer move
            // (outside a Create seat), or the target was cleared.
            return this.targetBlock != null && (this.rat.canMove() || CreateCompat.isMountedOnCreateSeat(this.rat)) && (this.rat.needsCheeseNow() || this.rat.shouldRefillCheeseReserve());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось продолжить поиск сыра крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    @Override
    public void stop() {
        try {
            this.targetBlock = null;
            // Stopping navigation keeps the rat from walking on to a block it no longer cares
            // about.
            this.rat.getNavigation().stop();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось остановить поиск сыра крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    @Override
    public void tick() {
        try {
            if (this.targetBlock == null) {
                return;
            }
            // Riding blocks movement, so the rat leaves the seat and stops sitting before being
            // steered toward the target.
            if (CreateCompat.isMountedOnCreateSeat(this.rat)) {
                this.rat.stopRiding();
                this.rat.setOrderedToSit(false);
                RatsMod.LOGGER.debug("????? {} ?????? ? Create-???????, ????? ????? ?? ???? {}", this.rat.getUUID(), this.targetBlock);
            }
            Vec3 target = Vec3.atCenterOf(this.targetBlock);
            // Re-issued every tick toward the block centre at speed factor 1.25.
            this.rat.moveSmoothlyTo(target.x(), target.y(), target.z(), 1.25);
            // The squared distance to the block centre is compared against the rat's harvest
            // distance; only inside that range does collection happen.
            if (this.rat.distanceToSqr(target) <= this.rat.getRatHarvestDistance(0.0)) {
                if (!this.collectCheeseFromTarget()) {
                    RatsMod.LOGGER.warn("Крыса {} дошла до источника сыра {}, но не смогла получить сыр", this.rat.getUUID(), this.targetBlock);
                }
                // stop() runs whether or not collection worked, clearing targetBlock so
                // canContinueToUse fails and the next attempt waits for the cooldown.
                this.stop();
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выполнить поиск сыра крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private BlockPos findTargetBlock() {
        try {
            // A reachable feeder always wins over raiding, even when a container is closer.
            BlockPos feeder = this.findFeederTarget();
            if (feeder != null) {
                return feeder;
            }
            // Raiding needs all three: an immediate need (a wish to refill is not enough), zero
            // cheese eaten today, and permission from EventHooks.canEntityGrief.
            if (!this.rat.needsCheeseNow() || this.rat.getCheeseEatenToday() > 0 || !EventHooks.canEntityGrief(this.rat.level(), this.rat)) {
                return null;
            }
            return this.findRaidTarget();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти источник сыра для крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private BlockPos findFeederTarget() {
        try {
            BlockPos center = this.rat.getSearchCenter();
            int radius = RatConfig.pathfindFeederDistance;
            List<CheeseSearchCandidate> candidates = new ArrayList<>();
            for (BlockEntity entity : this.collectNearbyBlockEntities(center, radius)) {
                BlockPos pos = entity.getBlockPos();
                // The chunk scan covers a square; this strict spherical filter trims it. With
                // radius 16, a block 16.5 blocks away is kept and one 17 blocks away is dropped.
                if (pos.closerThan(center, radius + 1.0) && entity instanceof RatCheeseFeederBlockEntity feeder && this.isValidFeeder(feeder)) {
                    // Distance is measured from the rat itself, not from the search centre, so
                    // sorting favours what is nearest to the rat.
                    candidates.add(new CheeseSearchCandidate(pos, this.rat.distanceToSqr(Vec3.atCenterOf(pos))));
                }
            }
            return this.firstReachableCandidate(candidates);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти кормушку с сыром для крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private BlockPos findRaidTarget() {
        try {
            BlockPos center = this.rat.getSearchCenter();
            int radius = RatConfig.pathfindFeederDistance;
            List<CheeseSearchCandidate> candidates = new ArrayList<>();
            for (BlockEntity entity : this.collectNearbyBlockEntities(center, radius)) {
                BlockPos pos = entity.getBlockPos();
                // Same spherical filter as feeders, with container checks in place of the feeder
                // check.
                if (pos.closerThan(center, radius + 1.0) && this.isValidRaidContainer(entity)) {
                    candidates.add(new CheeseSearchCandidate(pos, this.rat.distanceToSqr(Vec3.atCenterOf(pos))));
                }
            }
            return this.firstReachableCandidate(candidates);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось найти контейнер с сыром для крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private BlockPos firstReachableCandidate(List<CheeseSearchCandidate> candidates) {
        try {
            // Sorting by squared distance puts the closest candidates first, so the path budget is
            // spent on them.
            candidates.sort(Comparator.comparingDouble(CheeseSearchCandidate::distance));
            int checkedPaths = 0;
            for (CheeseSearchCandidate candidate : candidates) {
                // The post-increment makes the seventeenth candidate return null without a path
                // check, even if it or a later one could be reached.
                if (checkedPaths++ >= MAX_PATH_CHECKS_PER_SEARCH) {
                    return null;
                }
                if (this.canReach(candidate.pos())) {
                    return candidate.pos();
                }
            }
            return null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выбрать достижимый источник сыра для крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Gathers every block entity in the loaded chunks that overlap the square from centre minus
     * radius to centre plus radius on X and Z; height is not filtered here.
     */
    private Iterable<BlockEntity> collectNearbyBlockEntities(BlockPos center, int radius) {
        try {
            List<BlockEntity> entities = new ArrayList<>();
            // Subtraction binds before the shift, so this is (x - radius) >> 4. With x = 100 and
            // radius 16, chunks 5 through 7 are scanned; the arithmetic shift floors negatives, so
            // x = -5 maps to chunk -1.
            int minChunkX = center.getX() - radius >> 4;
            int maxChunkX = center.getX() + radius >> 4;
            int minChunkZ = center.getZ() - radius >> 4;
            int maxChunkZ = center.getZ() + radius >> 4;
            for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
                for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                    // Checking hasChunk first means only already loaded chunks are read and none
                    // are loaded by the search.
                    if (this.rat.level().hasChunk(chunkX, chunkZ)) {
                        LevelChunk chunk = this.rat.level().getChunk(chunkX, chunkZ);
                        entities.addAll(chunk.getBlockEntities().values());
                    }
                }
            }
            return entities;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось собрать block entity вокруг {} для крысы {}", center, this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean canReach(BlockPos pos) {
        try {
            // Accuracy 1 lets the path end within one block of the target, since the rat cannot
            // stand inside the feeder or container itself.
            Path path = this.rat.getNavigation().createPath(pos, 1);
            boolean reachable = path != null && path.getNodeCount() > 0;
            if (!reachable) {
                // Each unreachable candidate overwrites the recorded failure, so the last one
                // checked is what remains.
                this.rat.setLastPathFailure("нет пути к сыру " + pos);
            }
            return reachable;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить путь крысы {} к сыру {}", this.rat.getUUID(), pos, exception);
            throw exception;
        }
    }

    /**
     * Looks the block entity up through the given reader after the protection check, then applies
     * the same feeder rules as the overload below.
     */
    private boolean isValidFeeder(LevelReader reader, BlockPos pos) {
        try {
            if (RatUtils.isBlockProtected(this.rat.level(), pos, this.rat)) {
                return false;
            }
            BlockEntity entity = reader.getBlockEntity(pos);
            return entity instanceof RatCheeseFeederBlockEntity feeder && this.isValidFeeder(feeder);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить кормушку {} для крысы {}", pos, this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean isValidFeeder(RatCheeseFeederBlockEntity feeder) {
        try {
            // A feeder counts only if the rat is allowed at that position and the feeder reports
            // cheese.
            return !RatUtils.isBlockProtected(this.rat.level(), feeder.getBlockPos(), this.rat) && feeder.hasCheese();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить найденную кормушку {} для крысы {}", feeder.getBlockPos(), this.rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Unlike the scan-time overload, this one also requires the block to be an EntityBlock before
     * it fetches the block entity.
     */
    private boolean isValidRaidContainer(LevelReader reader, BlockPos pos) {
        try {
            // Blocks tagged as unraidable are rejected before anything is read from them.
            if (reader.getBlockState(pos).is(RatsBlockTags.UNRAIDABLE_CONTAINERS)) {
                return false;
            }
            if (!(reader.getBlockState(pos).getBlock() instanceof EntityBlock)) {
                return false;
            }
            if (RatUtils.isBlockProtected(this.rat.level(), pos, this.rat)) {
                return false;
            }
            BlockEntity entity = reader.getBlockEntity(pos);
            if (entity instanceof RandomizableContainerBlockEntity container && container.saveWithFullMetadata(this.rat.level().registryAccess()).contains("LootTable")) {
                return false;
            }
            return entity instanceof Container inventory && containerHasCheese(inventory);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить контейнер {} для голодной крысы {}", pos, this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean isValidRaidContainer(BlockEntity entity) {
        try {
            BlockPos pos = entity.getBlockPos();
            // Uses the level's block state because the scan hands over block entities only.
            if (this.rat.level().getBlockState(pos).is(RatsBlockTags.UNRAIDABLE_CONTAINERS)) {
                return false;
            }
            if (RatUtils.isBlockProtected(this.rat.level(), pos, this.rat)) {
                return false;
            }
            // containers that still carry an ungenerated loot table are left alone
            if (entity instanceof RandomizableContainerBlockEntity container && container.saveWithFullMetadata(this.rat.level().registryAccess()).contains("LootTable")) {
                return false;
            }
            // Any Container qualifies once it holds at least one item accepted as reserve cheese.
            return entity instanceof Container inventory && containerHasCheese(inventory);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить найденный контейнер {} для голодной крысы {}", entity.getBlockPos(), this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean containerHasCheese(Container inventory) {
        try {
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                // Stops at the first matching slot; an empty container or one of size zero yields
                // false.
                if (TamedRat.isCheeseReserveItem(inventory.getItem(slot))) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить сыр в контейнере для крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean collectCheeseFromTarget() {
        try {
            if (this.targetBlock == null) {
                return false;
            }
            // The block is read again on arrival, since it may have been broken or replaced while
            // the rat walked.
            BlockEntity entity = this.rat.level().getBlockEntity(this.targetBlock);
            if (entity instanceof RatCheeseFeederBlockEntity feeder) {
                return this.collectFromFeeder(feeder);
            }
            if (!(entity instanceof Container inventory)) {
                return false;
            }
            return this.eatFromContainer(inventory);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить сыр крысы {} из цели {}", this.rat.getUUID(), this.targetBlock, exception);
            throw exception;
        }
    }

    private boolean collectFromFeeder(RatCheeseFeederBlockEntity feeder) {
        try {
            boolean changed = false;
            // Eating takes priority: one cheese is taken for an immediate need before anything
            // goes into the reserve.
            if (this.rat.needsCheeseNow()) {
                ItemStack cheese = feeder.takeCheeseForRat(1);
                if (!cheese.isEmpty()) {
                    boolean eaten = this.rat.eatCheeseFromStack(cheese, "кормушка");
                    if (!eaten) {
                        // The cheese goes back into the feeder before the exception, so a rat that
                        // refused it does not destroy it.
                        feeder.addCheeseFrom(cheese);
                        throw new IllegalStateException("Крыса получила сыр из кормушки, но не съела его");
                    }
                    changed = true;
                }
            }
            // Fills the reserve in rounds until it is full or the feeder is empty; each round asks
            // for up to the reserve's full capacity.
            while (this.rat.hasCheeseReserveSpace() && feeder.hasCheese()) {
                ItemStack cheese = feeder.takeCheeseForRat(this.rat.getMaxCheeseReserve());
                if (cheese.isEmpty()) {
                    return changed;
                }
                int inserted = this.rat.addCheeseToReserve(cheese);
                // Whatever the reserve did not accept is returned to the feeder, so nothing taken
                // is lost.
                if (!cheese.isEmpty()) {
                    feeder.addCheeseFrom(cheese);
                }
                // Guards against an endless loop when the reserve reports space but takes nothing.
                if (inserted <= 0) {
                    return changed;
                }
                changed = true;
            }
            return changed;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить сыр крысе {} из кормушки {}", this.rat.getUUID(), feeder.getBlockPos(), exception);
            throw exception;
        }
    }

    private boolean eatFromContainer(Container inventory) {
        try {
            if (this.targetBlock != null) {
                // Plays the chest close animation and sound at the target before the slots are
                // scanned.
                this.toggleChest(inventory, false);
            }
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                // Only the first slot the rat actually eats from is touched, and the rat eats from
                // it once.
                if (TamedRat.isCheeseReserveItem(stack) && this.rat.eatCheeseFromStack(stack, "голодный грабёж")) {
                    // An emptied stack is replaced with ItemStack.EMPTY; otherwise setChanged
                    // marks the container so the smaller stack is saved.
                    if (stack.isEmpty()) {
                        inventory.setItem(slot, ItemStack.EMPTY);
                    } else {
                        inventory.setChanged();
                    }
                    return true;
                }
            }
            return false;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось украсть сыр для крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    private void toggleChest(Container inventory, boolean open) {
        try {
            // Only chest block entities have this animation; other containers are left silent.
            if (this.targetBlock == null || !(inventory instanceof ChestBlockEntity chest)) {
                return;
            }
            // Block event 1 on a chest carries the viewer count, so 0 shows it closed and 1 open;
            // the matching sound plays for all nearby players.
            this.rat.level().blockEvent(this.targetBlock, chest.getBlockState().getBlock(), 1, open ? 1 : 0);
            this.rat.level().playSound(null, this.targetBlock, open ? SoundEvents.CHEST_OPEN : SoundEvents.CHEST_CLOSE, SoundSource.BLOCKS);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось переключить сундук при поиске сыра крысы {}", this.rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Pairs a candidate position with its squared distance from the rat, which is used only for
     * sorting.
     */
    private record CheeseSearchCandidate(BlockPos pos, double distance) {
    }
}
