// Stand-in for Minecraft's EnchantmentHelper: rolls table enchantments for an item.
package net.minecraft.world.item.enchantment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    /**
     * A plain roll: higher table levels give more enchantments and higher enchantment levels
     * (level / 8 + 1, capped at each one's maximum). A book becomes an enchanted book that
     * stores them.
     */
    public static ItemStack enchantItem(RandomSource random, ItemStack stack, int level, Stream<? extends Holder<Enchantment>> candidates) {
        List<Holder<Enchantment>> options = new ArrayList<>(candidates.toList());
        if (options.isEmpty()) {
            return stack;
        }
        Map<Holder<Enchantment>, Integer> chosen = new HashMap<>();
        int count = 1 + random.nextInt(1 + level / 10);
        for (int i = 0; i < count && !options.isEmpty(); i++) {
            Holder<Enchantment> enchantment = options.remove(random.nextInt(options.size()));
            chosen.put(enchantment, Mth.clamp(level / 8 + 1, 1, enchantment.value().getMaxLevel()));
        }
        if (stack.is(Items.BOOK)) {
            ItemStack book = new ItemStack(Items.ENCHANTED_BOOK, stack.getCount());
            book.set(DataComponents.STORED_ENCHANTMENTS, new ItemEnchantments(chosen));
            return book;
        }
        stack.set(DataComponents.ENCHANTMENTS, new ItemEnchantments(chosen));
        return stack;
    }
}
