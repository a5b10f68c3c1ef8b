/*
 * Sets one of the selected rat's positions to a block position, chosen by the control code. On the
 * game thread, the handler takes the rat held in the player's selected-rat capability and resolves
 * it again through RatsNetworkHandler.ownedRat by its id. It stops if either step gives null.
 * Pickup, deposit and create-work also store the sent facing; home and anchor ignore it.
 */
package com.github.alexthe666.rats.server.message;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsCapabilityRegistry;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SyncRatStaffPacket(BlockPos pos, Direction facing, int control) implements CustomPacketPayload {
    public static final Type<SyncRatStaffPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("rats", "sync_rat_staff"));
    /**
     * Wire order is position, facing, then control as a VarInt. The facing is sent even for
     * controls that do not use it.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRatStaffPacket> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, SyncRatStaffPacket::pos, Direction.STREAM_CODEC, SyncRatStaffPacket::facing, ByteBufCodecs.VAR_INT, SyncRatStaffPacket::control, SyncRatStaffPacket::new);
    // Which of the selected rat's positions the staff sets.
    public static final int HOME = 0;
    public static final int PICKUP = 1;
    public static final int DEPOSIT = 2;
    public static final int CREATE_WORK = 3;
    public static final int ANCHOR = 4;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static class Handler {
        public static void handle(SyncRatStaffPacket packet, IPayloadContext context) {
            context.enqueueWork(() -> {
                try {
                    Player player = context.player();
                    // A null player short-circuits to null, so the capability is only read when a
                    // player exists.
                    TamedRat selected = player == null ? null : RatsCapabilityRegistry.getSelectedRatCapability(player).getSelectedRat();
                    // The rat from the capability is used only if ownedRat also accepts its id for
                    // this player.
                    TamedRat rat = selected == null ? null : RatsNetworkHandler.ownedRat(player, selected.getId());
                    if (rat == null) {
                        return;
                    }
                    // The dimension comes from the player's level at handling time, not from the
                    // packet.
                    GlobalPos pos = GlobalPos.of(player.level().dimension(), packet.pos());
                    // Example: control 1 with facing north sets the pickup position and sets
                    // pickupFacing to north, while control 4 sets only the anchor.
                    switch (packet.control()) {
                        case HOME -> rat.setBoundHousePos(pos);
                        case PICKUP -> {
                            rat.setPickupPos(pos);
                            rat.pickupFacing = packet.facing();
                        }
                        case DEPOSIT -> {
                            rat.setDepositPos(pos);
                            rat.depositFacing = packet.facing();
                        }
                        case CREATE_WORK -> {
                            rat.setCreateWorkPos(pos);
                            rat.createWorkFacing = packet.facing();
                        }
                        case ANCHOR -> rat.setWorkAnchorPoint(pos);
                        // Any other code, such as 5 or -1, throws here. The catch below logs it
                        // with the position and rethrows.
                        default -> throw new IllegalArgumentException("Неизвестное действие посоха: " + packet.control());
                    }
                } catch (RuntimeException exception) {
                    RatsMod.LOGGER.error("Не удалось обработать пакет посоха {} для позиции {}", packet.control(), packet.pos(), exception);
                    throw exception;
                }
            });
        }
    }
}
