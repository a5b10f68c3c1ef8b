// Stand-in for Minecraft's CubeListBuilder: the boxes of one model part, in pixels.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    final List<float[]> boxes = new ArrayList<>();

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        return addBox(x, y, z, width, height, depth, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth, CubeDeformation grow) {
        // Only the grown corners are kept, with none of the texture offsets or mirroring that
        // Minecraft's builder keeps for each box.
        boxes.add(new float[] {x - grow.grow(), y - grow.grow(), z - grow.grow(), x + width + grow.grow(), y + height + grow.grow(), z + depth + grow.grow()});
        return this;
    }
}
