/*
 * The igloo decoration model: one 14 by 10 by 14 box under the part name "igloo", shared by the
 * constructor and createBodyLayer.
 */
package com.github.alexthe666.rats.client.model.deco;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

/**
 * The rat igloo, a dome a rat sleeps in.
 */
public class RatIglooModel<T extends Entity> extends RatDecoModel<T> {
    public RatIglooModel(ModelPart root) {
        super(root, "igloo");
    }

    public static LayerDefinition createBodyLayer() {
        // x and z run from -7 to 7 about the centre, and y from -10 to 0, so the dome's base rests
        // on the part's origin.
        return createLayer("igloo", CubeListBuilder.create().addBox(-7.0F, -10.0F, -7.0F, 14.0F, 10.0F, 14.0F));
    }
}
