/*
 * Static helpers that read and write an item stack's custom-data component as a CompoundTag, and
 * convert whole stacks to and from NBT. Read methods hand back copied tags, so edits only stick
 * once passed to setTag. parse and save are built to round-trip: an empty stack saves as an empty
 * tag, and a tag without "id" parses back to ItemStack.EMPTY.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class RatsItemStackData {

   private RatsItemStackData() { }

   public static CompoundTag getTag(ItemStack stack) {
      // A stack with no custom-data component falls back to the empty component, so the result is
      // never null.
      CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
      return data.copyTag();
   }

   public static CompoundTag getOrCreateTag(ItemStack stack) {
      CustomData data = stack.get(DataComponents.CUSTOM_DATA);
      // When data exists the result is a copy, so callers must pass their edits to setTag to store
      // them.
      if (data != null) {
         return data.copyTag();
      }
      CompoundTag tag = new CompoundTag();
      setTag(stack, tag);
      return tag;
   }

   public static void setTag(ItemStack stack, CompoundTag tag) {
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
   }

   public static boolean hasTag(ItemStack stack) {
      return !getTag(stack).isEmpty();
   }

   public static ItemStack parse(HolderLookup.Provider registryAccess, CompoundTag tag) {
      // A tag without "id" names no item, so it maps straight to EMPTY without calling
      // ItemStack.parse; parse failures are logged, not thrown.
      if (tag == null || tag.isEmpty() || !tag.contains("id")) {
         return ItemStack.EMPTY;
      }
      try {
         return ItemStack.parse(registryAccess, tag).orElse(ItemStack.EMPTY);
      } catch (Exception e) {
         RatsMod.LOGGER.error("Не удалось разобрать ItemStack из NBT: {}", e.getMessage(), e);
         return ItemStack.EMPTY;
      }
   }

   public static CompoundTag save(HolderLookup.Provider registryAccess, ItemStack stack) {
      try {
         if (stack.isEmpty()) {
            return new CompoundTag();
         }
         CompoundTag tag = new CompoundTag();
         Tag saved = stack.save(registryAccess, tag);
         // These checks ensure the result can be read back by parse; any failure is logged and
         // rethrown wrapped.
         if (!(saved instanceof CompoundTag compoundTag)) {
            throw new IllegalStateException("ItemStack.save вернул не CompoundTag: " + saved.getClass().getSimpleName());
         }
         if (!compoundTag.contains("id")) {
            throw new IllegalStateException("ItemStack.save не записал id предмета: " + stack);
         }
         return compoundTag;
      } catch (Exception e) {
         RatsMod.LOGGER.error("Не удалось сохранить ItemStack в NBT: {}", e.getMessage(), e);
         throw new IllegalStateException("Ошибка сохранения ItemStack в NBT: " + e.getMessage(), e);
      }
   }

   public static HolderLookup.Provider resolveProvider(HolderLookup.Provider registryAccess) {
      // Any non-null provider is returned unchanged; only null is replaced by
      // RegistryAccess.EMPTY.
      if (registryAccess != null && registryAccess != RegistryAccess.EMPTY) {
         return registryAccess;
      }
      return RegistryAccess.EMPTY;
   }
}
