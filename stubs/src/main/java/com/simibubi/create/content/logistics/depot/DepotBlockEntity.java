// Stand-in for Create's depot block entity: the one stack on the depot.
package com.simibubi.create.content.logistics.depot;

import com.simibubi.create.CreateContent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DepotBlockEntity extends BlockEntity {
    /**
     * This is a bare stack; Create's depot holds a TransportedItemStack through its behaviour.
     */
    private ItemStack heldItem = ItemStack.EMPTY;

    public DepotBlockEntity(BlockPos pos, BlockState state) {
        super(CreateContent.DEPOT_ENTITY, pos, state);
    }

    public ItemStack getHeldItem() {
        return heldItem;
    }

    public void setHeldItem(ItemStack heldItem) {
        this.heldItem = heldItem;
        setChanged();
    }
}
