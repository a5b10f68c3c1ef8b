/*
 * Checks what the mod's client renderers draw for items, the Ratlantis token block entity, and
 * hats and helmets worn by rats and players. Each test boots a level through Host.boot and renders
 * into a RecordingBuffers. That object keeps the vertices grouped by RenderType, plus a list of
 * calls, each pairing a drawn object with the pose it was drawn under. The tests then check sizes,
 * colours and matrices against fixed ratios or the mod's public scale constants. Item and headwear
 * rendering go through shared helpers, so each assertion compares outputs built the same way.
 */
package com.github.alexthe666.rats.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsEntityRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.block.entity.AutoCurdlerBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatlantisTokenBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.RecordingBuffers;

class RatsRenderingTest {
    /**
     * Packed light with both block and sky light at full. It is passed to every render, so
     * lighting cannot change the recorded colours between cases.
     */
    private static final int LIGHT = 0xF000F0;

    /**
     * Calls the item's custom renderer directly, not the general item renderer, so only that
     * renderer's output is recorded. Each call starts from a fresh identity PoseStack, so every
     * recorded pose is relative to the origin.
     */
    private static RecordingBuffers renderItem(Item item, ItemDisplayContext context) {
        ItemStack stack = new ItemStack(item);
        RecordingBuffers buffers = new RecordingBuffers();
        IClientItemExtensions.of(stack).getCustomRenderer().renderByItem(stack, context, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY);
        return buffers;
    }

    private static Item item(String path) {
        // Looks the item up by its path in the rats namespace. The path must match a registered
        // name for the test to render the intended item.
        return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("rats", path));
    }

    /**
     * Returns the span of vertex coordinates along y when vertical is true and along x otherwise.
     * For example, x values of -0.25 and 0.5 give 0.75. An empty list throws from orElseThrow, so
     * a render type that drew nothing fails the test.
     */
    private static float extent(List<RecordingBuffers.Vertex> vertices, boolean vertical) {
        double min = vertices.stream().mapToDouble(v -> vertical ? v.y() : v.x()).min().orElseThrow();
        double max = vertices.stream().mapToDouble(v -> vertical ? v.y() : v.x()).max().orElseThrow();
        return (float) (max - min);
    }

    @Test
    void itemRendererDrawsDecorationsTubesAndBlockEntities() {
        Host.boot();
        // The same igloo is rendered in the GUI and in the first-person hand so that their sizes
        // can be compared.
        RecordingBuffers gui = renderItem(item("rat_igloo_red"), ItemDisplayContext.GUI);
        RecordingBuffers hand = renderItem(item("rat_igloo_red"), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND);
        RenderType igloo = RenderType.entityTranslucent(ResourceLocation.fromNamespaceAndPath("rats", "textures/block/rat_igloo.png"));
        // Packed RGB of the red dye. Each channel is compared in turn with the vertex colour
        // below.
        int red = DyeColor.RED.getTextureDiffuseColor();
        for (RecordingBuffers.Vertex vertex : gui.vertices.get(igloo)) {
            // The top byte is alpha, and it must be fully opaque.
            assertEquals(0xFF, vertex.color() >>> 24);
            // Shifts of 0, 8 and 16 pick out blue, green and red. A difference of 1 is allowed for
            // rounding when the tint passes through floats.
            for (int shift = 0; shift <= 16; shift += 8) {
                assertTrue(Math.abs((vertex.color() >> shift & 255) - (red >> shift & 255)) <= 1);
            }
        }
        // Upright on the block's floor in the hand, and shrunk in the GUI.
        assertEquals(0.0F, (float) hand.vertices.get(igloo).stream().mapToDouble(RecordingBuffers.Vertex::y).min().orElseThrow(), 1.0E-5F);
        // The GUI height must be 0.78 of the hand height. For example, a hand height of 1.0 gives
        // 0.78 in the GUI.
        assertEquals(0.78F * extent(hand.vertices.get(igloo), true), extent(gui.vertices.get(igloo), true), 1.0E-4F);
        assertFalse(renderItem(item("rat_hammock_lime"), ItemDisplayContext.GUI).vertices.isEmpty());

        // The first call of a tube item draws a BlockState. The tube must connect north and south
        // but not east, which is a straight run.
        BlockState tube = assertInstanceOf(BlockState.class, renderItem(RatsBlockRegistry.RAT_TUBE_COLOR.get().asItem(), ItemDisplayContext.FIXED).calls.get(0).drawn());
        assertTrue(tube.getValue(RatTubeBlock.NORTH) && tube.getValue(RatTubeBlock.SOUTH) && !tube.getValue(RatTubeBlock.EAST));

        RecordingBuffers.Call feeder = renderItem(RatsBlockRegistry.RAT_CHEESE_FEEDER.get().asItem(), ItemDisplayContext.GROUND).calls.get(0);
        assertInstanceOf(RatCheeseFeederBlockEntity.class, feeder.drawn());
        // The x scale of the pose distinguishes display contexts: 0.65 on the ground and 1.0 in
        // the third-person hand.
        assertEquals(0.65F, feeder.pose().getScale(new Vector3f()).x(), 1.0E-5F);
        assertEquals(1.0F, renderItem(RatsBlockRegistry.RAT_CHEESE_FEEDER.get().asItem(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND).calls.get(0).pose().getScale(new Vector3f()).x(), 1.0E-5F);
        RecordingBuffers.Call curdler = renderItem(RatsBlockRegistry.AUTO_CURDLER.get().asItem(), ItemDisplayContext.GUI).calls.get(0);
        assertInstanceOf(AutoCurdlerBlockEntity.class, curdler.drawn());
        assertEquals(0.5F, curdler.pose().getScale(new Vector3f()).x(), 1.0E-5F);
        // For a pose made only of a uniform scale and a turn about Y, m00 equal to minus m02 means
        // the cosine equals the sine, so the turn is 45 or 225 degrees.
        assertEquals(curdler.pose().m00(), -curdler.pose().m02(), 1.0E-5F);
        // The rat hole item makes no draw calls.
        assertTrue(renderItem(RatsBlockRegistry.RAT_HOLE.get().asItem(), ItemDisplayContext.GUI).calls.isEmpty());
    }

    @Test
    void tokenTurnsAndGrowsItsCheese() {
        // Two server ticks after placement move tickCount to 2 and give ratRotation and
        // ratRotationPrev values to interpolate.
        ServerLevel level = Host.boot();
        BlockPos pos = new BlockPos(0, 1, 0);
        level.setBlock(pos, RatsBlockRegistry.RATLANTIS_TOKEN.get().defaultBlockState(), 3);
        RatlantisTokenBlockEntity token = (RatlantisTokenBlockEntity) level.getBlockEntity(pos);
        level.tick();
        level.tick();
        assertEquals(2, token.tickCount);
        // Interpolates the angle at partial tick 0.5, the same value passed to render below.
        float angle = token.ratRotationPrev + (token.ratRotation - token.ratRotationPrev) * 0.5F;
        // Each pair is a tickCount and the expected cheese percentage. 296 gives 50 and 592 gives
        // 100, and 900 shows the growth stays capped at 100.
        for (int[] growth : new int[][] {{0, 0}, {296, 50}, {592, 100}, {900, 100}}) {
            token.tickCount = growth[0];
            RecordingBuffers buffers = new RecordingBuffers();
            Minecraft.getInstance().getBlockEntityRenderDispatcher().render(token, 0.5F, new PoseStack(), buffers);
            // The token's own model always adds five vertices, whatever the growth.
            assertEquals(5, buffers.vertices.get(RatsRenderType.getRatlantisToken()).size());
            // At zero growth no cheese is drawn at all.
            if (growth[1] == 0) {
                assertTrue(buffers.calls.isEmpty());
                continue;
            }
            float f = growth[1] / 100.0F;
            RecordingBuffers.Call cheese = buffers.calls.get(0);
            assertTrue(((ItemStack) cheese.drawn()).is(RatsBlockRegistry.MARBLED_CHEESE_RAW.get().asItem()));
            // Moves to the centre of the block above, turns by the interpolated angle, scales by
            // f, then lifts by 0.5 - 0.625 * f. For f = 0.5 the lift is 0.5 - 0.3125 = 0.1875 in
            // scaled units.
            Matrix4f expected = new Matrix4f().translate(0.5F, 1.5F, 0.5F).rotateY(angle).scale(f).translate(0.0F, 0.5F - 1.25F * f * 0.5F, 0.0F);
            assertTrue(expected.equals(cheese.pose(), 1.0E-5F), cheese.pose().toString());
        }
    }

    /**
     * Puts the headwear in the head slot and renders the whole entity at the origin with zero yaw
     * and partial tick. Only the vertices drawn with that texture's armour render type are
     * returned, so the body is left out.
     */
    private static List<RecordingBuffers.Vertex> renderHeadwear(LivingEntity entity, ItemStack headwear, String texture) {
        entity.setItemSlot(EquipmentSlot.HEAD, headwear);
        RecordingBuffers buffers = new RecordingBuffers();
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0, new PoseStack(), buffers, LIGHT);
        return buffers.vertices.get(RenderType.armorCutoutNoCull(ResourceLocation.parse(texture)));
    }

    // The outer layer is the head's box grown about the same centre, so when both turn together
    // each outer corner lies on the line from that centre through the matching head corner.
    private static void assertOuterLayerTurnsWithHead(List<RecordingBuffers.Vertex> vertices) {
        // The first eight vertices are the head box corners and the next eight are the outer box
        // corners, matched by index.
        assertEquals(16, vertices.size());
        List<Vector3f> corners = vertices.stream().map(v -> new Vector3f(v.x(), v.y(), v.z())).toList();
        Vector3f centre = new Vector3f();
        corners.subList(0, 8).forEach(centre::add);
        centre.div(8.0F);
        // The growth ratio comes from the first corner pair. For example, a head corner 0.25 from
        // the centre and an outer corner 0.3 from it give 1.2.
        float grown = new Vector3f(corners.get(8)).sub(centre).length() / new Vector3f(corners.get(0)).sub(centre).length();
        for (int i = 0; i < 8; i++) {
            // Scaling each head offset by that ratio matches the outer offset only if both boxes
            // share centre and rotation.
            Vector3f head = new Vector3f(corners.get(i)).sub(centre).mul(grown);
            Vector3f outer = new Vector3f(corners.get(8 + i)).sub(centre);
            assertTrue(head.equals(outer, 1.0E-4F), head + " " + outer);
        }
    }

    @Test
    void ratsWearHatsAndHelmetsOnTheirHeads() {
        ServerLevel level = Host.boot();
        // Spawning through the spawn-egg path gives a rat in the level to render.
        TamedRat rat = RatsEntityRegistry.TAMED_RAT.get().spawn(level, BlockPos.ZERO, MobSpawnType.SPAWN_EGG);
        float adult = extent(renderHeadwear(rat, new ItemStack(RatsItemRegistry.TOP_HAT.get()), "rats:textures/model/hat/top_hat.png"), false);
        // A negative age makes the rat a baby.
        rat.setAge(-24_000);
        float baby = extent(renderHeadwear(rat, new ItemStack(RatsItemRegistry.TOP_HAT.get()), "rats:textures/model/hat/top_hat.png"), false);
        // A baby's top hat is 0.65 of the adult's width.
        assertEquals(0.65F * adult, baby, 1.0E-4F);
        rat.setAge(0);
        float helmet = extent(renderHeadwear(rat, new ItemStack(Items.IRON_HELMET), "minecraft:textures/models/armor/iron_layer_1.png"), false);
        // The helmet-to-hat width ratio must equal the ratio of the adapter's helmet and hat scale
        // constants.
        assertEquals(RatHeadEquipmentAdapter.RAT_HELMET_SCALE / RatHeadEquipmentAdapter.RAT_HAT_BASE_SCALE, helmet / adult, 1.0E-4F);
        // Turning the head 40 degrees checks that both the hat and the helmet layers follow it.
        rat.yHeadRot = 40.0F;
        assertOuterLayerTurnsWithHead(renderHeadwear(rat, new ItemStack(RatsItemRegistry.TOP_HAT.get()), "rats:textures/model/hat/top_hat.png"));
        assertOuterLayerTurnsWithHead(renderHeadwear(rat, new ItemStack(Items.IRON_HELMET), "minecraft:textures/models/armor/iron_layer_1.png"));
        // Resetting the head keeps later renders facing ahead.
        rat.yHeadRot = 0.0F;

        // The "overlay" type resolves to the hat texture with an _overlay suffix.
        assertEquals(ResourceLocation.parse("rats:textures/model/hat/top_hat_overlay.png"), RatHeadEquipmentAdapter.resolveHelmetTexture(rat, new ItemStack(RatsItemRegistry.TOP_HAT.get()), EquipmentSlot.HEAD, "overlay"));
        // An item that is neither hat nor armour makes texture resolution throw.
        assertThrows(IllegalStateException.class, () -> RatHeadEquipmentAdapter.resolveHelmetTexture(rat, new ItemStack(Items.BOOK), EquipmentSlot.HEAD, null));
    }

    @Test
    void playersWearHatsThatTurnWithTheirHeads() {
        ServerLevel level = Host.boot();
        // Each run uses a fresh profile with a random UUID.
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), "player"));
        List<RecordingBuffers.Vertex> ahead = renderHeadwear(player, new ItemStack(RatsItemRegistry.TOP_HAT.get()), "rats:textures/model/hat/top_hat.png");
        player.yHeadRot = 90.0F;
        List<RecordingBuffers.Vertex> turned = renderHeadwear(player, new ItemStack(RatsItemRegistry.TOP_HAT.get()), "rats:textures/model/hat/top_hat.png");
        // Turning the head 90 degrees must change where the hat is drawn.
        assertNotEquals(ahead, turned);
        assertOuterLayerTurnsWithHead(turned);
        player.yHeadRot = 0.0F;

        // The lowest point of the top hat is the reference the piper hat must sit below.
        float topHatLow = (float) ahead.stream().mapToDouble(RecordingBuffers.Vertex::y).min().orElseThrow();
        List<RecordingBuffers.Vertex> piper = renderHeadwear(player, new ItemStack(RatsItemRegistry.PIPER_HAT.get()), "rats:textures/model/hat/piper_hat.png");
        assertTrue(piper.stream().mapToDouble(RecordingBuffers.Vertex::y).min().orElseThrow() < topHatLow);
        float farmer = extent(renderHeadwear(player, new ItemStack(RatsItemRegistry.FARMER_HAT.get()), "rats:textures/model/hat/farmer_hat.png"), false);
        // The farmer hat's width is the top hat's width times PLAYER_WIDE_HAT_SCALE.
        assertEquals(RatHeadEquipmentAdapter.PLAYER_WIDE_HAT_SCALE * extent(ahead, false), farmer, 1.0E-4F);
    }
}
