// Stand-in for NeoForge's EntityCapability: looks up what an entity offers, by its type.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;

public final class EntityCapability<T, C> {
    private final Map<EntityType<?>, ICapabilityProvider<Entity, C, T>> providers = new HashMap<>();

    private EntityCapability() {
    }

    /**
     * Name and types are ignored, and each call makes a new capability; NeoForge reuses one
     * already made with them.
     */
    public static <T> EntityCapability<T, Void> createVoid(ResourceLocation name, Class<T> type) {
        return new EntityCapability<>();
    }

    public static <T, C> EntityCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) {
        return new EntityCapability<>();
    }

    @SuppressWarnings("unchecked")
    <E extends Entity> void register(EntityType<E> type, ICapabilityProvider<? super E, C, T> provider) {
        providers.put(type, (ICapabilityProvider<Entity, C, T>) provider);
    }

    @Nullable
    public T getCapability(Entity entity, @Nullable C context) {
        ICapabilityProvider<Entity, C, T> provider = providers.get(entity.getType());
        return provider == null ? null : provider.getCapability(entity, context);
    }
}
