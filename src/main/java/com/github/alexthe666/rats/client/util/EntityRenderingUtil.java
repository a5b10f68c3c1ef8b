/*
 * A screen helper that draws a living entity in a GUI, the way the inventory shows the player. It
 * briefly overwrites the entity's body, view and head rotations so it faces the pointer, renders
 * through the shared dispatcher at full brightness, then restores the rotations and the
 * dispatcher's shadow setting.
 */
package com.github.alexthe666.rats.client.util;

import com.github.alexthe666.rats.RatsMod;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

public final class EntityRenderingUtil {
    private EntityRenderingUtil() {
    }

    /**
     * Draws the entity in a screen at (x, y), its feet there, turned toward the pointer that lies
     * lookX and lookY away, the way the player's inventory draws the player. Its own rotations are
     * put back afterwards.
     */
    public static void drawEntityOnScreen(GuiGraphics graphics, int x, int y, float scale, float lookX, float lookY, LivingEntity entity, boolean renderShadow) {
        try {
            // atan of the offset over 40 gives a small angle in radians; lookX 40 gives about
            // 0.785, so the body turns to 180 + 15.7 degrees and the view to 180 + 31.4.
            float yaw = (float) Math.atan(lookX / 40.0F);
            float pitch = (float) Math.atan(lookY / 40.0F);
            // Saved before being overwritten, so the entity's real pose can be put back after
            // drawing.
            float bodyRot = entity.yBodyRot;
            float yRot = entity.getYRot();
            float xRot = entity.getXRot();
            float headRot = entity.yHeadRot;
            // The 180-degree base turns the entity to face the viewer.
            entity.yBodyRot = 180.0F + yaw * 20.0F;
            entity.setYRot(180.0F + yaw * 40.0F);
            entity.setXRot(-pitch * 20.0F);
            entity.yHeadRot = entity.getYRot();
            PoseStack poseStack = graphics.pose();
            poseStack.pushPose();
            poseStack.translate(x, y, 50.0D);
            // The negative z scale flips depth so the model faces out of the screen, and the
            // 180-degree Z turn sets it upright, since screen y grows downward.
            poseStack.scale(scale, scale, -scale);
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            // The shadow flag lives on the shared dispatcher, so it is set back to true after this
            // draw.
            dispatcher.setRenderShadow(renderShadow);
            // 0xF000F0 is full block and sky light, so the entity is drawn fully lit whatever its
            // surroundings.
            dispatcher.render(entity, 0.0D, 0.0D, 0.0D, 0.0F, 1.0F, poseStack, graphics.bufferSource(), 0xF000F0);
            dispatcher.setRenderShadow(true);
            poseStack.popPose();
            entity.yBodyRot = bodyRot;
            entity.setYRot(yRot);
            entity.setXRot(xRot);
            entity.yHeadRot = headRot;
        } catch (RuntimeException e) {
            // The entity's UUID is logged with the error before rethrowing.
            RatsMod.LOGGER.error("Не удалось нарисовать сущность {} на экране", entity.getUUID(), e);
            throw e;
        }
    }
}
