/*
 * The hammock decoration model: one box under the part name "hammock", the name both the
 * constructor and createBodyLayer use.
 */
package com.github.alexthe666.rats.client.model.deco;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;

/**
 * The rat hammock, hung for a rat to sleep in.
 */
public class RatHammockModel<T extends Entity> extends RatDecoModel<T> {
    public RatHammockModel(ModelPart root) {
        super(root, "hammock");
    }

    public static LayerDefinition createBodyLayer() {
        // A box 16 wide, 4 tall and 10 deep; y runs from -4 to 0, so it sits right on the part's
        // origin.
        return createLayer("hammock", CubeListBuilder.create().addBox(-8.0F, -4.0F, -5.0F, 16.0F, 4.0F, 10.0F));
    }
}
