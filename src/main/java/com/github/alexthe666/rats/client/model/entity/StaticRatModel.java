/*
 * A rat model with two parts, body and head. createBodyLayer defines them and the constructor
 * picks them out of the baked root. setupAnim stores the look angles on the head box, and
 * renderToBuffer copies them onto the head part before drawing both parts. translateToHead lets
 * head layers move to the head's pivot.
 */
package com.github.alexthe666.rats.client.model.entity;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

/**
 * A rat standing still: its body, and a head that turns where the rat looks.
 */
public class StaticRatModel<T extends AbstractRat> extends AbstractRatModel<T> {
    /**
     * Public so layers can read the head's pivot; its stored angles reach the part only when the
     * model is drawn.
     */
    public final RatModelBox head;
    private final ModelPart body;

    public StaticRatModel(ModelPart root) {
        this.body = root.getChild("body");
        this.head = new RatModelBox(root.getChild("head"));
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("body", CubeListBuilder.create().addBox(-2.5F, -3.0F, -4.0F, 5.0F, 4.0F, 8.0F), PartPose.offset(0.0F, 22.0F, 0.0F));
        // The head's pivot (0, 20, -4) sits above and in front of the body's pivot (0, 22, 0).
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create().addBox(-2.0F, -2.0F, -4.0F, 4.0F, 3.0F, 4.0F), PartPose.offset(0.0F, 20.0F, -4.0F));
        return LayerDefinition.create(mesh, 64, 32);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // netHeadYaw and headPitch arrive in degrees and the part wants radians; for example 90
        // degrees becomes about 1.571.
        this.head.rotateAngleY = (float) Math.toRadians(netHeadYaw);
        this.head.rotateAngleX = (float) Math.toRadians(headPitch);
    }

    @Override
    public void translateToHead(PoseStack poseStack) {
        // Pivots are in sixteenths of a block, so dividing by 16 gives block units; the head's (0,
        // 20, -4) moves the pose by (0, 1.25, -0.25).
        poseStack.translate(this.head.part.x / 16.0F, this.head.part.y / 16.0F, this.head.part.z / 16.0F);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        // Must come before the head is drawn, or the part keeps whatever angles it last had.
        this.head.applyRotation();
        this.body.render(poseStack, consumer, light, overlay, color);
        this.head.part.render(poseStack, consumer, light, overlay, color);
    }
}
