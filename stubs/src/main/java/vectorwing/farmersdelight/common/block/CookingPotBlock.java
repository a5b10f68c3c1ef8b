// Stand-in for Farmer's Delight's cooking pot: cooks its ingredients into a meal over a heat source.
package vectorwing.farmersdelight.common.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;

public class CookingPotBlock extends Block implements EntityBlock {
    public CookingPotBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CookingPotBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The level and type are ignored, so cooking ticks on the client too; Farmer's Delight
        // cooks only on the server.
        return (BlockEntityTicker<T>) (BlockEntityTicker<CookingPotBlockEntity>) (tickLevel, pos, tickState, pot) -> pot.cook();
    }
}
