/*
 * Static helpers that write debug traces of a tamed rat's item data around saving and loading,
 * keeping no state of their own. logSave reads the NBT tag being written and reports, per entry of
 * the Items list, the slot and registry key of each item that parses, together with the sizes of
 * the Items and RatUpgradeSlots lists. logLoadResult reads the rat's live inventory after loading
 * and logs an error when upgrades were pending yet the upgrade slots came out empty. Both log any
 * runtime exception and then rethrow it to the caller.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/**
 * Final with a private constructor, so it is only used through its static methods.
 */
public final class RatPersistenceHelper {

    private RatPersistenceHelper() {
    }

    public static void logSave(TamedRat rat, CompoundTag tag) {
        try {
            // A key holding another type than a list counts as absent here.
            if (!tag.contains("Items", Tag.TAG_LIST) && !tag.contains("RatUpgradeSlots", Tag.TAG_LIST)) {
                RatsMod.LOGGER.debug("Сохранение крысы {}: в NBT нет Items и RatUpgradeSlots", rat.getUUID());
                return;
            }
            StringBuilder sbInv = new StringBuilder();
            if (tag.contains("Items", Tag.TAG_LIST)) {
                // Reading the elements as compounds means a list holding other element types
                // yields no entries here.
                ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
                for (int i = 0; i < list.size(); i++) {
                    CompoundTag itemTag = list.getCompound(i);
                    // Masking turns the signed byte into 0-255, so a stored byte of -1 reports as
                    // slot 255.
                    int slot = itemTag.getByte("Slot") & 255;
                    // A failed standard parse becomes EMPTY, which triggers the RatsItemStackData
                    // fallback below.
                    ItemStack parsed = ItemStack.parse(rat.registryAccess(), itemTag).orElse(ItemStack.EMPTY);
                    if(parsed.isEmpty()){
                        parsed = RatsItemStackData.parse(rat.registryAccess(), itemTag);
                    }
                    // Entries that neither parser can read are left out of the slot text but still
                    // counted in the Items size below.
                    if (!parsed.isEmpty()) {
                        sbInv.append(" [").append(slot).append("=").append(BuiltInRegistries.ITEM.getKey(parsed.getItem())).append(
                            "]");
                    }
                }
            }
            // Each size falls back to 0 when its key is missing or is not a list.
            RatsMod.LOGGER.debug("Сохранение крысы {}: Items={}, RatUpgradeSlots={}, слоты:{}", rat.getUUID(), tag.contains(
                "Items", Tag.TAG_LIST) ? tag.getList("Items", Tag.TAG_COMPOUND).size() : 0, tag.contains("RatUpgradeSlots", Tag.TAG_LIST) ? tag.getList(
                "RatUpgradeSlots", Tag.TAG_COMPOUND).size() : 0, sbInv);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Ошибка логирования сохранения крысы {}: {}", rat.getUUID(), e.getMessage(), e);
            // Rethrowing keeps a logging failure visible to the caller instead of hiding it.
            throw e;
        }
    }

    public static void logLoadResult(TamedRat rat, boolean hadPendingItems, boolean hadPendingUpgrades) {
        try {
            StringBuilder sb = new StringBuilder();
            if (rat.getInventory() != null) {
                for (int i = 0; i < rat.getInventory().getContainerSize(); i++) {
                    ItemStack stack = rat.getInventory().getItem(i);
                    if (!stack.isEmpty()) {
                        sb.append(" [").append(i).append("=").append(BuiltInRegistries.ITEM.getKey(stack.getItem())).append("]");
                    }
                }
            }
            RatsMod.LOGGER.debug("Загрузка крысы {}: pendingItems={}, pendingUpgrades={}, слоты после загрузки:{}", rat.getUUID(), hadPendingItems, hadPendingUpgrades, sb);
            // Only the upgrade slots 3-5 count: an item in any other slot does not hide lost
            // upgrades. A null inventory counts as empty.
            boolean upgradesEmpty = true;
            if (rat.getInventory() != null) {
                // The &= accumulates, so one non-empty slot makes the result false; if the
                // container has no slots from FIRST_UPGRADE_SLOT on, it stays true.
                for (int i = TamedRat.FIRST_UPGRADE_SLOT; i < rat.getInventory().getContainerSize(); i++) {
                    upgradesEmpty &= rat.getInventory().getItem(i).isEmpty();
                }
            }
            // The error needs both conditions, so empty upgrade slots without pending upgrade data
            // are not reported.
            if (hadPendingUpgrades && upgradesEmpty) {
                RatsMod.LOGGER.error("Загрузка крысы {}: RatUpgradeSlots были в NBT, но слоты 3-5 пусты после parse", rat.getUUID());
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Ошибка логирования загрузки крысы {}: {}", rat.getUUID(), e.getMessage(), e);
            throw e;
        }
    }

}
