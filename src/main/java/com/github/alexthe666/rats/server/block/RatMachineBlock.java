/*
 * One block class serves every machine. The factory passed in decides which block entity each
 * placed block gets, and hand use opens that block entity as a menu on the server.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A machine block: it holds its block entity, and using it opens the block entity's menu when it
 * has one.
 */
public class RatMachineBlock extends Block implements EntityBlock {
    /**
     * A block entity constructor reference such as AutoCurdlerBlockEntity::new, called once for
     * each placed block.
     */
    private final BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntity;

    public RatMachineBlock(Properties properties, BlockEntityType.BlockEntitySupplier<? extends BlockEntity> blockEntity) {
        super(properties);
        this.blockEntity = blockEntity;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return this.blockEntity.create(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        try {
            if (!(level.getBlockEntity(pos) instanceof MenuProvider menu)) {
                // PASS when the block entity is missing or is not a MenuProvider, so the
                // interaction goes on to other handling.
                return InteractionResult.PASS;
            }
            if (!level.isClientSide()) {
                player.openMenu(menu);
            }
            // SUCCESS on both sides: the client consumes the click while the server opens the
            // screen.
            return InteractionResult.SUCCESS;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось открыть машину {} для игрока {}", pos, player.getUUID(), e);
            // Logs the position and the player's UUID, then rethrows so the error still reaches
            // the caller.
            throw e;
        }
    }
}
