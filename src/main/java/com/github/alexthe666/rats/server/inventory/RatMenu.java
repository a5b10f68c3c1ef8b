/*
 * Builds the rat's inventory menu: six rat slots, then the player's 27 main inventory slots, then
 * the nine hotbar slots, 42 menu slots in all. The buffer constructor and the rat constructor both
 * reduce to an entity id. The private constructor looks that id up in the player's level and wraps
 * the rat's own inventory, or a fresh six-slot container when no tamed rat is found. The menu
 * stays open for as long as that inventory reports itself still valid.
 */
package com.github.alexthe666.rats.server.inventory;

import com.github.alexthe666.rats.registry.RatsMenuRegistry;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;

/**
 * A rat's six slots over the player's inventory: 0 main hand, 1 head, 2 off hand, 3 to 5 the
 * upgrades beside their visibility buttons.
 */
public class RatMenu extends AbstractContainerMenu {
    /**
     * One x, y pair per rat slot, indexed by slot; the array length also sizes the fallback
     * container.
     */
    private static final int[][] RAT_SLOT_POSITIONS = {{62, 54}, {71, 36}, {80, 54}, {20, 15}, {20, 33}, {20, 51}};
    private final Container ratInventory;
    private final int ratEntityId;

    // The client's copy: the server writes the rat's entity id after the menu.
    public RatMenu(int containerId, Inventory playerInventory, @Nullable RegistryFriendlyByteBuf extraData) {
        // With no buffer the id is -1, which skips the entity lookup below.
        this(containerId, playerInventory, extraData == null ? -1 : extraData.readVarInt());
    }

    public RatMenu(int containerId, Inventory playerInventory, TamedRat rat) {
        this(containerId, playerInventory, rat.getId());
    }

    private RatMenu(int containerId, Inventory playerInventory, int ratEntityId) {
        super(RatsMenuRegistry.RAT_CONTAINER.get(), containerId);
        this.ratEntityId = ratEntityId;
        // A rat the client does not know yet still gets its six slots, empty.
        this.ratInventory = ratEntityId >= 0 && playerInventory.player.level().getEntity(ratEntityId) instanceof TamedRat rat ? rat.getInventory() : new SimpleContainer(RAT_SLOT_POSITIONS.length);
        for (int slot = 0; slot < RAT_SLOT_POSITIONS.length; slot++) {
            this.addSlot(new Slot(this.ratInventory, slot, RAT_SLOT_POSITIONS[slot][0], RAT_SLOT_POSITIONS[slot][1]));
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Inventory indices 9 to 35 fill three rows; row 2, column 8 is index 35 at x 160,
                // y 120.
                this.addSlot(new Slot(playerInventory, 9 + row * 9 + column, 16 + column * 18, 84 + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            this.addSlot(new Slot(playerInventory, column, 16 + column * 18, 142));
        }
    }

    public int getRatEntityId() {
        return this.ratEntityId;
    }

    @Override
    public boolean stillValid(Player player) {
        return this.ratInventory.stillValid(player);
    }
}
