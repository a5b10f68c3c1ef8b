// Stand-in for Minecraft's CropBlock: grows through ages 0–7 and drops its crop when ripe.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;

public class CropBlock extends Block {
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 7);

    public CropBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    public int getMaxAge() {
        return 7;
    }

    public boolean isMaxAge(BlockState state) {
        return state.getValue(AGE) >= getMaxAge();
    }

    public BlockState getStateForAge(int age) {
        return defaultBlockState().setValue(AGE, age);
    }

    // Wheat's loot: the crop and one to three seeds when ripe, a single seed before.
    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // Every crop block here drops wheat and its seeds, whatever its kind, instead of reading
        // its own loot table.
        List<ItemStack> drops = new ArrayList<>();
        if (isMaxAge(state)) {
            drops.add(new ItemStack(Items.WHEAT));
            drops.add(new ItemStack(Items.WHEAT_SEEDS, 1 + params.getLevel().getRandom().nextInt(3)));
        } else {
            drops.add(new ItemStack(Items.WHEAT_SEEDS));
        }
        return drops;
    }
}
