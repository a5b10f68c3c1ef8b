// Stand-in for Minecraft's CubeDeformation: how much a box grows on every side, as armour over a body.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
}
