// Stand-in for Farmer's Delight's stove: cooks the food placed on it while lit.
package vectorwing.farmersdelight.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import vectorwing.farmersdelight.common.block.entity.StoveBlockEntity;

public class StoveBlock extends AbstractStoveBlock implements EntityBlock {
    public StoveBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StoveBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The level and type are ignored, so cooking ticks on the client too; Farmer's Delight
        // cooks only on the server.
        return (BlockEntityTicker<T>) (BlockEntityTicker<StoveBlockEntity>) (tickLevel, pos, tickState, stove) -> stove.cook(tickState);
    }
}
