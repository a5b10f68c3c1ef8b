// Stand-in for Minecraft's PlayerSkin: only its two arm models, by which player renderers are kept.
package net.minecraft.client.resources;

public final class PlayerSkin {
    private PlayerSkin() {
    }

    public enum Model {
        SLIM,
        WIDE
    }
}
