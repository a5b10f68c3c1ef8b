// Stand-in for DataFixerUpper's Codec: decodes a value from JSON and encodes it back, failing loudly on bad data.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<String> STRING = of(json -> primitive(json, "string").getAsString(), JsonPrimitive::new);
    Codec<Integer> INT = of(json -> primitive(json, "number").getAsInt(), JsonPrimitive::new);
    Codec<Float> FLOAT = of(json -> primitive(json, "number").getAsFloat(), JsonPrimitive::new);
    Codec<Boolean> BOOL = of(json -> primitive(json, "boolean").getAsBoolean(), JsonPrimitive::new);

    /**
     * Works on Gson trees only; DataFixerUpper's Codec decodes through any DynamicOps and returns
     * errors in a DataResult rather than throwing.
     */
    A decode(JsonElement json);

    JsonElement encode(A value);

    static <A> Codec<A> of(Function<JsonElement, A> decoder, Function<A, JsonElement> encoder) {
        return new Codec<>() {
            @Override
            public A decode(JsonElement json) {
                return decoder.apply(json);
            }

            @Override
            public JsonElement encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    private static JsonPrimitive primitive(JsonElement json, String what) {
        if (json == null || !json.isJsonPrimitive()) {
            throw new JsonParseException("Not a " + what + ": " + json);
        }
        return json.getAsJsonPrimitive();
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(json -> to.apply(decode(json)), value -> encode(from.apply(value)));
    }

    default Codec<List<A>> listOf() {
        return of(json -> {
            if (json == null || !json.isJsonArray()) {
                throw new JsonParseException("Not a list: " + json);
            }
            List<A> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(decode(element)));
            return list;
        }, list -> {
            JsonArray array = new JsonArray();
            list.forEach(value -> array.add(encode(value)));
            return array;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(json -> {
            if (!json.has(name)) {
                throw new JsonParseException("No key " + name + " in " + json);
            }
            return decode(json.get(name));
        }, (value, json) -> json.add(name, encode(value)));
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.of(json -> json.has(name) ? decode(json.get(name)) : defaultValue, (value, json) -> {
            if (!value.equals(defaultValue)) {
                json.add(name, encode(value));
            }
        });
    }
}
