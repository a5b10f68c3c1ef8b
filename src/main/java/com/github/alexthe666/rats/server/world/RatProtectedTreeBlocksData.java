/*
 * Keeps a per-level persistent set of protected block positions, each packed into a long. Callers
 * obtain the instance through get, which returns null on non-server levels and otherwise loads or
 * creates the data in the level's storage. protect and unprotect change the set and mark it dirty,
 * so save later writes it as one long array that load reads back. Every method logs a runtime
 * failure and rethrows it unchanged.
 */
package com.github.alexthe666.rats.server.world;

import com.github.alexthe666.rats.RatsMod;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class RatProtectedTreeBlocksData extends SavedData {

    private static final String IDENTIFIER = "rats_protected_tree_blocks";

    /**
     * Positions are stored as BlockPos.asLong values, so membership compares packed coordinates
     * rather than BlockPos objects.
     */
    private final Set<Long> protectedBlocks = new HashSet<>();

    @Nullable
    public static RatProtectedTreeBlocksData get(Level level) {
        try {
            if (!(level instanceof ServerLevel serverLevel)) {
                return null;
            }
            // The factory uses the constructor for a fresh empty set when nothing is stored, and
            // load when data already exists under IDENTIFIER.
            return serverLevel.getDataStorage().computeIfAbsent(
                    new SavedData.Factory<>(RatProtectedTreeBlocksData::new, RatProtectedTreeBlocksData::load, null),
                    IDENTIFIER
            );
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить список защищённых древесных блоков для {}", level.dimension().location(), exception);
            throw exception;
        }
    }

    public static RatProtectedTreeBlocksData load(CompoundTag tag, HolderLookup.Provider provider) {
        try {
            RatProtectedTreeBlocksData data = new RatProtectedTreeBlocksData();
            // A missing key yields an empty array, so absent data loads as an empty set.
            Arrays.stream(tag.getLongArray("ProtectedTreeBlocks"))
                    .forEach(data.protectedBlocks::add);
            return data;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось загрузить список защищённых древесных блоков", exception);
            throw exception;
        }
    }

    public void protect(BlockPos pos) {
        try {
            // Adding an already protected position leaves the set unchanged but still marks the
            // data dirty.
            protectedBlocks.add(pos.asLong());
            setDirty();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось защитить древесный блок {}", pos, exception);
            throw exception;
        }
    }

    public void unprotect(BlockPos pos) {
        try {
            // Dirtiness is set only when removal actually changed the set, avoiding needless saves
            // for unknown positions.
            if (protectedBlocks.remove(pos.asLong())) {
                setDirty();
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось снять защиту с древесного блока {}", pos, exception);
            throw exception;
        }
    }

    public boolean isProtected(BlockPos pos) {
        try {
            return protectedBlocks.contains(pos.asLong());
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить защиту древесного блока {}", pos, exception);
            throw exception;
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        try {
            // HashSet order is unspecified, so the saved array's order varies, which load ignores.
            long[] blocks = protectedBlocks.stream().mapToLong(Long::longValue).toArray();
            tag.putLongArray("ProtectedTreeBlocks", blocks);
            return tag;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось сохранить список защищённых древесных блоков", exception);
            throw exception;
        }
    }
}
