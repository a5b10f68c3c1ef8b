/*
 * Builds a cave carver whose inherited liquids set is emptied after construction.
 */
package com.github.alexthe666.rats.server.world;

import com.mojang.serialization.Codec;

import java.util.Set;

import net.minecraft.world.level.levelgen.carver.CaveCarverConfiguration;
import net.minecraft.world.level.levelgen.carver.CaveWorldCarver;

public class RatsCaveCarver extends CaveWorldCarver {
    public RatsCaveCarver(Codec<CaveCarverConfiguration> codec) {
        super(codec);
        // Replaces the base class's liquids set with an empty one.
        this.liquids = Set.of();
    }
}
