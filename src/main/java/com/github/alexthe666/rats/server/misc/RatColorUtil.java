package com.github.alexthe666.rats.server.misc;

import net.minecraft.world.item.DyeColor;

public final class RatColorUtil {
    private RatColorUtil() {
    }

    /**
     * The dye's tint as red, green and blue from 0 to 1.
     */
    public static float[] getDyeRgb(DyeColor color) {
        int rgb = color.getTextureDiffuseColor();
        return new float[] {(rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F};
    }
}
