// Stand-in for Minecraft's Inventory: the player's own slots; menus only need its owner.
package net.minecraft.world.entity.player;

public class Inventory {
    public final Player player;

    public Inventory(Player player) {
        this.player = player;
    }
}
