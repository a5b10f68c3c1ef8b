// Stand-in for NeoForge's PacketDistributor: sends a payload to the server or to the players a target names.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import standin.Network;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        if (Minecraft.getInstance() == null || Minecraft.getInstance().player == null) {
            throw new IllegalStateException("No client connection to send " + payload.type().id());
        }
        Network.send(payload, false, List.of(Minecraft.getInstance().player));
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Network.send(payload, true, List.of(player));
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        // Reaches only the players of Network.serverLevel(); NeoForge's version sends to every
        // player on the server.
        Network.send(payload, true, Network.serverLevel().players());
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        // Tracking here is a chunk square around the entity; NeoForge asks the entity tracker,
        // whose range depends on the entity type.
        Network.send(payload, true, tracking((ServerLevel) entity.level(), new ChunkPos(entity.blockPosition()), entity));
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        List<ServerPlayer> players = tracking((ServerLevel) entity.level(), new ChunkPos(entity.blockPosition()), entity);
        if (entity instanceof ServerPlayer self) {
            players.add(self);
        }
        Network.send(payload, true, players);
    }

    public static void sendToPlayersTrackingChunk(ServerLevel level, ChunkPos chunk, CustomPacketPayload payload) {
        Network.send(payload, true, tracking(level, chunk, null));
    }

    // A player tracks what lies within the view distance of the chunk it stands in.
    private static List<ServerPlayer> tracking(ServerLevel level, ChunkPos chunk, Entity except) {
        List<ServerPlayer> players = new ArrayList<>();
        for (ServerPlayer player : level.players()) {
            ChunkPos at = new ChunkPos(player.blockPosition());
            if (player != except && Math.abs(at.x - chunk.x) <= Network.VIEW_DISTANCE && Math.abs(at.z - chunk.z) <= Network.VIEW_DISTANCE) {
                players.add(player);
            }
        }
        return players;
    }
}
