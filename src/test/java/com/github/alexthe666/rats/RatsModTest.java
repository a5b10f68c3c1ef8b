package com.github.alexthe666.rats;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.github.alexthe666.rats.registry.RatsWorldRegistry;
import com.github.alexthe666.rats.server.world.RatsCaveCarver;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatsModTest {
    @Test
    void bootConstructsTheModAndFillsItsRegistries() {
        Host.boot();
        assertSame(RatsWorldRegistry.RAT_CAVE.get(), BuiltInRegistries.CARVER.get(ResourceLocation.fromNamespaceAndPath("rats", "rat_cave")));
        assertSame(RatsCaveCarver.class, RatsWorldRegistry.RAT_CAVE.get().getClass());
        // No stand-in of either mod is on the classpath yet.
        assertFalse(RatsMod.CREATE_LOADED);
        assertFalse(RatsMod.FARMERS_DELIGHT_LOADED);
    }
}
