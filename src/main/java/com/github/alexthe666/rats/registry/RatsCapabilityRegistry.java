/*
 * Registers NeoForge capability providers: a selected-rat capability for players, plus item, fluid
 * and energy handlers on the tamed rat entity and several block entities. registerCapabilities is
 * driven by the RegisterCapabilitiesEvent, and each provider lambda simply forwards to a getter on
 * the queried entity or block entity. The player capability is built lazily by
 * getSelectedRatCapability and cached, so every lookup for one player returns the same instance.
 * Any registration or lookup failure is logged and then rethrown.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.capability.SelectedRat;
import com.github.alexthe666.rats.server.capability.SelectedRatCapability;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.EntityCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public class RatsCapabilityRegistry {

   /**
    * Created with createVoid, so lookups carry no context object and providers receive none to
    * use.
    */
   public static final EntityCapability<SelectedRat, Void> SELECTED_RAT =
      EntityCapability.createVoid(SelectedRat.ID, SelectedRat.class);

   // One capability instance per player, held weakly so it is dropped together with the player.
   private static final Map<Player, SelectedRatCapability> SELECTED_RAT_BY_PLAYER =
      Collections.synchronizedMap(new WeakHashMap<>());

   public static void registerCapabilities(RegisterCapabilitiesEvent event) {
      try {
         // The context is ignored and the cached per-player instance is returned, so state stored
         // on it survives between queries.
         event.registerEntity(
            SELECTED_RAT,
            EntityType.PLAYER,
            (player, context) -> getSelectedRatCapability(player)
         );
         // The plain and automation entity capabilities both return the same handler, so automated
         // access sees exactly the rat's own inventory with no side filtering.
         event.registerEntity(
            Capabilities.ItemHandler.ENTITY,
            RatsEntityRegistry.TAMED_RAT.get(),
            (rat, context) -> rat.getItemHandler()
         );
         event.registerEntity(
            Capabilities.ItemHandler.ENTITY_AUTOMATION,
            RatsEntityRegistry.TAMED_RAT.get(),
            (rat, side) -> rat.getItemHandler()
         );
         // The side is forwarded for item handlers, letting each block entity expose different
         // slots per face; the fluid handler below ignores it.
         event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            RatsBlockEntityRegistry.AUTO_CURDLER.get(),
            (blockEntity, side) -> blockEntity.getItemHandler(side)
         );
         event.registerBlockEntity(
            Capabilities.FluidHandler.BLOCK,
            RatsBlockEntityRegistry.AUTO_CURDLER.get(),
            (blockEntity, side) -> blockEntity.getFluidHandler()
         );
         event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            RatsBlockEntityRegistry.RAT_CHEESE_FEEDER.get(),
            (blockEntity, side) -> blockEntity.getItemHandler(side)
         );
         event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            RatsBlockEntityRegistry.UPGRADE_COMBINER.get(),
            (blockEntity, side) -> blockEntity.getItemHandler(side)
         );
         event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            RatsBlockEntityRegistry.RAT_QUARRY.get(),
            (blockEntity, side) -> blockEntity.getItemHandler(side)
         );
         event.registerBlockEntity(
            Capabilities.ItemHandler.BLOCK,
            RatsBlockEntityRegistry.RAT_CRAFTING_TABLE.get(),
            (blockEntity, side) -> blockEntity.getItemHandler(side)
         );
         event.registerBlockEntity(
            Capabilities.EnergyStorage.BLOCK,
            RatsBlockEntityRegistry.RAT_CAGE_WHEEL.get(),
            (blockEntity, side) -> blockEntity.getEnergyStorage()
         );
      } catch (RuntimeException exception) {
         // Rethrowing keeps the failure visible to the event bus; providers registered before the
         // exception stay registered.
         RatsMod.LOGGER.error("Не удалось зарегистрировать capability Rats для NeoForge 1.21.1", exception);
         throw exception;
      }
   }

   public static SelectedRatCapability getSelectedRatCapability(Player player) {
      try {
         // computeIfAbsent runs under the synchronized map's lock, so concurrent calls for one
         // player cannot create two instances; setPlayer links the new capability back to its
         // owner before it is published.
         return SELECTED_RAT_BY_PLAYER.computeIfAbsent(player, key -> {
            SelectedRatCapability capability = new SelectedRatCapability();
            capability.setPlayer(key);
            return capability;
         });
      } catch (RuntimeException exception) {
         RatsMod.LOGGER.error("Не удалось получить capability выбранной крысы для игрока {}", player.getGameProfile().getName(), exception);
         throw exception;
      }
   }
}
