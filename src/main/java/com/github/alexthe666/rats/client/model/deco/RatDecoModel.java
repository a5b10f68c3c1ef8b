/*
 * Base for single-part decoration models. A subclass builds its mesh through createLayer and
 * passes the same part name to the constructor, which looks that child up in the baked root. The
 * part never animates, and rendering draws it with the caller's light, overlay and colour.
 */
package com.github.alexthe666.rats.client.model.deco;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.Entity;

/**
 * A rat decoration drawn for its item: one still part, standing on the block's floor.
 */
public abstract class RatDecoModel<T extends Entity> extends EntityModel<T> {
    private final ModelPart part;

    protected RatDecoModel(ModelPart root, String name) {
        // getChild finds nothing if this name differs from the one given to createLayer, so a
        // subclass must pass the same string to both.
        this.part = root.getChild(name);
    }

    protected static LayerDefinition createLayer(String name, CubeListBuilder box) {
        MeshDefinition mesh = new MeshDefinition();
        // The 24-unit y offset puts the part's origin on the ground line entity models use, so
        // boxes built with negative y stand on it.
        mesh.getRoot().addOrReplaceChild(name, box, PartPose.offset(0.0F, 24.0F, 0.0F));
        // The texture sheet is 64 by 32 pixels.
        return LayerDefinition.create(mesh, 64, 32);
    }

    /**
     * Left empty: decorations hold one fixed pose.
     */
    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int light, int overlay, int color) {
        this.part.render(poseStack, consumer, light, overlay, color);
    }
}
