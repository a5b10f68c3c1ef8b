/*
 * Registers a single world carver for rat caves. Configured carvers in data name it by id and are
 * read with the vanilla cave carver's configuration codec, so they take the same fields as
 * ordinary cave carvers.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.world.RatsCaveCarver;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.carver.CaveCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.WorldCarver;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsWorldRegistry {
    public static final DeferredRegister<WorldCarver<?>> CARVERS = DeferredRegister.create(Registries.CARVER, RatsMod.MODID);

    public static final DeferredHolder<WorldCarver<?>, RatsCaveCarver> RAT_CAVE = CARVERS.register("rat_cave", () -> new RatsCaveCarver(CaveCarverConfiguration.CODEC));

    private RatsWorldRegistry() {
    }
}
