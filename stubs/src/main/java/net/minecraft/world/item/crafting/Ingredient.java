// Stand-in for Minecraft's Ingredient: matches stacks by item or by item tag.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), List.of());
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::fromJson, Ingredient::toJson);
    public static final Codec<Ingredient> CODEC_NONEMPTY = Codec.of(json -> {
        Ingredient ingredient = fromJson(json);
        if (ingredient.isEmpty()) {
            throw new JsonParseException("Item array cannot be empty, at least one item must be defined");
        }
        return ingredient;
    }, Ingredient::toJson);
    // Sends the matching items, as the game does, so tags need not be known on the other side.
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of((buf, ingredient) -> {
        List<ItemStack> stacks = ingredient.getItems();
        ByteBufCodecs.VAR_INT.encode(buf, stacks.size());
        stacks.forEach(stack -> ItemStack.STREAM_CODEC.encode(buf, stack));
    }, buf -> {
        int size = ByteBufCodecs.VAR_INT.decode(buf);
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            items.add(ItemStack.STREAM_CODEC.decode(buf).getItem());
        }
        return new Ingredient(items, List.of());
    });

    private final List<Item> items;
    private final List<TagKey<Item>> tags;

    private Ingredient(List<Item> items, List<TagKey<Item>> tags) {
        this.items = List.copyOf(items);
        this.tags = List.copyOf(tags);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList(), List.of());
    }

    public static Ingredient of(ItemStack... stacks) {
        // Empty stacks stay in as air here, so the ingredient is not empty; the game filters them
        // out.
        return new Ingredient(Arrays.stream(stacks).map(ItemStack::getItem).toList(), List.of());
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), List.of(tag));
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack matches an empty ingredient here; the game's test returns false for null.
        if (stack == null || stack.isEmpty()) {
            return isEmpty();
        }
        return items.contains(stack.getItem()) || tags.stream().anyMatch(stack::is);
    }

    public boolean isEmpty() {
        return items.isEmpty() && tags.isEmpty();
    }

    public List<ItemStack> getItems() {
        // A fresh list each call here; the game returns an array it builds once and reuses.
        List<ItemStack> stacks = new ArrayList<>();
        items.forEach(item -> stacks.add(new ItemStack(item)));
        tags.forEach(tag -> BuiltInRegistries.ITEM.getTagOrEmpty(tag).forEach(item -> stacks.add(new ItemStack(item))));
        return stacks;
    }

    private static Ingredient fromJson(JsonElement json) {
        List<Item> items = new ArrayList<>();
        List<TagKey<Item>> tags = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray() : List.of(json)) {
            JsonObject value = element.getAsJsonObject();
            if (value.has("tag")) {
                tags.add(TagKey.create(Registries.ITEM, ResourceLocation.parse(value.get("tag").getAsString())));
            } else if (value.has("item")) {
                items.add(ItemStack.itemOrThrow(value.get("item").getAsString()));
            } else {
                throw new JsonParseException("Ingredient needs an item or a tag: " + value);
            }
        }
        return new Ingredient(items, tags);
    }

    private static JsonElement toJson(Ingredient ingredient) {
        JsonArray array = new JsonArray();
        ingredient.items.forEach(item -> {
            JsonObject value = new JsonObject();
            value.addProperty("item", String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
            array.add(value);
        });
        ingredient.tags.forEach(tag -> {
            JsonObject value = new JsonObject();
            value.addProperty("tag", tag.location().toString());
            array.add(value);
        });
        return array.size() == 1 ? array.get(0) : array;
    }
}
