// Stand-in for NeoForge's SidedInvWrapper: the slots a worldly container shows to one side, with its rules.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.core.Direction;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.item.ItemStack;

public class SidedInvWrapper extends InvWrapper {
    private final WorldlyContainer inv;
    private final Direction side;

    public SidedInvWrapper(WorldlyContainer inv, Direction side) {
        super(inv);
        this.inv = inv;
        this.side = side;
    }

    private int slot(int index) {
        // An index past the face's slots throws here; NeoForge's version treats it as no slot,
        // returning the input or an empty stack.
        return inv.getSlotsForFace(side)[index];
    }

    @Override
    public int getSlots() {
        return inv.getSlotsForFace(side).length;
    }

    @Override
    public ItemStack getStackInSlot(int index) {
        return super.getStackInSlot(slot(index));
    }

    @Override
    public ItemStack insertItem(int index, ItemStack stack, boolean simulate) {
        return inv.canPlaceItemThroughFace(slot(index), stack, side) ? super.insertItem(slot(index), stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int index, int amount, boolean simulate) {
        return inv.canTakeItemThroughFace(slot(index), inv.getItem(slot(index)), side) ? super.extractItem(slot(index), amount, simulate) : ItemStack.EMPTY;
    }

    @Override
    public boolean isItemValid(int index, ItemStack stack) {
        return inv.canPlaceItemThroughFace(slot(index), stack, side);
    }
}
