/*
 * Registers the record sounds, each with an id made from the mod id and the given name.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsSoundRegistry {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, RatsMod.MODID);

    // The records a DJ rat plays.
    public static final DeferredHolder<SoundEvent, SoundEvent> MICE_ON_VENUS = record("mice_on_venus");
    public static final DeferredHolder<SoundEvent, SoundEvent> LIVING_MICE = record("living_mice");

    private RatsSoundRegistry() {
    }

    private static DeferredHolder<SoundEvent, SoundEvent> record(String name) {
        // A variable-range event has no fixed hearing distance; how far it carries follows the
        // volume it is played at. The id must match an entry in the mod's sound definitions for
        // any audio to play.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, name)));
    }
}
