// Stand-in for Minecraft's CaveCarverConfiguration.
package net.minecraft.world.level.levelgen.carver;

import com.mojang.serialization.Codec;

public class CaveCarverConfiguration extends CarverConfiguration {
    /**
     * The game's codec reads many more fields than the probability.
     */
    public static final Codec<CaveCarverConfiguration> CODEC = Codec.FLOAT.fieldOf("probability")
            .xmap(CaveCarverConfiguration::new, config -> config.probability).codec();

    public CaveCarverConfiguration(float probability) {
        super(probability);
    }
}
