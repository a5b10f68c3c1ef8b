package com.github.alexthe666.rats.client.render;

import net.minecraft.client.renderer.RenderType;

public final class RatsRenderType {
    // The token's rays are bare coloured vertices, drawn bright like the game's beams.
    private static final RenderType RATLANTIS_TOKEN = RenderType.lightning();

    private RatsRenderType() {
    }

    public static RenderType getRatlantisToken() {
        return RATLANTIS_TOKEN;
    }
}
