/*
 * Draws the Ratlantis token block entity. Everything is moved to the block centre, raised 1.5, and
 * spun about Y by a rotation interpolated between the last two ticks. Inside that spin it sends
 * one batch of vertices to the token render type at 1.5 scale. It then draws a raw marbled cheese
 * block item that grows with the entity's tick count.
 */
package com.github.alexthe666.rats.client.render.block;

import com.github.alexthe666.rats.client.render.RatsRenderType;
import com.github.alexthe666.rats.client.util.VertexRenderingUtil;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.server.block.entity.RatlantisTokenBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class RatlantisTokenRenderer implements BlockEntityRenderer<RatlantisTokenBlockEntity> {
    /**
     * Sine of 60 degrees, the X offset of the triangle points at 210 and 330 degrees on a unit
     * circle.
     */
    private static final float HALF_SQRT_3 = (float) (Math.sqrt(3.0) / 2.0);
    private final ItemRenderer itemRenderer;

    public RatlantisTokenRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.getItemRenderer();
    }

    @Override
    public void render(RatlantisTokenBlockEntity ratlantisTokenBlockEntity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        poseStack.pushPose();
        poseStack.translate(0.5F, 1.5F, 0.5F);
        // Interpolating between ticks keeps the spin smooth between ticks. With previous 1.0,
        // current 1.2 and partialTicks 0.5, the angle is 1.1.
        float angle = ratlantisTokenBlockEntity.ratRotationPrev + (ratlantisTokenBlockEntity.ratRotation - ratlantisTokenBlockEntity.ratRotationPrev) * partialTicks;
        // ratRotation is in radians and is converted here, so 1.1 radians becomes about 63
        // degrees.
        poseStack.mulPose(Axis.YP.rotationDegrees(angle * (180F / (float) Math.PI)));
        // This inner push keeps the 1.5 scale off the cheese, which is drawn after the matching
        // pop.
        poseStack.pushPose();
        poseStack.scale(1.5F, 1.5F, 1.5F);
        // This matrix is taken after the offset, spin and scale, so every vertex sent below
        // inherits all three.
        Matrix4f matrix4f = poseStack.last().pose();
        VertexConsumer vertexConsumer = buffer.getBuffer(RatsRenderType.getRatlantisToken());
        // The vertices enter the token buffer in this order: the two from vertex01, then vertex2,
        // vertex3 and vertex4.
        vertex01(vertexConsumer, matrix4f, 0);
        vertex2(vertexConsumer, matrix4f, 0.0F, 0.0F);
        vertex3(vertexConsumer, matrix4f, 0.0F, 0.0F);
        vertex4(vertexConsumer, matrix4f, 0.0F, 0.0F);
        poseStack.popPose();
        // The cheese grows from nothing to full size over 592 ticks. At tickCount 296, growth = 0.5
        // and y = 0.5 - 1.25 * 0.5 * 0.5 = 0.1875. At 0 or below, nothing is drawn.
        float growth = Math.min(1f, ratlantisTokenBlockEntity.tickCount / 592f);
        if (growth > 0.0F) {
            poseStack.pushPose();
            poseStack.scale(growth, growth, growth);
            poseStack.translate(0, 0.5F - 1.25F * growth * 0.5F, 0.0F);
            // The cheese is drawn in the FIXED context with the light and overlay given to this
            // block entity, so it is lit like the block.
            Minecraft.getInstance().getItemRenderer().renderStatic(new ItemStack(RatsBlockRegistry.MARBLED_CHEESE_RAW.get()), ItemDisplayContext.FIXED, light, overlay, poseStack, buffer, null, 0);
            poseStack.popPose();
        }
        // Pops the outer pose pushed at the start, undoing the centre offset and the spin.
        poseStack.popPose();
    }

    /**
     * Adds two white vertices at the matrix origin, with the given value as the last argument of
     * each.
     */
    private static void vertex01(VertexConsumer consumer, Matrix4f matrix4f, int color) {
        VertexRenderingUtil.addVertex(consumer, matrix4f, 0.0F, 0.0F, 0.0F, 255, 255, 255, color);
        VertexRenderingUtil.addVertex(consumer, matrix4f, 0.0F, 0.0F, 0.0F, 255, 255, 255, color);
    }

    /**
     * vertex2, vertex3 and vertex4 lie on a circle of that radius at 210°, 330° and 90°. With radius 1
     * they are (-0.866, -0.5), (0.866, -0.5) and (0, 1) in X/Z.
     */
    private static void vertex2(VertexConsumer consumer, Matrix4f matrix4f, float y, float radius) {
        VertexRenderingUtil.addVertex(consumer, matrix4f, -HALF_SQRT_3 * radius, y, -0.5F * radius, 255, 169, 33, 0);
    }

    private static void vertex3(VertexConsumer consumer, Matrix4f matrix4f, float y, float radius) {
        VertexRenderingUtil.addVertex(consumer, matrix4f, HALF_SQRT_3 * radius, y, -0.5F * radius, 255, 169, 33, 0);
    }

    private static void vertex4(VertexConsumer consumer, Matrix4f matrix4f, float y, float radius) {
        VertexRenderingUtil.addVertex(consumer, matrix4f, 0.0F, y, radius, 255, 169, 33, 0);
    }
}
