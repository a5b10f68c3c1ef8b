// Stand-in for Minecraft's WorldCarver: carves caves into terrain; the stand-in has no terrain generation.
package net.minecraft.world.level.levelgen.carver;

import java.util.Set;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public abstract class WorldCarver<C extends CarverConfiguration> {
    public static final WorldCarver<CaveCarverConfiguration> CAVE = Registry.register(BuiltInRegistries.CARVER, "cave", new CaveWorldCarver(CaveCarverConfiguration.CODEC));

    // Fluids a carve must not open into.
    protected Set<Fluid> liquids = Set.of(Fluids.WATER, Fluids.LAVA);
    private final Codec<C> configuredCodec;

    protected WorldCarver(Codec<C> codec) {
        this.configuredCodec = codec;
    }
}
