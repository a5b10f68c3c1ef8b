/*
 * Boots the mod through Host.boot. It then checks that the rat cave carver is in the built-in
 * carver registry under rats:rat_cave with the expected class, and that both mod-loaded flags are
 * set.
 */
package com.github.alexthe666.rats;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
        // assertSame checks identity: the registry object and the lookup by rats:rat_cave must
        // return one and the same object.
        assertSame(RatsWorldRegistry.RAT_CAVE.get(), BuiltInRegistries.CARVER.get(ResourceLocation.fromNamespaceAndPath("rats", "rat_cave")));
        assertSame(RatsCaveCarver.class, RatsWorldRegistry.RAT_CAVE.get().getClass());
        // Both mods' stand-ins are on the classpath.
        assertTrue(RatsMod.CREATE_LOADED);
        assertTrue(RatsMod.FARMERS_DELIGHT_LOADED);
    }
}
