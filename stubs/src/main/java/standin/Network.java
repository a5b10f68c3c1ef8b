// Stand-in for the game's connections: one process plays the server and each player's client, sharing one level, joined by a loopback that really encodes and decodes each payload.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class Network {
    // Chunks a player sees around itself, the server's default.
    public static final int VIEW_DISTANCE = 10;
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new LinkedHashMap<>();
    // Every payload that arrived since the last boot, as its receiver decoded it.
    public static final List<Delivery> DELIVERED = new ArrayList<>();
    private static ServerLevel serverLevel;

    private Network() {
    }

    static void start(ServerLevel level) {
        serverLevel = level;
        DELIVERED.clear();
    }

    public static ServerLevel serverLevel() {
        return serverLevel;
    }

    public static Map<ResourceLocation, Registration<?>> registrations() {
        return REGISTRATIONS;
    }

    public static void register(CustomPacketPayload.Type<?> type, Registration<?> registration) {
        if (REGISTRATIONS.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload registered twice: " + type.id());
        }
    }

    /**
     * Each receiver gets its own copy through the codec; the handler runs with the receiving
     * player, on the client for toClient payloads and on the server for the others.
     */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(T payload, boolean toClient, Collection<? extends Player> receivers) {
        Registration<T> registration = (Registration<T>) REGISTRATIONS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Unregistered payload " + payload.type().id());
        }
        if (registration.toClient() != toClient) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toClient ? "client" : "server"));
        }
        for (Player receiver : receivers) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
            registration.codec().encode(buffer, payload);
            T decoded = registration.codec().decode(buffer);
            if (buffer.isReadable()) {
                throw new IllegalStateException("Payload " + payload.type().id() + " left " + buffer.readableBytes() + " bytes unread");
            }
            DELIVERED.add(new Delivery(decoded, receiver));
            registration.handler().handle(decoded, new PlayerPayloadContext(receiver));
        }
    }

    /**
     * The server opened a menu for a player: when the client of this process is that player's, it
     * builds its copy of the menu and shows the screen registered for the type.
     */
    public static void openScreen(Player player, MenuType<?> type, int containerId, RegistryFriendlyByteBuf extraData, Component title) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft != null && minecraft.player == player) {
            minecraft.setScreen(MenuScreens.create(type, player.getInventory(), containerId, extraData, title));
        }
    }

    public record Registration<T extends CustomPacketPayload>(String version, boolean toClient, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    public record Delivery(CustomPacketPayload payload, Player receiver) {
    }
}
