/*
 * A tube block with twelve boolean state properties: six record whether a side joins a
 * neighbouring tube or cage, six whether a player has opened that side. Connections are set on
 * placement through RatTubePathHelper and refreshed in updateShape when a neighbour changes. Using
 * a face toggles its open flag on the server and records or clears the entrance through the same
 * helper. Open flags are never changed by neighbours, only by use.
 */
package com.github.alexthe666.rats.server.block;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.RatTubeBlockEntity;
import com.github.alexthe666.rats.server.misc.RatTubePathHelper;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A tube rats travel through. It joins the tubes and cages beside it, and a player opens or
 * closes a side by using that face.
 */
public class RatTubeBlock extends Block implements EntityBlock {
    /**
     * Connection flags, one per side, true while the neighbour on that side is a tube or a cage.
     */
    public static final BooleanProperty UP = BooleanProperty.create("up");
    public static final BooleanProperty DOWN = BooleanProperty.create("down");
    public static final BooleanProperty NORTH = BooleanProperty.create("north");
    public static final BooleanProperty SOUTH = BooleanProperty.create("south");
    public static final BooleanProperty EAST = BooleanProperty.create("east");
    public static final BooleanProperty WEST = BooleanProperty.create("west");
    /**
     * Open flags, one per side, flipped when a player uses that face.
     */
    public static final BooleanProperty OPEN_UP = BooleanProperty.create("open_up");
    public static final BooleanProperty OPEN_DOWN = BooleanProperty.create("open_down");
    public static final BooleanProperty OPEN_NORTH = BooleanProperty.create("open_north");
    public static final BooleanProperty OPEN_SOUTH = BooleanProperty.create("open_south");
    public static final BooleanProperty OPEN_EAST = BooleanProperty.create("open_east");
    public static final BooleanProperty OPEN_WEST = BooleanProperty.create("open_west");
    /**
     * Lets createBlockStateDefinition register all six open flags in one pass.
     */
    public static final List<BooleanProperty> ALL_OPEN_PROPS = List.of(OPEN_UP, OPEN_DOWN, OPEN_NORTH, OPEN_SOUTH, OPEN_EAST, OPEN_WEST);

    public RatTubeBlock(Properties properties) {
        super(properties);
        // Every direction's connect and open flag starts false, so a fresh tube is unconnected and
        // closed; this works because Block's constructor has already built the state definition
        // with these properties.
        BlockState state = defaultBlockState();
        for (Direction direction : Direction.values()) {
            state = state.setValue(RatTubePathHelper.getConnectProperty(direction), false).setValue(RatTubePathHelper.getOpenProperty(direction), false);
        }
        registerDefaultState(state);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All twelve properties must be registered here, or the setValue calls in the constructor
        // and below would throw.
        builder.add(UP, DOWN, NORTH, SOUTH, EAST, WEST);
        ALL_OPEN_PROPS.forEach(builder::add);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = this.defaultBlockState();
        // Placement asks the helper about each side, while the open flags keep their default
        // false.
        for (Direction direction : Direction.values()) {
            state = state.setValue(RatTubePathHelper.getConnectProperty(direction), RatTubePathHelper.isTubeLink(context.getLevel(), context.getClickedPos(), direction));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side facing the changed neighbour is recomputed; its open flag is left as it
        // is, so a side can stay open after its neighbour is gone.
        return state.setValue(RatTubePathHelper.getConnectProperty(direction), neighborState.getBlock() instanceof RatTubeBlock || neighborState.getBlock() instanceof RatCageBlock);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RatTubeBlockEntity(pos, state);
    }

    // Using a face opens that side to rats, or closes it again.
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        try {
            // The client changes nothing and waits for the server's new state.
            if (level.isClientSide()) {
                return InteractionResult.SUCCESS;
            }
            Direction side = hitResult.getDirection();
            // The new value is the inverse of the current one, so each use toggles that face.
            boolean open = !RatTubePathHelper.isPassageOpen(state, side);
            // Flag 3 notifies neighbours and sends the new state to clients.
            level.setBlock(pos, state.setValue(RatTubePathHelper.getOpenProperty(side), open), 3);
            // Opening records the used face as the entrance; closing clears the entrance by
            // position alone, whichever face was closed.
            if (open) {
                RatTubePathHelper.setEntranceMount(level, pos, side);
            } else {
                RatTubePathHelper.clearEntranceMount(level, pos);
            }
            return InteractionResult.SUCCESS;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось открыть сторону трубы {} игроком {}", pos, player.getUUID(), e);
            throw e;
        }
    }
}
