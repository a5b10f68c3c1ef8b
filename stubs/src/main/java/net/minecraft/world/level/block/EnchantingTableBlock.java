// Stand-in for Minecraft's EnchantingTableBlock: finds the bookshelves that power it.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;

/**
 * Carries no block entity here, unlike Minecraft's table, which has one for its book.
 */
public class EnchantingTableBlock extends Block {
    // The ring two blocks out, on the table's level and the one above.
    public static final List<BlockPos> BOOKSHELF_OFFSETS = offsets();

    public EnchantingTableBlock(Properties properties) {
        super(properties);
    }

    private static List<BlockPos> offsets() {
        List<BlockPos> offsets = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-2, 0, -2), new BlockPos(2, 1, 2))) {
            if (Math.abs(pos.getX()) == 2 || Math.abs(pos.getZ()) == 2) {
                offsets.add(pos);
            }
        }
        return List.copyOf(offsets);
    }

    public static boolean isValidBookShelf(Level level, BlockPos tablePos, BlockPos offset) {
        BlockPos shelf = tablePos.offset(offset);
        return level.getBlockState(shelf).getEnchantPowerBonus(level, shelf) != 0
                && level.getBlockState(tablePos.offset(offset.getX() / 2, offset.getY(), offset.getZ() / 2)).is(BlockTags.ENCHANTMENT_POWER_TRANSMITTER);
    }
}
