package com.github.alexthe666.rats.server.items;

import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;

/**
 * A rat hammock of one dye colour; its item renderer tints the hammock model with it.
 */
public class RatHammockItem extends Item {
    public final DyeColor color;

    public RatHammockItem(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
    }
}
