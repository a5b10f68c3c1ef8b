// Stand-in for Minecraft's DataComponents: the item components the mod reads and writes.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            new DataComponentType<>(CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag)));

    /**
     * The damage is saved as a compound holding a damage int, while the game saves the damage
     * component as a bare int.
     */
    public static final DataComponentType<Integer> DAMAGE = register("damage", new DataComponentType<>(damage -> {
        CompoundTag tag = new CompoundTag();
        tag.putInt("damage", damage);
        return tag;
    }, tag -> ((CompoundTag) tag).getInt("damage")));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments", enchantmentsType());
    public static final DataComponentType<ItemEnchantments> STORED_ENCHANTMENTS = register("stored_enchantments", enchantmentsType());

    private DataComponents() {
    }

    // Saved as enchantment id to level.
    private static DataComponentType<ItemEnchantments> enchantmentsType() {
        return new DataComponentType<>(enchantments -> {
            CompoundTag tag = new CompoundTag();
            enchantments.levels().forEach((holder, level) -> tag.putInt(String.valueOf(BuiltInRegistries.ENCHANTMENT.getKey(holder.value())), level));
            return tag;
        }, tag -> {
            Map<Holder<Enchantment>, Integer> levels = new HashMap<>();
            CompoundTag compound = (CompoundTag) tag;
            for (String key : compound.getAllKeys()) {
                Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.get(ResourceLocation.parse(key));
                if (enchantment != null) {
                    levels.put(BuiltInRegistries.ENCHANTMENT.wrapAsHolder(enchantment), compound.getInt(key));
                }
            }
            return new ItemEnchantments(levels);
        });
    }

    private static <T> DataComponentType<T> register(String name, DataComponentType<T> type) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, type);
    }
}
