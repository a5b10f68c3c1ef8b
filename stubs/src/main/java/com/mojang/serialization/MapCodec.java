// Stand-in for DataFixerUpper's MapCodec: reads and writes fields of one JSON object.
package com.mojang.serialization;

import java.util.function.BiConsumer;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface MapCodec<A> {
    /**
     * Reads fields straight off a Gson object; DataFixerUpper's MapCodec reads a MapLike of any
     * DynamicOps and returns a DataResult.
     */
    A decode(JsonObject json);

    void encode(A value, JsonObject json);

    static <A> MapCodec<A> of(Function<JsonObject, A> decoder, BiConsumer<A, JsonObject> encoder) {
        return new MapCodec<>() {
            @Override
            public A decode(JsonObject json) {
                return decoder.apply(json);
            }

            @Override
            public void encode(A value, JsonObject json) {
                encoder.accept(value, json);
            }
        };
    }

    static <A> MapCodec<A> unit(A value) {
        return of(json -> value, (ignored, json) -> {
        });
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(json -> to.apply(decode(json)), (value, json) -> encode(from.apply(value), json));
    }

    default Codec<A> codec() {
        return Codec.of(json -> {
            if (json == null || !json.isJsonObject()) {
                throw new JsonParseException("Not an object: " + json);
            }
            return decode(json.getAsJsonObject());
        }, value -> {
            JsonObject json = new JsonObject();
            encode(value, json);
            return json;
        });
    }
}
