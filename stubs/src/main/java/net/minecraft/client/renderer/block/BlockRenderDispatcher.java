// Stand-in for Minecraft's BlockRenderDispatcher: draws a block state as a model, here recorded as a call.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;
import standin.RecordingBuffers;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        RecordingBuffers.record(buffer, state, "block", poseStack.last().pose());
    }
}
