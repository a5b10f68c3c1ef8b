/*
 * Checks the rats' world pieces: protected tree positions live in one saved-data object per level
 * that must survive a save and a reload. The cave carver must be registered with an empty,
 * unmodifiable liquid set. The pirat tree grower must equal the jungle grower.
 */
package com.github.alexthe666.rats.server.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsWorldRegistry;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.grower.TreeGrower;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatsWorldTest {
    @Test
    void protectedBlocksAreSharedPerLevelAndSurviveSaveAndLoad() {
        Host.boot();
        // Both levels built on this map share it, so the second level can load what the first one
        // saved.
        Map<String, CompoundTag> files = new HashMap<>();
        ServerLevel level = new ServerLevel(Level.OVERWORLD, files);
        RatProtectedTreeBlocksData data = RatProtectedTreeBlocksData.get(level);
        // Repeat calls must return the same instance, so every caller's protections land in one
        // object.
        assertSame(data, RatProtectedTreeBlocksData.get(level));
        BlockPos kept = new BlockPos(-5, 70, 12);
        BlockPos dropped = new BlockPos(3, -40, 8);
        data.protect(kept);
        data.protect(dropped);
        // Protecting and then unprotecting a position must leave no trace, now or after reload.
        data.unprotect(dropped);
        assertTrue(data.isProtected(kept));
        assertFalse(data.isProtected(dropped));
        // Writes the data into the map; without it the fresh level below would find nothing to
        // load.
        level.getDataStorage().save();

        RatProtectedTreeBlocksData loaded = RatProtectedTreeBlocksData.get(new ServerLevel(Level.OVERWORLD, files));
        assertTrue(loaded.isProtected(kept));
        assertFalse(loaded.isProtected(dropped));
        // A client level gets no saved data, so get must return null there.
        assertNull(RatProtectedTreeBlocksData.get(new ClientLevel()));
    }

    @Test
    void caveCarverIsRegisteredWithNoLiquids() throws ReflectiveOperationException {
        Host.boot();
        // The liquid set sits in a private field of WorldCarver, so it is read by reflection.
        Field liquids = WorldCarver.class.getDeclaredField("liquids");
        liquids.setAccessible(true);
        Set<?> set = (Set<?>) liquids.get(RatsWorldRegistry.RAT_CAVE.get());
        assertTrue(set.isEmpty());
        // Adding must throw, which proves the set is immutable as well as empty.
        assertThrows(UnsupportedOperationException.class, () -> ((Set<Object>) set).add(Fluids.WATER));
    }

    @Test
    void piratTreesGrowLikeJungleTrees() {
        // GROWER is compared by equals with vanilla's jungle grower.
        assertEquals(TreeGrower.JUNGLE, PiratTreeGrower.GROWER);
    }
}
