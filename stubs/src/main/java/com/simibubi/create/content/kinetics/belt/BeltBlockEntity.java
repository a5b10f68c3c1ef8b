// Stand-in for Create's belt block entity: a segment with its index along the belt; the controller segment holds the items of the whole belt.
package com.simibubi.create.content.kinetics.belt;

import com.simibubi.create.CreateContent;
import com.simibubi.create.content.kinetics.belt.transport.BeltInventory;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BeltBlockEntity extends BlockEntity {
    private int index;
    private BlockPos controller;
    @Nullable
    private BeltInventory inventory;

    public BeltBlockEntity(BlockPos pos, BlockState state) {
        super(CreateContent.BELT_ENTITY, pos, state);
        this.controller = pos;
    }

    // Makes this the segment at index along the belt whose first segment is at controller.
    public void setController(BlockPos controller, int index) {
        this.controller = controller;
        this.index = index;
    }

    @Nullable
    public BeltBlockEntity getControllerBE() {
        return level != null && level.getBlockEntity(controller) instanceof BeltBlockEntity belt ? belt : null;
    }

    public BeltInventory getInventory() {
        if (inventory == null) {
            inventory = new BeltInventory();
        }
        return inventory;
    }
}
