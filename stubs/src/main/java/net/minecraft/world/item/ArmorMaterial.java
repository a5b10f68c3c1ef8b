// Stand-in for Minecraft's ArmorMaterial: only the texture layers armour of this material is drawn with.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record ArmorMaterial(List<Layer> layers) {
    public static final class Layer {
        private final ResourceLocation assetName;

        public Layer(ResourceLocation assetName) {
            this.assetName = assetName;
        }

        // The outer texture is layer 1, the inner (leggings) layer 2.
        public ResourceLocation texture(boolean innerModel) {
            return ResourceLocation.fromNamespaceAndPath(assetName.getNamespace(), "textures/models/armor/" + assetName.getPath() + "_layer_" + (innerModel ? 2 : 1) + ".png");
        }
    }
}
