// Stand-in for Minecraft's Enchantment: only its highest level matters here.
package net.minecraft.world.item.enchantment;

public record Enchantment(int maxLevel) {
    public int getMaxLevel() {
        return maxLevel;
    }
}
