// Stand-in for Minecraft's EntityRenderDispatcher: finds an entity's renderer, by its type or, for players, by skin, and runs it.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers;
    private final Map<PlayerSkin.Model, PlayerRenderer> playerRenderers;
    private boolean renderShadow = true;

    public EntityRenderDispatcher(Map<EntityType<?>, EntityRenderer<?>> renderers, Map<PlayerSkin.Model, PlayerRenderer> playerRenderers) {
        this.renderers = renderers;
        this.playerRenderers = playerRenderers;
    }

    // Shadows are drawn under entities in the world; the stand-in draws none either way.
    public void setRenderShadow(boolean renderShadow) {
        this.renderShadow = renderShadow;
    }

    public Map<PlayerSkin.Model, PlayerRenderer> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Every player gets the wide-arm renderer here, while Minecraft's dispatcher picks the
        // renderer by the player's own skin model.
        EntityRenderer<E> renderer = entity instanceof Player ? (EntityRenderer<E>) playerRenderers.get(PlayerSkin.Model.WIDE) : (EntityRenderer<E>) renderers.get(entity.getType());
        if (renderer == null) {
            throw new IllegalStateException("No renderer for " + entity.getType());
        }
        poseStack.pushPose();
        // Minecraft's dispatcher also adds the renderer's render offset here and draws fire and
        // shadows.
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, light);
        poseStack.popPose();
    }
}
