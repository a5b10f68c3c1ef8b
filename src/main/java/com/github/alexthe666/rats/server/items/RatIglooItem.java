package com.github.alexthe666.rats.server.items;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

/**
 * A rat igloo of one dye colour; its item renderer tints the igloo model with it.
 */
public class RatIglooItem extends Item {
    public final DyeColor color;

    public RatIglooItem(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }
}
