// Stand-in for Create's seat: using it sits the user on the seat's entity, made when the first one sits.
package com.simibubi.create.content.contraptions.actors.seat;

import java.util.List;

import com.simibubi.create.CreateContent;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class SeatBlock extends Block {
    public SeatBlock(Properties properties) {
        super(properties);
    }

    /**
     * Create passes for a sneaking user or a seat a player already holds; this stub seats the user
     * regardless.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        List<SeatEntity> seats = level.getEntitiesOfClass(SeatEntity.class, new AABB(pos));
        SeatEntity seat = seats.isEmpty() ? CreateContent.SEAT_ENTITY.create(level) : seats.get(0);
        if (seats.isEmpty()) {
            seat.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
            level.addFreshEntity(seat);
        }
        player.startRiding(seat, true);
        return InteractionResult.SUCCESS;
    }
}
