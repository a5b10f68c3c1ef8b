// Stand-in for Minecraft's ByteBufCodecs: stream codecs of plain values.
package net.minecraft.network.codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.Registry;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;

public interface ByteBufCodecs {
    /**
     * No length cap here; the game's STRING_UTF8 rejects strings over 32767 characters.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> new FriendlyByteBuf(buf).writeUtf(value), buf -> new FriendlyByteBuf(buf).readUtf());
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    // An entry of a registry, sent by its id; the stand-in writes the id's text.
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of((buf, value) -> buf.writeResourceLocation(Objects.requireNonNull(buf.registryAccess().registryOrThrow(key).getKey(value), "unregistered value")),
                buf -> Objects.requireNonNull(buf.registryAccess().registryOrThrow(key).get(buf.readResourceLocation()), "unknown id"));
    }

    // A list, sent as its size and then each element.
    static <B extends ByteBuf, V> Function<StreamCodec<? super B, V>, StreamCodec<B, List<V>>> list() {
        return element -> StreamCodec.of((buf, values) -> {
            VAR_INT.encode(buf, values.size());
            values.forEach(value -> element.encode(buf, value));
        }, buf -> {
            int count = VAR_INT.decode(buf);
            List<V> values = new ArrayList<>();
            for (int index = 0; index < count; index++) {
                values.add(element.decode(buf));
            }
            return values;
        });
    }

    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> new FriendlyByteBuf(buf).writeVarInt(value), buf -> new FriendlyByteBuf(buf).readVarInt());
}
