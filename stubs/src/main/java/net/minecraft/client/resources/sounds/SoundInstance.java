// Stand-in for Minecraft's SoundInstance: one sound playing, where and how loud.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent getSound();

    double getX();

    double getZ();

    enum Attenuation {
        NONE,
        LINEAR
    }
}
