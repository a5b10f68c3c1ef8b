/*
 * Lays out a ten-slot container as a crafting table menu, with one result slot to the right and a
 * three by three grid to its left. Both constructors end in the one that takes a container. The
 * menu shows that container's slots and leaves its validity check to that container.
 */
package com.github.alexthe666.rats.server.inventory;

import com.github.alexthe666.rats.registry.RatsMenuRegistry;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/**
 * The rat crafting table's slots: 0 is the result, 1 to 9 the crafting grid row by row.
 */
public class RatCraftingTableMenu extends AbstractContainerMenu {
    /**
     * One result slot plus nine grid slots; SetRatRecipePacket caps an incoming grid at this value
     * minus one.
     */
    public static final int SLOT_COUNT = 10;
    private final Container container;

    // The client's copy, filled by the server's slot updates.
    public RatCraftingTableMenu(int containerId, Inventory playerInventory) {
        this(containerId, playerInventory, new SimpleContainer(SLOT_COUNT));
    }

    public RatCraftingTableMenu(int containerId, Inventory playerInventory, Container container) {
        super(RatsMenuRegistry.RAT_CRAFTING_TABLE_CONTAINER.get(), containerId);
        this.container = container;
        this.addSlot(new Slot(container, 0, 124, 35));
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Row 1, column 2 gives container index 6 at x 66, y 35.
                this.addSlot(new Slot(container, 1 + row * 3 + column, 30 + column * 18, 17 + row * 18));
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return this.container.stillValid(player);
    }
}
