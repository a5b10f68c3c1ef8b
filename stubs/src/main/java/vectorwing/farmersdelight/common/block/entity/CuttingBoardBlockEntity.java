// Stand-in for Farmer's Delight's cutting board block entity: the one item lying on the board.
package vectorwing.farmersdelight.common.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import vectorwing.farmersdelight.common.FarmersDelightContent;

public class CuttingBoardBlockEntity extends BlockEntity {
    private ItemStack stored = ItemStack.EMPTY;

    public CuttingBoardBlockEntity(BlockPos pos, BlockState state) {
        super(FarmersDelightContent.CUTTING_BOARD_ENTITY, pos, state);
    }

    public boolean isEmpty() {
        return stored.isEmpty();
    }

    public ItemStack getStoredItem() {
        return stored;
    }

    // Puts one item on an empty board; returns what it did not take.
    public ItemStack addItem(ItemStack stack) {
        if (!isEmpty() || stack.isEmpty()) {
            return stack;
        }
        ItemStack remainder = stack.copy();
        stored = remainder.split(1);
        setChanged();
        return remainder;
    }

    public ItemStack removeItem() {
        ItemStack removed = stored;
        stored = ItemStack.EMPTY;
        setChanged();
        return removed;
    }
}
