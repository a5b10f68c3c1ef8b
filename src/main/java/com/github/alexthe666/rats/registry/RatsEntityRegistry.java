/*
 * Registers the tamed rat entity type and supplies its attributes. registerAttributes must be
 * hooked to the attribute creation event, which fires after the type has been registered, so
 * TAMED_RAT.get() is bound by then.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsEntityRegistry {
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, RatsMod.MODID);

    public static final DeferredHolder<EntityType<?>, EntityType<TamedRat>> TAMED_RAT = ENTITIES.register("tamed_rat",
            () -> EntityType.Builder.of(TamedRat::new, MobCategory.CREATURE).sized(0.49F, 0.49F).build("tamed_rat"));

    private RatsEntityRegistry() {
    }

    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(TAMED_RAT.get(), TamedRat.createAttributes().build());
    }
}
