// Stand-in for Farmer's Delight's stove blocks: lit or not, and a heat source for what stands on it when lit.
package vectorwing.farmersdelight.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public abstract class AbstractStoveBlock extends Block {
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    protected AbstractStoveBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    // Skillets and cooking pots are heated by a lit stove under them.
    public static boolean isHeatSource(BlockState state) {
        return state.getBlock() instanceof AbstractStoveBlock && state.getValue(LIT);
    }
}
