package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.server.inventory.RatCraftingTableMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * The rat crafting table: its result slot and crafting grid, shown in its menu and reached by
 * other blocks.
 */
public class RatCraftingTableBlockEntity extends BlockEntity implements MenuProvider {
    private final SimpleContainer inventory = new SimpleContainer(RatCraftingTableMenu.SLOT_COUNT);
    private final IItemHandler itemHandler = new InvWrapper(this.inventory);
    // Which of the recipes the grid could make the table works on; the player cycles it.
    private int recipeIndex;

    public RatCraftingTableBlockEntity(BlockPos pos, BlockState state) {
        super(RatsBlockEntityRegistry.RAT_CRAFTING_TABLE.get(), pos, state);
    }

    public IItemHandler getItemHandler(@Nullable Direction side) {
        return this.itemHandler;
    }

    public int getRecipeIndex() {
        return this.recipeIndex;
    }

    public void setRecipeIndex(int recipeIndex) {
        this.recipeIndex = recipeIndex;
        this.setChanged();
    }

    // Empties the grid and its result, and starts the cycle again.
    public void clearRecipe() {
        this.inventory.clearContent();
        this.setRecipeIndex(0);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new RatCraftingTableMenu(containerId, playerInventory, this.inventory);
    }
}
