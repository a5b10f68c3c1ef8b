package com.github.alexthe666.rats.server.items;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;

/**
 * A hat, worn in the helmet slot by players and rats; it is drawn with its own texture under
 * textures/model/hat.
 */
public class HatItem extends ArmorItem {
    private final float ratOffsetOnHead;

    public HatItem(float ratOffsetOnHead, Properties properties) {
        super(ArmorMaterials.LEATHER, Type.HELMET, properties);
        this.ratOffsetOnHead = ratOffsetOnHead;
    }

    // How far up the hat sits on a rat's head, in head units after the base hat scale.
    public float getRatOffsetOnHead() {
        return this.ratOffsetOnHead;
    }

    // The base poses fit every hat here; a hat modelled off centre would set itself right in these.
    public void transformOnHead(AbstractRat rat, PoseStack poseStack) {
    }

    public void transformOnHeadForPlayer(PoseStack poseStack) {
    }
}
