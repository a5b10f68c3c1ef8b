// Stand-in for Minecraft's Inventory: the player's 36 slots as menus show them; the stand-in keeps the hands apart.
package net.minecraft.world.entity.player;

import net.minecraft.world.SimpleContainer;

public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(36);
        this.player = player;
    }
}
