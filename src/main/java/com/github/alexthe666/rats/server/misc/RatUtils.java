package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.RatQuarryBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.github.alexthe666.rats.server.entity.rat.RatCommand;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.world.RatProtectedTreeBlocksData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.items.IItemHandler;

public final class RatUtils {
    private RatUtils() {
    }

    /**
     * Any int maps onto a command, wrapping past either end, so a stale or stepped ordinal still
     * names one.
     */
    public static RatCommand wrapCommand(int ordinal) {
        RatCommand[] commands = RatCommand.values();
        return commands[Math.floorMod(ordinal, commands.length)];
    }

    // A tube that rats can get into: at least one of its sides is open.
    public static boolean isOpenRatTube(BlockGetter level, BlockPos pos) {
        return RatTubePathHelper.hasOpenPassage(level.getBlockState(pos));
    }

    /**
     * Blocks marked in the level's protected set, and the ladder platforms of a quarry nearby, are
     * off limits to rats.
     */
    public static boolean isBlockProtected(Level level, BlockPos pos, AbstractRat rat) {
        try {
            RatProtectedTreeBlocksData data = RatProtectedTreeBlocksData.get(level);
            return data != null && data.isProtected(pos) || RatQuarryBlockEntity.isProtectedByNearbyQuarry(level, pos);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проверить защиту блока {} для крысы {}", pos, rat.getUUID(), e);
            throw e;
        }
    }

    /**
     * A rat may break a block that is neither protected nor unbreakable (negative hardness).
     */
    public static boolean canRatBreakBlock(Level level, BlockPos pos, AbstractRat rat) {
        try {
            return !isBlockProtected(level, pos, rat) && level.getBlockState(pos).getDestroySpeed(level, pos) >= 0.0F;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проверить, может ли крыса {} сломать блок {}", rat.getUUID(), pos, e);
            throw e;
        }
    }

    /**
     * A random slot the rat can take at least one item from, or -1 when there is none.
     */
    public static int getItemSlotFromItemHandler(TamedRat rat, IItemHandler handler, RandomSource random) {
        try {
            List<Integer> slots = new ArrayList<>();
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                if (!handler.extractItem(slot, 1, true).isEmpty()) {
                    slots.add(slot);
                }
            }
            return slots.isEmpty() ? -1 : slots.get(random.nextInt(slots.size()));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось выбрать слот инвентаря для крысы {}", rat.getUUID(), e);
            throw e;
        }
    }
}
