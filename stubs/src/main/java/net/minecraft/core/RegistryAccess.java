// Stand-in for Minecraft's RegistryAccess: the registries a level or a save can reach.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
        @Override
        public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            throw new IllegalStateException("Missing registry: " + key);
        }
    };

    <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key);

    @Override
    default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return registryOrThrow(key);
    }

    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <T> Registry<T> registryOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<?> registry = registries.get(key.location());
                if (registry == null) {
                    throw new IllegalStateException("Missing registry: " + key);
                }
                return (Registry<T>) registry;
            }
        };
    }
}
