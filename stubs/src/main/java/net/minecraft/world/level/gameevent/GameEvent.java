// Stand-in for Minecraft's GameEvent: what vibration listeners hear; the stand-in has no listeners.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class GameEvent {
    public static final Holder.Reference<GameEvent> ENTITY_INTERACT = Registry.registerForHolder(BuiltInRegistries.GAME_EVENT, ResourceLocation.withDefaultNamespace("entity_interact"), new GameEvent());
}
