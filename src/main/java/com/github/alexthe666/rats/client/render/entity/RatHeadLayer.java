/*
 * Draws a tamed rat's head-slot item. For anything the adapter counts as head armour, it moves the
 * pose to the rat's head, applies a hat pose for mod hats or a fixed helmet pose for other
 * helmets, picks a model and copies the rat's head angles onto it, then draws. renderHead draws
 * only a humanoid model's head, with the item's armour texture, and PlayerHatLayer uses it too.
 */
package com.github.alexthe666.rats.client.render.entity;

import com.github.alexthe666.rats.client.model.entity.StaticRatModel;
import com.github.alexthe666.rats.client.render.RatHeadEquipmentAdapter;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * A hat or helmet the rat wears, drawn as the head of an armour model set on the rat's head.
 */
public class RatHeadLayer extends RenderLayer<TamedRat, StaticRatModel<TamedRat>> {
    /**
     * The fallback outer-armour model baked by TamedRatRenderer; the adapter may swap in another.
     */
    private final HumanoidModel<TamedRat> helmetModel;

    public RatHeadLayer(RenderLayerParent<TamedRat, StaticRatModel<TamedRat>> renderer, HumanoidModel<TamedRat> helmetModel) {
        super(renderer);
        this.helmetModel = helmetModel;
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int light, TamedRat rat, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ItemStack stack = rat.getItemBySlot(EquipmentSlot.HEAD);
        // An item the adapter does not count as head armour draws nothing here.
        if (!RatHeadEquipmentAdapter.isHeadArmorItem(stack)) {
            return;
        }
        poseStack.pushPose();
        // The move to the head's pivot comes first, so the hat and helmet offsets that follow are
        // relative to the rat's head.
        RatHeadEquipmentAdapter.translateToRatHead(this.getParentModel(), poseStack);
        // Mod hats and other helmets are posed differently on the rat's small head.
        if (RatHeadEquipmentAdapter.isModHat(stack)) {
            RatHeadEquipmentAdapter.applyRatHatPose(rat, stack, poseStack);
        } else {
            RatHeadEquipmentAdapter.applyRatStaticHelmetPose(rat, stack, poseStack);
        }
        HumanoidModel<?> model = RatHeadEquipmentAdapter.resolveHelmetModel(rat, stack, this.helmetModel);
        // Synced after the model is chosen, so the drawn model carries the rat's head angles.
        RatHeadEquipmentAdapter.syncRatHelmetHeadPose(this.getParentModel(), model);
        renderHead(model, rat, stack, poseStack, buffer, light);
        poseStack.popPose();
    }

    // Only the model's head is drawn, with the headwear's texture.
    static void renderHead(HumanoidModel<?> model, LivingEntity wearer, ItemStack stack, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Hides every part but the head, so only headwear shows.
        RatHeadEquipmentAdapter.showHeadOnly(model);
        // The pose is synced onto the head alone; the outer layer always follows it, as in the game.
        model.hat.copyFrom(model.head);
        // armorCutoutNoCull draws with alpha cutout and no face culling, using the texture the
        // adapter resolves for the head slot.
        RenderType type = RenderType.armorCutoutNoCull(RatHeadEquipmentAdapter.resolveHelmetTexture(wearer, stack, EquipmentSlot.HEAD, null));
        // NO_OVERLAY leaves out the hurt tint, and colour -1 (all bits set, opaque white) leaves
        // the texture untinted.
        model.renderToBuffer(poseStack, buffer.getBuffer(type), light, OverlayTexture.NO_OVERLAY, -1);
    }
}
