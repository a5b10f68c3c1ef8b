/*
 * Names the model layers for the rat igloo, hammock and rat, each in the mod's namespace with the
 * layer name "main"; RatsClient registers a mesh under each and the renderers bake them.
 */
package com.github.alexthe666.rats.client.model;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;

public final class RatsModelLayers {
    public static final ModelLayerLocation IGLOO = create("rat_igloo");
    public static final ModelLayerLocation HAMMOCK = create("rat_hammock");
    public static final ModelLayerLocation RAT = create("rat");

    private RatsModelLayers() {
    }

    /**
     * For example "rat" gives the location rats:rat with layer "main".
     */
    private static ModelLayerLocation create(String name) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, name), "main");
    }
}
