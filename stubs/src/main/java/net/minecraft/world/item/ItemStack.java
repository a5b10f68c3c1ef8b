// Stand-in for Minecraft's ItemStack: an item, a count and data components, saved by registry id.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);
    // Recipe results: an item id and a count, which defaults to one.
    public static final Codec<ItemStack> CODEC = Codec.of(json -> {
        JsonObject object = json.getAsJsonObject();
        if (!object.has("id")) {
            throw new JsonParseException("No key id in " + json);
        }
        // Any components key is ignored here; the game's codec also reads a components patch into
        // the stack.
        return new ItemStack(itemOrThrow(object.get("id").getAsString()), object.has("count") ? object.get("count").getAsInt() : 1);
    }, stack -> {
        JsonObject object = new JsonObject();
        object.addProperty("id", String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())));
        object.addProperty("count", stack.getCount());
        return object;
    });
    // A count, then the item id; like the game's, it refuses empty stacks.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty ItemStack not allowed");
        }
        buf.writeVarInt(stack.getCount());
        // The item goes out as its id text and no components are sent; the game writes a registry
        // index and then the component patch.
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }, buf -> {
        int count = buf.readVarInt();
        return new ItemStack(itemOrThrow(buf.readResourceLocation().toString()), count);
    });

    // The same, after a flag for whether a stack follows, so an empty stack may be sent.
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        buf.writeBoolean(!stack.isEmpty());
        if (!stack.isEmpty()) {
            STREAM_CODEC.encode(buf, stack);
        }
    }, buf -> buf.readBoolean() ? STREAM_CODEC.decode(buf) : EMPTY);

    @Nullable
    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public boolean isDamageableItem() {
        // Asks the item here; the game checks the stack's max damage, unbreakable and damage
        // components.
        return !isEmpty() && item.getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return getOrDefault(DataComponents.DAMAGE, 0);
    }

    // Wears the stack by amount; worn out, it breaks and is gone.
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        if (!isDamageableItem()) {
            return;
        }
        // The entity and slot are unused here; the game skips creative players, lets enchantments
        // such as Unbreaking reduce the amount and plays the break effect for that slot.
        int damage = getDamageValue() + amount;
        if (damage >= item.getMaxDamage()) {
            shrink(1);
            set(DataComponents.DAMAGE, null);
        } else {
            set(DataComponents.DAMAGE, damage);
        }
    }

    public int getMaxStackSize() {
        // Uses only the item's default here; the game reads the stack's max stack size component,
        // which can override it.
        return getItem().getDefaultMaxStackSize();
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.isInTag(tag, getItem());
    }

    public static Item itemOrThrow(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id));
        if (item == null || item == Items.AIR) {
            throw new JsonParseException("Unknown item: " + id);
        }
        return item;
    }

    public boolean isEnchantable() {
        return getItem().isEnchantable(this);
    }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public Component getHoverName() {
        // Custom and item name components are ignored here; the game shows those in place of the
        // translated item name.
        return Component.translatable(getItem().getDescriptionId());
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack split = copyWithCount(taken);
        shrink(taken);
        return split;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.components.putAll(components);
        return copy;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        // Only values set on this stack are seen here; the game also returns the item's default
        // components.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public DataComponentPatch getComponentsPatch() {
        return new DataComponentPatch(new LinkedHashMap<>(components));
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @Nullable
    public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        Object old = value == null ? components.remove(type) : components.put(type, value);
        @SuppressWarnings("unchecked")
        T previous = (T) old;
        return previous;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return isSameItem(a, b) && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public Tag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        CompoundTag tag = (CompoundTag) prefix;
        tag.putString("id", Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(item), "unregistered item").toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        components.forEach((type, value) -> saveComponent(saved, type, value));
        if (!saved.isEmpty()) {
            tag.put("components", saved);
        }
        return tag;
    }

    public Tag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    @SuppressWarnings("unchecked")
    private static <T> void saveComponent(CompoundTag saved, DataComponentType<T> type, Object value) {
        if (!type.isTransient()) {
            saved.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type)), type.write((T) value));
        }
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) {
            return Optional.empty();
        }
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(compound.getString("id")));
        if (item == null || item == Items.AIR) {
            return Optional.empty();
        }
        // Any count is taken here; the game's codec accepts only 1 to 99.
        ItemStack stack = new ItemStack(item, compound.contains("count", Tag.TAG_ANY_NUMERIC) ? compound.getInt("count") : 1);
        CompoundTag saved = compound.getCompound("components");
        for (String key : saved.getAllKeys()) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.tryParse(key));
            if (type != null && !type.isTransient()) {
                stack.components.put(type, type.read(saved.get(key)));
            }
        }
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
