// Stand-in for Minecraft's EntityRendererProvider: builds an entity renderer once the client is up.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    record Context(EntityModelSet getModelSet, ItemRenderer getItemRenderer) {
        public ModelPart bakeLayer(ModelLayerLocation location) {
            return getModelSet.bakeLayer(location);
        }
    }
}
