// Stand-in for Minecraft's BlockEntityRenderDispatcher: finds the renderer of a block entity's type and runs it.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import standin.RecordingBuffers;

public class BlockEntityRenderDispatcher {
    private static final int FULL_BRIGHT = 0xF000F0;
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers;

    public BlockEntityRenderDispatcher(Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers) {
        this.renderers = renderers;
    }

    public <T extends BlockEntity> void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        renderItem(blockEntity, partialTick, poseStack, buffer, FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
    }

    // An item drawn as its block entity; recorded as a call, then drawn by its renderer if it has one.
    public <T extends BlockEntity> void renderItem(T blockEntity, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        RecordingBuffers.record(buffer, blockEntity, "block_entity", poseStack.last().pose());
        renderItem(blockEntity, 0.0F, poseStack, buffer, light, overlay);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void renderItem(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        BlockEntityRenderer<T> renderer = (BlockEntityRenderer<T>) renderers.get(blockEntity.getType());
        if (renderer != null) {
            renderer.render(blockEntity, partialTick, poseStack, buffer, light, overlay);
        }
    }
}
