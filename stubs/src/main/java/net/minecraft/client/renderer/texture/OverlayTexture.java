// Stand-in for Minecraft's OverlayTexture: the red hurt tint and white flash; NO_OVERLAY is neither.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
