/*
 * Plays a disc track that follows a tamed rat around and stops itself once the rat can no longer
 * play that disc. The constructor fixes the track from the disc item, and the sound manager then
 * calls tick each tick. Each tick either stops the sound or moves it to the rat's current
 * position.
 */
package com.github.alexthe666.rats.client.util;

import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.registry.RatsSoundRegistry;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatUpgradeUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;

public class RatRecordSoundInstance extends AbstractTickableSoundInstance {
    private final TamedRat rat;
    private final Item record;

    public RatRecordSoundInstance(TamedRat rat, Item record) {
        // The track is chosen once, here. Only the Mice on Venus disc maps to its own sound; any
        // other item passed in plays the Living Mice track.
        super(record == RatsItemRegistry.MUSIC_DISC_MICE_ON_VENUS.get() ? RatsSoundRegistry.MICE_ON_VENUS.get() : RatsSoundRegistry.LIVING_MICE.get(), SoundSource.RECORDS, RandomSource.create());
        // Linear attenuation makes the volume fall off with distance from the rat. Because looping
        // is off, the track plays through once and then ends.
        this.attenuation = SoundInstance.Attenuation.LINEAR;
        this.looping = false;
        this.rat = rat;
        this.record = record;
    }

    @Override
    public void tick() {
        // The sound stops if the rat has been removed, has lost the DJ upgrade, or no longer holds
        // this exact disc in its main hand.
        if (this.rat.isRemoved() || !RatUpgradeUtils.hasUpgrade(this.rat, RatsItemRegistry.RAT_UPGRADE_DJ.get()) || !this.rat.getMainHandItem().is(this.record)) {
            Minecraft.getInstance().getSoundManager().stop(this);
        } else {
            this.x = this.rat.getX();
            this.y = this.rat.getY();
            this.z = this.rat.getZ();
            // Volume is set again on every tick rather than only once in the constructor.
            this.volume = 5.0F;
        }
    }

}
