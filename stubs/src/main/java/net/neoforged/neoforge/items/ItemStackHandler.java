// Stand-in for NeoForge's ItemStackHandler: an item handler that owns its slots.
package net.neoforged.neoforge.items;

import net.minecraft.world.SimpleContainer;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

public class ItemStackHandler extends InvWrapper {
    public ItemStackHandler(int size) {
        super(new SimpleContainer(size));
    }
}
