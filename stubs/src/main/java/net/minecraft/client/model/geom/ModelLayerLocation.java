// Stand-in for Minecraft's ModelLayerLocation: the name a model's geometry is registered under.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public record ModelLayerLocation(ResourceLocation model, String layer) {
}
