/*
 * Renderer for tamed rats. It bakes StaticRatModel from the RAT layer, casts a shadow of radius
 * 0.25, and adds RatHeadLayer with its own baked outer-armour humanoid model. Every rat gets the
 * same single texture.
 */
package com.github.alexthe666.rats.client.render.entity;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.model.RatsModelLayers;
import com.github.alexthe666.rats.client.model.entity.StaticRatModel;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws a rat and what it wears on its head.
 */
public class TamedRatRenderer extends MobRenderer<TamedRat, StaticRatModel<TamedRat>> {
    /**
     * One texture for every rat, whatever its state.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, "textures/entity/rat/rat.png");

    public TamedRatRenderer(EntityRendererProvider.Context context) {
        super(context, new StaticRatModel<>(context.bakeLayer(RatsModelLayers.RAT)), 0.25F);
        // The RAT layer must have been registered in RatsClient before this runs, or bakeLayer has
        // no mesh to bake.
        this.addLayer(new RatHeadLayer(this, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER_OUTER_ARMOR))));
    }

    @Override
    public ResourceLocation getTextureLocation(TamedRat rat) {
        return TEXTURE;
    }
}
