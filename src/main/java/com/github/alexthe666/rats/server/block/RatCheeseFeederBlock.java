/*
 * Makes the cheese feeder a block with a block entity, a has_cheese state flag and a menu. Each
 * placed feeder gets a RatCheeseFeederBlockEntity, which the server ticks through
 * RatCheeseFeederBlockEntity.tick. Using the block by hand opens that block entity as a menu on
 * the server.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * Holds cheese for rats; its model shows whether any is left.
 */
public class RatCheeseFeederBlock extends Block implements EntityBlock {
    /**
     * Set to false in the constructor, so a newly placed feeder shows as empty until the server
     * tick corrects it.
     */
    public static final BooleanProperty HAS_CHEESE = BooleanProperty.create("has_cheese");

    public RatCheeseFeederBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(HAS_CHEESE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HAS_CHEESE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RatCheeseFeederBlockEntity(pos, state);
    }

    // Only the server corrects the block state; the client gets it with the block update.
    @Override
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The type check keeps the cast sound, because only the feeder's own block entity type
        // receives the feeder tick. The double cast goes through the concrete ticker type to
        // satisfy the compiler.
        return level.isClientSide() || type != RatsBlockEntityRegistry.RAT_CHEESE_FEEDER.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<RatCheeseFeederBlockEntity>) RatCheeseFeederBlockEntity::tick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        try {
            if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RatCheeseFeederBlockEntity feeder) {
                // This compiles only because the feeder block entity is a MenuProvider. The client
                // does nothing and waits for the server to open the screen.
                player.openMenu(feeder);
            }
            // SUCCESS is returned on both sides, even with no block entity, so the click is always
            // consumed.
            return InteractionResult.SUCCESS;
        } catch (RuntimeException e) {
            // Logs the position and the player's UUID, then rethrows so the failure still reaches
            // the caller.
            RatsMod.LOGGER.error("Не удалось открыть кормушку {} для игрока {}", pos, player.getUUID(), e);
            throw e;
        }
    }
}
