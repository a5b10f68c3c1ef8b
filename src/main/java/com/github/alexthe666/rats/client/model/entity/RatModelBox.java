package com.github.alexthe666.rats.client.model.entity;

import net.minecraft.client.model.geom.ModelPart;

/**
 * A rat model part posed by angles, in radians, that are put on the part when it is drawn.
 */
public class RatModelBox {
    public final ModelPart part;
    public float rotateAngleX;
    public float rotateAngleY;
    public float rotateAngleZ;

    public RatModelBox(ModelPart part) {
        this.part = part;
    }

    public void applyRotation() {
        this.part.xRot = this.rotateAngleX;
        this.part.yRot = this.rotateAngleY;
        this.part.zRot = this.rotateAngleZ;
    }
}
