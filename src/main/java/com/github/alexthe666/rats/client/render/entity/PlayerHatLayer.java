/*
 * A render layer on each player renderer that draws a mod hat worn in the head slot. For such a
 * hat it saves the pose, has RatHeadEquipmentAdapter offset the pose and pick the model, copies
 * the player's head angles onto that model, and hands off to RatHeadLayer.renderHead. Anything
 * isModHat rejects is not drawn by this layer.
 */
package com.github.alexthe666.rats.client.render.entity;

import com.github.alexthe666.rats.client.render.RatHeadEquipmentAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A hat a player wears, drawn as the head of an armour model that turns with the player's head.
 */
public class PlayerHatLayer extends RenderLayer<Player, HumanoidModel<Player>> {
    /**
     * The fallback model, baked by RatsClient from the outer armour layer; the adapter may return
     * another model instead.
     */
    private final HumanoidModel<Player> hatModel;

    public PlayerHatLayer(RenderLayerParent<Player, HumanoidModel<Player>> renderer, HumanoidModel<Player> hatModel) {
        super(renderer);
        this.hatModel = hatModel;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, Player player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = player.getItemBySlot(EquipmentSlot.HEAD);
        if (!RatHeadEquipmentAdapter.isModHat(stack)) {
            return;
        }
        // The push and pop keep the hat's offsets from leaking into the layers drawn after it.
        poseStack.pushPose();
        RatHeadEquipmentAdapter.applyPlayerHatPose(stack, poseStack);
        HumanoidModel<?> model = RatHeadEquipmentAdapter.resolveHelmetModel(player, stack, this.hatModel);
        // Synced after the model is chosen, so whichever model is used gets the player's current
        // head angles.
        RatHeadEquipmentAdapter.syncPlayerHatHeadPose(this.getParentModel(), model);
        RatHeadLayer.renderHead(model, player, stack, poseStack, buffer, light);
        poseStack.popPose();
    }
}
