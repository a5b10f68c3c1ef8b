// Stand-in for Minecraft's CarverConfiguration: the chance that a carver runs in a chunk.
package net.minecraft.world.level.levelgen.carver;

public class CarverConfiguration {
    public final float probability;

    public CarverConfiguration(float probability) {
        this.probability = probability;
    }
}
