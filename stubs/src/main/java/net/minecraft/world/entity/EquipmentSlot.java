// Stand-in for Minecraft's EquipmentSlot: hands and armor slots.
package net.minecraft.world.entity;

import java.util.Locale;

/**
 * Lacks Minecraft's BODY slot, used for animal armor.
 */
public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static EquipmentSlot byName(String name) {
        for (EquipmentSlot slot : values()) {
            if (slot.getName().equals(name)) {
                return slot;
            }
        }
        throw new IllegalArgumentException("Invalid slot '" + name + "'");
    }
}
