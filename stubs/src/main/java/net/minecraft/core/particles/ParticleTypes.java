// Stand-in for Minecraft's ParticleTypes: the particles the mod shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions ENCHANT = new ParticleOptions() {
    };
    public static final ParticleOptions SMOKE = new ParticleOptions() {
    };

    private ParticleTypes() {
    }
}
