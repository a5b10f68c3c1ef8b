/*
 * Keeps at most one tamed rat for a rat-house block. The rat is held either as a saved entity
 * snapshot of a sleeping rat or as a snapshot waiting out a respawn countdown, together with the
 * UUID of the rat the house is bound to. storeRat and beginRespawn turn a live rat into NBT. The
 * server tick, releaseRatToWorld and releaseRatToPlayer rebuild a TamedRat from that NBT and add
 * it to the level. Each mutating method ends in setChangedAndSync, so the chunk is saved and
 * clients receive the same NBT through the update packet.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.registry.RatsEntityRegistry;
import com.github.alexthe666.rats.server.block.RatHouseBlock;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatDaySchedule;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class RatHouseBlockEntity extends BlockEntity {

    /**
     * Rat this house accepts; null means any rat may bind or enter. It survives a rat leaving
     * through tick or releaseRatToPlayer, and only releaseRatToWorld and clearBinding reset it to
     * null.
     */
    @Nullable
    private UUID boundRatUuid;
    /**
     * Full entity NBT of a rat resting inside; non-null means the single slot is taken.
     */
    @Nullable
    private CompoundTag storedRatTag;
    /**
     * Snapshot of a rat waiting to respawn; tick spawns it once pendingRespawnTicks has run down
     * to zero.
     */
    @Nullable
    private CompoundTag pendingRespawnTag;
    /**
     * Remaining countdown, meaningful only while pendingRespawnTag is non-null.
     */
    private int pendingRespawnTicks;

    public RatHouseBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RAT_HOUSE.get(), pos, state);
    }

    /**
     * Server side only. A pending respawn takes priority over a sleeping rat, so both are never
     * released in the same tick.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, RatHouseBlockEntity house) {
        try {
            if (level.isClientSide()) {
                return;
            }
            if (house.pendingRespawnTag != null) {
                // Each tick decrements and syncs, then returns. With a countdown of 3, ticks one
                // to three count 3→2→1→0 and the fourth tick releases the rat.
                if (house.pendingRespawnTicks > 0) {
                    house.pendingRespawnTicks--;
                    house.setChangedAndSync();
                    return;
                }
                Vec3 entry = RatHouseBlock.getEntryCenter(state, pos);
                house.releasePendingRespawn(entry.x, entry.y, entry.z);
                return;
            }
            // A sleeping rat leaves as soon as RatDaySchedule reports it is no longer sleep time;
            // both branches spawn at the entry centre given by RatHouseBlock.
            if (house.storedRatTag != null && !RatDaySchedule.shouldSleep(level)) {
                Vec3 entry = RatHouseBlock.getEntryCenter(state, pos);
                house.releaseSleepingRatToWorld(entry.x, entry.y, entry.z);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось обновить домик {}", pos, exception);
            throw exception;
        }
    }

    public boolean hasStoredRat() {
        return this.storedRatTag != null;
    }

    /**
     * Capacity is one, so the count is only ever 0 or 1; a pending respawn is not counted.
     */
    public int getStoredRatCount() {
        try {
            return this.storedRatTag == null ? 0 : 1;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить число крыс в домике {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    public boolean hasPendingRespawn() {
        try {
            return this.pendingRespawnTag != null;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить ожидающий респавн домика {}", this.worldPosition, exception);
            throw exception;
        }
    }

    public int getPendingRespawnTicks() {
        try {
            return this.pendingRespawnTicks;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить таймер респавна домика {}", this.worldPosition, exception);
            throw exception;
        }
    }

    /**
     * Reads only the sleeping-rat snapshot. Lookup order is the StoredRatName written when
     * storing, then the entity's CustomName, then the bound UUID as text, else an empty string.
     */
    public String getStoredRatName() {
        try {
            if (this.storedRatTag == null) {
                return "";
            }
            String storedName = this.storedRatTag.getString("StoredRatName");
            if (!storedName.isBlank()) {
                return storedName;
            }
            if (this.storedRatTag.contains("CustomName", Tag.TAG_STRING)) {
                return this.storedRatTag.getString("CustomName");
            }
            return this.boundRatUuid == null ? "" : this.boundRatUuid.toString();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить имя крысы в домике {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * An unbound house accepts any rat; a bound one only the rat with the matching UUID.
     */
    public boolean canAcceptRat(TamedRat rat) {
        try {
            return this.boundRatUuid == null || this.boundRatUuid.equals(rat.getUUID());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить привязку домика {} для крысы {}", this.worldPosition, rat.getUUID(), exception);
            throw exception;
        }
    }

    /**
     * Does not check whether a rat is stored, only the binding. Rebinding the same rat succeeds
     * again, while a different rat is refused with an action-bar message.
     */
    public boolean bindRat(TamedRat rat, Player player) {
        try {
            if (this.boundRatUuid != null && !this.boundRatUuid.equals(rat.getUUID())) {
                player.displayClientMessage(Component.translatable("block.rats.rat_house.occupied"), true);
                RatsMod.LOGGER.warn("Игрок {} пытался привязать крысу {} к занятому домику {} (занят {})",
                        player.getGameProfile().getName(), rat.getUUID(), this.worldPosition, this.boundRatUuid);
                return false;
            }
            this.boundRatUuid = rat.getUUID();
            // The dimension is recorded with the position so the rat's link to the house stays
            // valid across dimensions.
            rat.setBoundHousePos(GlobalPos.of(player.level().dimension(), this.worldPosition));
            this.setChangedAndSync();
            player.displayClientMessage(Component.translatable("block.rats.rat_house.bind", rat.getName()), true);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось привязать крысу {} к домику {}: {}", rat.getUUID(), this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Refuses when the slot is full or the house is bound to another rat. On success the house
     * becomes bound to this rat even if it was unbound before.
     */
    public boolean storeRat(TamedRat rat) {
        try {
            if (this.storedRatTag != null) {
                RatsMod.LOGGER.warn("Домик {} уже содержит крысу, новая крыса {} не помещена", this.worldPosition, rat.getUUID());
                return false;
            }
            if (!this.canAcceptRat(rat)) {
                RatsMod.LOGGER.warn("Домик {} отказал крысе {}: привязан UUID {}", this.worldPosition, rat.getUUID(), this.boundRatUuid);
                return false;
            }

            CompoundTag tag = new CompoundTag();
            // The snapshot is taken before discard so it holds the rat's live state; the two extra
            // keys feed getStoredRatName and are ignored by load.
            rat.saveWithoutId(tag);
            tag.putUUID("StoredRatUuid", rat.getUUID());
            tag.putString("StoredRatName", rat.getName().getString());

            this.boundRatUuid = rat.getUUID();
            this.storedRatTag = tag;
            // Dismounting and stopping navigation first detaches the rat before it is removed from
            // the world.
            rat.stopRiding();
            rat.getNavigation().stop();
            rat.discard();
            this.setChangedAndSync();

            Level level = this.getLevel();
            if (level != null) {
                // A null player argument makes the sound audible to everyone nearby, including the
                // acting player.
                level.playSound(null, this.worldPosition, SoundEvents.WOOL_PLACE,
                        SoundSource.BLOCKS, 0.7F, 1.1F);
            }
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось поместить крысу {} в домик {}: {}", rat.getUUID(), this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Refuses while either snapshot is held, so a house never has a sleeping rat and a pending
     * respawn at once.
     */
    public boolean beginRespawn(TamedRat rat, int ticks) {
        try {
            if (this.storedRatTag != null || this.pendingRespawnTag != null) {
                RatsMod.LOGGER.warn("Домик {} не принял респавн крысы {}: stored={}, pending={}",
                        this.worldPosition, rat.getUUID(), this.storedRatTag != null, this.pendingRespawnTag != null);
                return false;
            }
            if (!this.canAcceptRat(rat)) {
                RatsMod.LOGGER.warn("Домик {} отказал в респавне крысы {}: привязан UUID {}",
                        this.worldPosition, rat.getUUID(), this.boundRatUuid);
                return false;
            }

            CompoundTag tag = new CompoundTag();
            rat.saveWithoutId(tag);
            tag.putUUID("StoredRatUuid", rat.getUUID());
            tag.putString("StoredRatName", rat.getName().getString());
            // Resets the saved hurt and death timers so the rebuilt rat does not carry over its
            // damaged or dying state.
            tag.putShort("HurtTime", (short) 0);
            tag.putInt("HurtByTimestamp", 0);
            tag.putShort("DeathTime", (short) 0);

            this.boundRatUuid = rat.getUUID();
            this.pendingRespawnTag = tag;
            // A requested 0 or negative delay becomes 1, so the rat still waits one decrement and
            // appears on the following tick.
            this.pendingRespawnTicks = Math.max(1, ticks);
            this.setChangedAndSync();
            RatsMod.LOGGER.info("Домик {} начал респавн крысы {} через {} тиков",
                    this.worldPosition, rat.getUUID(), this.pendingRespawnTicks);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось запустить респавн крысы {} у домика {}", rat.getUUID(), this.worldPosition, exception);
            throw exception;
        }
    }

    /**
     * Fields are cleared only after the entity has been added, so an exception during create or
     * load leaves the snapshot in place.
     */
    private boolean releasePendingRespawn(double x, double y, double z) {
        try {
            Level level = this.getLevel();
            if (!(level instanceof ServerLevel serverLevel) || this.pendingRespawnTag == null) {
                return false;
            }

            TamedRat rat = RatsEntityRegistry.TAMED_RAT.get().create(serverLevel);
            if (rat == null) {
                throw new IllegalStateException("Не удалось создать TamedRat из реестра");
            }
            // Loading from a copy keeps the stored tag unchanged if load alters or rejects it.
            CompoundTag tag = this.pendingRespawnTag.copy();
            rat.load(tag);
            // Always restores full health, whatever health was saved in the snapshot.
            rat.setHealth(rat.getMaxHealth());
            rat.setRespawnCountdown(0);
            rat.setBoundHousePos(GlobalPos.of(serverLevel.dimension(), this.worldPosition));
            rat.setPos(x, y, z);
            serverLevel.addFreshEntity(rat);

            this.boundRatUuid = rat.getUUID();
            this.pendingRespawnTag = null;
            this.pendingRespawnTicks = 0;
            this.setChangedAndSync();
            serverLevel.playSound(null, this.worldPosition, SoundEvents.WOOL_PLACE,
                    SoundSource.BLOCKS, 0.8F, 1.2F);
            RatsMod.LOGGER.info("Крыса {} вернулась у домика {}", rat.getUUID(), this.worldPosition);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выпустить ожидающую респавна крысу из домика {}", this.worldPosition, exception);
            throw exception;
        }
    }

    /**
     * Same rebuild as the respawn path, but it empties the sleeping slot instead of the pending
     * one. The house stays bound to the rat.
     */
    private boolean releaseSleepingRatToWorld(double x, double y, double z) {
        try {
            Level level = this.getLevel();
            if (!(level instanceof ServerLevel serverLevel) || this.storedRatTag == null) {
                return false;
            }

            TamedRat rat = RatsEntityRegistry.TAMED_RAT.get().create(serverLevel);
            if (rat == null) {
                throw new IllegalStateException("Не удалось создать TamedRat из реестра");
            }
            CompoundTag tag = this.storedRatTag.copy();
            rat.load(tag);
            // Health is set to the larger of 1 and max health, so the rat never reappears with
            // zero health.
            rat.setHealth(Math.max(1.0F, rat.getMaxHealth()));
            rat.setRespawnCountdown(0);
            rat.setBoundHousePos(GlobalPos.of(serverLevel.dimension(), this.worldPosition));
            rat.setPos(x, y, z);
            serverLevel.addFreshEntity(rat);

            this.boundRatUuid = rat.getUUID();
            this.storedRatTag = null;
            this.setChangedAndSync();
            serverLevel.playSound(null, this.worldPosition, SoundEvents.WOOL_BREAK,
                    SoundSource.BLOCKS, 0.7F, 1.15F);
            RatsMod.LOGGER.info("Крыса {} проснулась и вышла из домика {}", rat.getUUID(), this.worldPosition);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выпустить проснувшуюся крысу из домика {}", this.worldPosition, exception);
            throw exception;
        }
    }

    /**
     * Releases whichever snapshot exists, preferring the sleeping rat, and then fully unbinds both
     * sides. It throws when the house has no level and returns false on the client or when empty.
     */
    public boolean releaseRatToWorld(double x, double y, double z) {
        try {
            Level level = this.getLevel();
            if (level == null) {
                throw new IllegalStateException("У домика нет уровня");
            }
            if (level.isClientSide() || (this.storedRatTag == null && this.pendingRespawnTag == null)) {
                return false;
            }

            TamedRat rat = RatsEntityRegistry.TAMED_RAT.get().create(level);
            if (rat == null) {
                throw new IllegalStateException("Не удалось создать TamedRat из реестра");
            }
            CompoundTag tag = (this.storedRatTag != null ? this.storedRatTag : this.pendingRespawnTag).copy();
            rat.load(tag);
            rat.setHealth(Math.max(1.0F, rat.getMaxHealth()));
            rat.setRespawnCountdown(0);
            // Clearing the rat's house position matches the house forgetting the rat below, so
            // neither side keeps a link.
            rat.setBoundHousePos(null);
            rat.setPos(x, y, z);
            level.addFreshEntity(rat);

            // All four fields reset together; if both snapshots were somehow present, the pending
            // one is dropped without being spawned.
            this.boundRatUuid = null;
            this.storedRatTag = null;
            this.pendingRespawnTag = null;
            this.pendingRespawnTicks = 0;
            this.setChangedAndSync();
            level.playSound(null, this.worldPosition, SoundEvents.WOOL_BREAK,
                    SoundSource.BLOCKS, 0.8F, 0.9F);
            RatsMod.LOGGER.info("Крыса {} выпущена из разрушенного домика {}", rat.getUUID(), this.worldPosition);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выпустить крысу из разрушенного домика {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Works only on a sleeping rat, not a pending respawn. The rat is spawned at the player and
     * mounted, and it keeps the health saved in its snapshot.
     */
    public boolean releaseRatToPlayer(Player player) {
        try {
            Level level = this.getLevel();
            if (level == null) {
                throw new IllegalStateException("У домика нет уровня");
            }
            if (this.storedRatTag == null) {
                player.displayClientMessage(Component.translatable("block.rats.rat_house.empty"), true);
                return false;
            }
            // Refuses when the player already carries three or more passengers.
            if (player.getPassengers().size() >= 3) {
                player.displayClientMessage(Component.translatable("block.rats.rat_house.shoulder_full"), true);
                return false;
            }

            TamedRat rat = RatsEntityRegistry.TAMED_RAT.get().create(level);
            if (rat == null) {
                throw new IllegalStateException("Не удалось создать TamedRat из реестра");
            }
            CompoundTag tag = this.storedRatTag.copy();
            rat.load(tag);
            rat.setBoundHousePos(GlobalPos.of(level.dimension(), this.worldPosition));
            rat.setPos(player.getX(), player.getY(), player.getZ());
            level.addFreshEntity(rat);
            // Forced riding lets the rat mount even where normal mounting checks would refuse.
            rat.startRiding(player, true);

            // The binding is kept, so the rat can later return to this same house.
            this.boundRatUuid = rat.getUUID();
            this.storedRatTag = null;
            this.pendingRespawnTag = null;
            this.pendingRespawnTicks = 0;
            this.setChangedAndSync();
            level.playSound(null, this.worldPosition, SoundEvents.WOOL_BREAK,
                    SoundSource.BLOCKS, 0.7F, 1.2F);
            player.displayClientMessage(Component.translatable("block.rats.rat_house.withdraw", rat.getName()), true);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось достать крысу из домика {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Refuses while a rat is inside, so a stored rat is never orphaned. A different rat gets a
     * silent false.
     */
    public boolean clearBinding(TamedRat rat, Player player) {
        try {
            if (this.storedRatTag != null) {
                RatsMod.LOGGER.warn("Домик {} не снимает привязку крысы {}: крыса уже внутри", this.worldPosition, rat.getUUID());
                return false;
            }
            if (this.boundRatUuid == null || !this.boundRatUuid.equals(rat.getUUID())) {
                return false;
            }

            this.boundRatUuid = null;
            rat.setBoundHousePos(null);
            this.setChangedAndSync();
            player.displayClientMessage(Component.translatable("block.rats.rat_house.unbind", rat.getName()), true);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось снять привязку крысы {} от домика {}: {}", rat.getUUID(), this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Only logs whether a rat was inside and changes no state.
     */
    public void onRemoved() {
        try {
            RatsMod.LOGGER.debug("Удалён block entity rat_house в {}, storedRat={}", this.worldPosition, this.storedRatTag != null);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка при удалении block entity rat_house в {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Absent fields are omitted from the tag, and copies are written so later changes to the
     * fields cannot alter saved or sent data. The countdown is written only alongside its
     * snapshot.
     */
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            super.saveAdditional(tag, registries);
            if (this.boundRatUuid != null) {
                tag.putUUID("BoundRatUuid", this.boundRatUuid);
            }
            if (this.storedRatTag != null) {
                tag.put("StoredRat", this.storedRatTag.copy());
            }
            if (this.pendingRespawnTag != null) {
                tag.put("PendingRespawnRat", this.pendingRespawnTag.copy());
                tag.putInt("PendingRespawnTicks", this.pendingRespawnTicks);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось сохранить NBT rat_house в {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Every field is overwritten, so a key missing from the tag clears old state; this matters
     * when a client update replaces earlier data.
     */
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        try {
            super.loadAdditional(tag, registries);
            this.boundRatUuid = tag.hasUUID("BoundRatUuid") ? tag.getUUID("BoundRatUuid") : null;
            this.storedRatTag = tag.contains("StoredRat", Tag.TAG_COMPOUND) ? tag.getCompound("StoredRat").copy() : null;
            this.pendingRespawnTag = tag.contains("PendingRespawnRat", Tag.TAG_COMPOUND) ? tag.getCompound("PendingRespawnRat").copy() : null;
            // A missing PendingRespawnTicks reads as 0, so a pending snapshot without a countdown
            // is released on the next tick.
            this.pendingRespawnTicks = tag.getInt("PendingRespawnTicks");
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось загрузить NBT rat_house в {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * create(this) builds the packet from getUpdateTag, so clients receive the full saved state,
     * including any rat NBT.
     */
    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        try {
            return ClientboundBlockEntityDataPacket.create(this);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось создать пакет обновления rat_house в {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        try {
            return this.saveWithoutMetadata(registries);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось собрать updateTag rat_house в {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * setChanged marks the chunk for saving. sendBlockUpdated with identical old and new states
     * only pushes the block entity data to clients, and flag 3 combines neighbour updates with
     * client sending. It runs every countdown tick, so the client sees the remaining time.
     */
    private void setChangedAndSync() {
        try {
            this.setChanged();
            Level level = this.getLevel();
            if (level != null) {
                BlockState state = level.getBlockState(this.worldPosition);
                level.sendBlockUpdated(this.worldPosition, state, state, 3);
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось синхронизировать rat_house в {}: {}", this.worldPosition, exception.getMessage(), exception);
            throw exception;
        }
    }
}
