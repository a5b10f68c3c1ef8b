package com.github.alexthe666.rats.server.entity.rat;

import com.github.alexthe666.rats.data.tags.RatsItemTags;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * What every rat shares: a spot to run from, and whether it may move at all.
 */
public abstract class AbstractRat extends TamableAnimal {
    // Set after a raid; RatFleePositionGoal runs from it once and then clears it.
    @Nullable
    private BlockPos fleePos;

    protected AbstractRat(EntityType<? extends AbstractRat> type, Level level) {
        super(type, level);
    }

    public boolean hasFleePos() {
        return this.fleePos != null;
    }

    @Nullable
    public BlockPos getFleePos() {
        return this.fleePos;
    }

    public void setFleePos(@Nullable BlockPos fleePos) {
        this.fleePos = fleePos;
    }

    // A rat told to sit stays where it is; goals that move it check this first.
    public boolean canMove() {
        return !this.isOrderedToSit();
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(RatsItemTags.CHEESE_ITEMS);
    }
}
