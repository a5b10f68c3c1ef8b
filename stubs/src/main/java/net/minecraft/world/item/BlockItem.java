// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        // The game fills this map when the item registers; the stand-in does it here.
        BY_BLOCK.put(block, this);
    }

    public Block getBlock() {
        return block;
    }

    // Puts the block against the clicked face, in the state the block chooses.
    @Override
    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        BlockState state = block.getStateForPlacement(place);
        if (state == null || !place.getLevel().getBlockState(place.getClickedPos()).isAir()) {
            return InteractionResult.FAIL;
        }
        place.getLevel().setBlock(place.getClickedPos(), state, 11);
        NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(place.getLevel(), place.getClickedPos(), state, place.getPlayer()));
        if (!place.getPlayer().getAbilities().instabuild) {
            place.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
