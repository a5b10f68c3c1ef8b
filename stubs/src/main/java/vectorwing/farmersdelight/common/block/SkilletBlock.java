// Stand-in for Farmer's Delight's skillet: cooks one stack at a time over a heat source; it may be waterlogged.
package vectorwing.farmersdelight.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import vectorwing.farmersdelight.common.block.entity.SkilletBlockEntity;

public class SkilletBlock extends Block implements EntityBlock {
    /**
     * Only waterlogged is defined here, while Farmer's Delight's skillet also has a facing.
     */
    public static final BooleanProperty WATERLOGGED = BooleanProperty.create("waterlogged");

    public SkilletBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WATERLOGGED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(WATERLOGGED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SkilletBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The level and type are ignored, so cooking ticks on the client too; Farmer's Delight
        // cooks only on the server.
        return (BlockEntityTicker<T>) (BlockEntityTicker<SkilletBlockEntity>) (tickLevel, pos, tickState, skillet) -> skillet.cook();
    }
}
