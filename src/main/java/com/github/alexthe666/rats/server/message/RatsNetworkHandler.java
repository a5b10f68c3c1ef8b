/*
 * Registers each payload of the mod with NeoForge and sends outgoing packets through one shared
 * Channel. registerPayloads binds each payload type to its codec and handler, either client-bound
 * through playToClient or server-bound through playToServer. The target helpers turn suppliers
 * into plain objects, and Channel.send picks a PacketDistributor method by the runtime type of
 * that object, so each helper's result is read back by one branch of send. Every send path logs
 * the payload id on a runtime failure and rethrows it. ownedRat holds the ownership check shared
 * by server-bound handlers.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.function.Supplier;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.jetbrains.annotations.Nullable;

public final class RatsNetworkHandler {
    public static final Channel CHANNEL = new Channel();

    private RatsNetworkHandler() {
    }

    /**
     * Meant as the listener for RegisterPayloadHandlersEvent, and a payload type not registered
     * here has no codec or handler on either side.
     */
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        try {
            // NeoForge compares this version between client and server, so this is the value that
            // marks a change in any payload's wire format.
            PayloadRegistrar registrar = event.registrar("1");
            // playToClient handlers run when the client receives a packet from the server, and
            // playToServer handlers run when the server receives one from a client.
            registrar.playToClient(ChangeRatlantisStatusPacket.TYPE, ChangeRatlantisStatusPacket.STREAM_CODEC, ChangeRatlantisStatusPacket.Handler::handle);
            registrar.playToServer(ClearRatRecipePacket.TYPE, ClearRatRecipePacket.STREAM_CODEC, ClearRatRecipePacket.Handler::handle);
            registrar.playToServer(CycleRatRecipePacket.TYPE, CycleRatRecipePacket.STREAM_CODEC, CycleRatRecipePacket.Handler::handle);
            registrar.playToServer(DismountRatPacket.TYPE, DismountRatPacket.STREAM_CODEC, DismountRatPacket.Handler::handle);
            registrar.playToClient(ManageRatStaffPacket.TYPE, ManageRatStaffPacket.STREAM_CODEC, ManageRatStaffPacket.Handler::handle);
            registrar.playToClient(OpenRatScreenPacket.TYPE, OpenRatScreenPacket.STREAM_CODEC, OpenRatScreenPacket.Handler::handle);
            registrar.playToServer(RatCommandPacket.TYPE, RatCommandPacket.STREAM_CODEC, RatCommandPacket.Handler::handle);
            registrar.playToServer(RatUpgradeVisibilityPacket.TYPE, RatUpgradeVisibilityPacket.STREAM_CODEC, RatUpgradeVisibilityPacket.Handler::handle);
            registrar.playToServer(SetDancingRatPacket.TYPE, SetDancingRatPacket.STREAM_CODEC, SetDancingRatPacket.Handler::handle);
            registrar.playToServer(SetRatRecipePacket.TYPE, SetRatRecipePacket.STREAM_CODEC, SetRatRecipePacket.Handler::handle);
            registrar.playToServer(SetRatNamePacket.TYPE, SetRatNamePacket.STREAM_CODEC, SetRatNamePacket.Handler::handle);
            registrar.playToServer(SyncArmSwingPacket.TYPE, SyncArmSwingPacket.STREAM_CODEC, SyncArmSwingPacket.Handler::handle);
            registrar.playToClient(SyncPlaguePacket.TYPE, SyncPlaguePacket.STREAM_CODEC, SyncPlaguePacket.Handler::handle);
            registrar.playToServer(SyncRatStaffPacket.TYPE, SyncRatStaffPacket.STREAM_CODEC, SyncRatStaffPacket.Handler::handle);
            registrar.playToServer(SyncRatTagPacket.TYPE, SyncRatTagPacket.STREAM_CODEC, SyncRatTagPacket.Handler::handle);
            registrar.playToClient(SyncThrownBlockPacket.TYPE, SyncThrownBlockPacket.STREAM_CODEC, SyncThrownBlockPacket.Handler::handle);
            registrar.playToClient(UpdateCurdlerFluidPacket.TYPE, UpdateCurdlerFluidPacket.STREAM_CODEC, UpdateCurdlerFluidPacket.Handler::handle);
            registrar.playToServer(UpdateMobFilterPacket.TYPE, UpdateMobFilterPacket.STREAM_CODEC, UpdateMobFilterPacket.Handler::handle);
            registrar.playToClient(UpdateRatFluidPacket.TYPE, UpdateRatFluidPacket.STREAM_CODEC, UpdateRatFluidPacket.Handler::handle);
            registrar.playToClient(UpdateRatMusicPacket.TYPE, UpdateRatMusicPacket.STREAM_CODEC, UpdateRatMusicPacket.Handler::handle);
            registrar.playToClient(UpdateSelectedRatPacket.TYPE, UpdateSelectedRatPacket.STREAM_CODEC, UpdateSelectedRatPacket.Handler::handle);
            // The count in this message is written by hand and must match the registrations above,
            // twenty-one at present.
            RatsMod.LOGGER.info("Сеть Rats: зарегистрирован 21 play-пакет CustomPacketPayload");
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось зарегистрировать сетевые пакеты Rats", exception);
            // Rethrown after logging so the failure still reaches the event bus and does not end
            // here.
            throw exception;
        }
    }

    /**
     * Only logs, because the actual registration happens when the event reaches registerPayloads.
     */
    public static void init() {
        RatsMod.LOGGER.debug("Сеть Rats инициализируется через RegisterPayloadHandlersEvent");
    }

    /**
     * The return type is Object because the marker enum is private, so callers can only pass the
     * result back to send, which then sends to all players.
     */
    public static Object allTarget() {
        return AllPlayersTarget.INSTANCE;
    }

    /**
     * Each helper calls get() at once, so the player, entity or chunk is fixed when the target is
     * built, not when send runs.
     */
    public static ServerPlayer playerTarget(Supplier<ServerPlayer> player) {
        return player.get();
    }

    /**
     * send delivers a bare Entity to the players tracking it, but a ServerPlayer given here
     * matches send's earlier ServerPlayer branch and goes to that player alone.
     */
    public static Entity trackingEntityTarget(Supplier<? extends Entity> entity) {
        return entity.get();
    }

    /**
     * The wrapper lets send tell this case apart from a bare Entity and also reach the entity
     * itself when it is a player.
     */
    public static EntityAndSelfTarget trackingEntityAndSelfTarget(Supplier<? extends Entity> entity) {
        return new EntityAndSelfTarget(entity.get());
    }

    public static LevelChunk trackingChunkTarget(Supplier<LevelChunk> chunk) {
        return chunk.get();
    }

    public static final class Channel {
        /**
         * Entry point on the client side, and the payload must be one registered with
         * playToServer.
         */
        public void sendToServer(CustomPacketPayload packet) {
            try {
                PacketDistributor.sendToServer(packet);
            } catch (RuntimeException exception) {
                RatsMod.LOGGER.error("Не удалось отправить пакет {} на сервер", packet.type().id(), exception);
                throw exception;
            }
        }

        /**
         * The order of the branches matters: ServerPlayer is an Entity, so it is tested before the
         * Entity branch, or else a packet meant for one player would go to the players tracking
         * that player.
         */
        public void send(Object target, CustomPacketPayload packet) {
            try {
                if (target instanceof AllPlayersTarget) {
                    PacketDistributor.sendToAllPlayers(packet);
                    return;
                }
                if (target instanceof ServerPlayer player) {
                    PacketDistributor.sendToPlayer(player, packet);
                    return;
                }
                if (target instanceof EntityAndSelfTarget wrapper) {
                    PacketDistributor.sendToPlayersTrackingEntityAndSelf(wrapper.entity(), packet);
                    return;
                }
                if (target instanceof Entity entity) {
                    PacketDistributor.sendToPlayersTrackingEntity(entity, packet);
                    return;
                }
                // A chunk whose level is not a ServerLevel, such as a client chunk, skips this
                // branch and reaches the throw.
                if (target instanceof LevelChunk chunk && chunk.getLevel() instanceof ServerLevel serverLevel) {
                    PacketDistributor.sendToPlayersTrackingChunk(serverLevel, chunk.getPos(), packet);
                    return;
                }
                // A null target fails every instanceof test, so getClass() raises a
                // NullPointerException here, and the catch below logs and rethrows it just like
                // the IllegalArgumentException.
                throw new IllegalArgumentException("Неизвестная цель отправки пакета: " + target.getClass().getName());
            } catch (RuntimeException exception) {
                RatsMod.LOGGER.error("Не удалось отправить пакет {} цели {}", packet.type().id(), target, exception);
                throw exception;
            }
        }

        /**
         * Gives the same result as send with a target from trackingEntityAndSelfTarget, without
         * going through the type dispatch.
         */
        public void sendToTrackingEntityAndSelf(Entity entity, CustomPacketPayload packet) {
            try {
                PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, packet);
            } catch (RuntimeException exception) {
                RatsMod.LOGGER.error("Не удалось отправить пакет {} отслеживающим {}", packet.type().id(), entity, exception);
                throw exception;
            }
        }
    }

    /**
     * The rat with this id in the player's level, when the player owns it or plays in creative;
     * null for anything else, so that such a packet changes nothing.
     */
    @Nullable
    static TamedRat ownedRat(@Nullable Player player, int ratId) {
        // The null check comes first so level() is never called on a null player, and rat is bound
        // only when the instanceof test holds.
        return player != null && player.level().getEntity(ratId) instanceof TamedRat rat && (rat.isOwnedBy(player) || player.isCreative()) ? rat : null;
    }

    /**
     * Marks a send to all players, and it is private so its one instance reaches callers only
     * through allTarget.
     */
    private enum AllPlayersTarget {
        INSTANCE
    }

    public record EntityAndSelfTarget(Entity entity) {
    }
}
