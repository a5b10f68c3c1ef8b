// Stand-in for Create's depot: a block that holds one stack; using it trades the held stack for what the user holds.
package com.simibubi.create.content.logistics.depot;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class DepotBlock extends Block implements EntityBlock {
    public DepotBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DepotBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof DepotBlockEntity depot) || player.getMainHandItem().isEmpty() && depot.getHeldItem().isEmpty()) {
            return InteractionResult.PASS;
        }
        ItemStack held = depot.getHeldItem();
        // The depot's stack goes straight into the main hand, swapping with what was held.
        // Create's depot returns its stack to the player's inventory and takes the held item as a
        // transported stack.
        depot.setHeldItem(player.getMainHandItem().copy());
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return InteractionResult.SUCCESS;
    }
}
