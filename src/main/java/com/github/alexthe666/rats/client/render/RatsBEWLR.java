/*
 * Renders item stacks for the mod's blocks through the block-entity-without-level item path.
 * renderByItem chooses a branch by item type. Igloos and hammocks draw a baked entity model tinted
 * with the item's dye colour. Tubes draw a block state through the block renderer. Other mod block
 * items whose block makes a block entity build a throwaway entity and hand it to the block entity
 * dispatcher. In GUI, ground and fixed contexts each branch shrinks its model to fit, while other
 * contexts keep full size; each branch pushes and pops its own pose, and renderByItem logs and
 * swallows errors.
 */
package com.github.alexthe666.rats.client.render;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.client.model.RatsModelLayers;
import com.github.alexthe666.rats.client.model.deco.RatHammockModel;
import com.github.alexthe666.rats.client.model.deco.RatIglooModel;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.block.entity.AutoCurdlerBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatHoleBlockEntity;
import com.github.alexthe666.rats.server.items.RatHammockItem;
import com.github.alexthe666.rats.server.items.RatIglooItem;
import com.github.alexthe666.rats.server.items.RatTubeItem;
import com.github.alexthe666.rats.server.items.RatsBlockItem;
import com.github.alexthe666.rats.server.misc.RatColorUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RatsBEWLR extends BlockEntityWithoutLevelRenderer {

    /**
     * Translucent entity render types bound to the igloo and hammock textures, built once and
     * shared by every render call.
     */
    private static final RenderType TEXTURE_RAT_IGLOO = RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath("rats", "textures/block/rat_igloo.png"));
    private static final RenderType TEXTURE_RAT_HAMMOCK = RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath("rats", "textures/block/rat_hammock_0.png"));
    /**
     * Baked once in the constructor from the mod's model layers and reused for every stack drawn,
     * so no model is rebuilt per frame.
     */
    private final RatIglooModel<?> igloo;
    private final RatHammockModel<?> hammock;

    /**
     * Needs the client instance ready, since the parent and both models pull the dispatcher and
     * the entity model set from it.
     */
    public RatsBEWLR() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(), Minecraft.getInstance().getEntityModels());
        this.igloo = new RatIglooModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(RatsModelLayers.IGLOO));
        this.hammock = new RatHammockModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(RatsModelLayers.HAMMOCK));
    }

    /**
     * The decoration items are checked first so they never reach the generic block entity path.
     * Any exception, including those the helpers log and rethrow, ends up in the catch below,
     * which logs it with the stack and swallows it.
     */
    public void renderByItem(ItemStack stack, ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        try {
            if (stack.getItem() instanceof RatIglooItem igloo) {
                this.renderIglooItem(igloo, transformType, ms, buffer, light, overlay);
                return;
            }

            if (stack.getItem() instanceof RatHammockItem hammock) {
                this.renderHammockItem(hammock, transformType, ms, buffer, light, overlay);
                return;
            }

            if (stack.getItem() instanceof RatTubeItem) {
                this.renderTubeItem(transformType, ms, buffer, light, overlay);
                return;
            }


            // Only the mod's own block items reach the generic path; every other item draws
            // nothing here.
            if (!(stack.getItem() instanceof RatsBlockItem blockItem)) return;

            Block block = blockItem.getBlock();
            if (!(block instanceof EntityBlock entityBlock)) return;

            // Built at BlockPos.ZERO from the default state, with no level, only to feed the
            // dispatcher below; it is not kept after this call.
            BlockEntity blockEntity = entityBlock.newBlockEntity(BlockPos.ZERO, block.defaultBlockState());
            if (blockEntity == null) return;

            // Rat hole block entities draw nothing through this class.
            if (blockEntity instanceof RatHoleBlockEntity) {
                return;
            }

            ms.pushPose();

            // Scales about the block centre: move to (0.5, 0.5, 0.5), scale, move back. With 0.65
            // a corner at (1, 1, 1) lands at 0.5 + 0.5 * 0.65 = 0.825.
            if (transformType == ItemDisplayContext.GUI || transformType == ItemDisplayContext.GROUND || transformType == ItemDisplayContext.FIXED) {
                float scale = (blockEntity instanceof AutoCurdlerBlockEntity) ? 0.5f : 0.65f;
                ms.translate(0.5f, 0.5f, 0.5f);
                ms.scale(scale, scale, scale);
                ms.translate(-0.5f, -0.5f, -0.5f);

                // This turn is applied after the move back, so the curdler pivots about the model
                // origin corner, not the block centre.
                if (blockEntity instanceof AutoCurdlerBlockEntity) {
                    ms.mulPose(Axis.YP.rotationDegrees(45));
                }
            }

            Minecraft.getInstance().getBlockEntityRenderDispatcher().renderItem(blockEntity, ms, buffer, light, overlay);
            ms.popPose();

        } catch (Exception e) {
            RatsMod.LOGGER.error("Ошибка BEWLR для предмета {}: {}", stack, e.getMessage(), e);
        }
    }

    /**
     * The pose comes from prepareDecorationPose with a 0.78 slot scale, and the item's dye colour
     * is packed as an opaque ARGB tint for the model.
     */
    private void renderIglooItem(RatIglooItem item, ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        try {
            ms.pushPose();
            prepareDecorationPose(transformType, ms, 0.78F);
            VertexConsumer consumer = buffer.getBuffer(TEXTURE_RAT_IGLOO);
            this.igloo.renderToBuffer(ms, consumer, light, overlay, packColor(RatColorUtil.getDyeRgb(item.color), 1.0F));
            ms.popPose();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка рендера иглу в инвентаре: {}", exception.getMessage(), exception);
            // Rethrown after logging so the catch in renderByItem also sees it.
            throw exception;
        }
    }

    /**
     * Same steps as the igloo path, with the hammock model and texture and a 0.82 slot scale.
     */
    private void renderHammockItem(RatHammockItem item, ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        try {
            ms.pushPose();
            prepareDecorationPose(transformType, ms, 0.82F);
            VertexConsumer consumer = buffer.getBuffer(TEXTURE_RAT_HAMMOCK);
            this.hammock.renderToBuffer(ms, consumer, light, overlay, packColor(RatColorUtil.getDyeRgb(item.color), 1.0F));
            ms.popPose();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка рендера гамака в инвентаре: {}", exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * The tube is a block model, not an entity model, so it goes through the block renderer. In
     * slot contexts it is scaled to 0.78 and turned 35 degrees about the block centre.
     */
    private void renderTubeItem(ItemDisplayContext transformType, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        try {
            ms.pushPose();
            if (transformType == ItemDisplayContext.GUI || transformType == ItemDisplayContext.GROUND || transformType == ItemDisplayContext.FIXED) {
                ms.translate(0.5F, 0.5F, 0.5F);
                ms.scale(0.78F, 0.78F, 0.78F);
                ms.mulPose(Axis.YP.rotationDegrees(35.0F));
                ms.translate(-0.5F, -0.5F, -0.5F);
            }
            // Every tube item is drawn with the coloured tube block's state, with NORTH and SOUTH
            // set to pick the variant shown.
            BlockState state = RatsBlockRegistry.RAT_TUBE_COLOR.get().defaultBlockState()
                    .setValue(RatTubeBlock.NORTH, true)
                    .setValue(RatTubeBlock.SOUTH, true);
            Minecraft.getInstance().getBlockRenderer().renderSingleBlock(state, ms, buffer, light, overlay);
            ms.popPose();
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка рендера трубы в инвентаре: {}", exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Moving to (0.5, 1.5, 0.5) and flipping 180 degrees about Z maps entity model space, where Y
     * points down from an origin 1.5 above the base, into block space. The slot scale and the 35
     * degree Y turn come after the flip.
     */
    private void prepareDecorationPose(ItemDisplayContext transformType, PoseStack ms, float scale) {
        try {
            ms.translate(0.5F, 1.5F, 0.5F);
            ms.mulPose(Axis.ZP.rotationDegrees(180.0F));
            if (transformType == ItemDisplayContext.GUI || transformType == ItemDisplayContext.GROUND || transformType == ItemDisplayContext.FIXED) {
                ms.scale(scale, scale, scale);
                ms.mulPose(Axis.YP.rotationDegrees(35.0F));
            }
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка подготовки позы декора в инвентаре: {}", exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Packs channels in the range 0 to 1 into ARGB, 8 bits each, alpha highest. The cast
     * truncates, so rgb (1.0, 0.5, 0.0) with alpha 1 gives 255, 127, 0 and 255, which is
     * 0xFFFF7F00.
     */
    private int packColor(float[] rgb, float alpha) {
        try {
            int r = (int) (rgb[0] * 255.0F);
            int g = (int) (rgb[1] * 255.0F);
            int b = (int) (rgb[2] * 255.0F);
            int a = (int) (alpha * 255.0F);
            return a << 24 | r << 16 | g << 8 | b;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка упаковки цвета декора: {}", exception.getMessage(), exception);
            throw exception;
        }
    }
}
