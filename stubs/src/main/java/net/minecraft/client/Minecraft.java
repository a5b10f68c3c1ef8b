// Stand-in for Minecraft's client: what it builds when its resources load, from the model layers and renderers that mods register.
package net.minecraft.client;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.jetbrains.annotations.Nullable;

public final class Minecraft {
    // The window's size in scaled GUI pixels.
    public static final int GUI_WIDTH = 640;
    /**
     * The size is fixed here, while the real client's scaled size follows the window and the GUI
     * scale option.
     */
    public static final int GUI_HEIGHT = 360;
    private static Minecraft instance;
    // The player this client plays; the stand-in's client shares the server's level and entities.
    @Nullable
    public Player player;
    @Nullable
    public Screen screen;
    public final Font font = new Font();
    private final SoundManager soundManager = new SoundManager();
    private final EntityModelSet entityModels;
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final EntityRenderDispatcher entityRenderDispatcher;

    private Minecraft(IEventBus modBus) {
        instance = this;
        Map<ModelLayerLocation, LayerDefinition> layers = new HashMap<>();
        // Only these two layers are baked before mods add theirs, where the real client bakes
        // every vanilla layer.
        layers.put(ModelLayers.PLAYER, LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64));
        layers.put(ModelLayers.PLAYER_OUTER_ARMOR, LayerDefinition.create(HumanoidModel.createMesh(new CubeDeformation(1.0F), 0.0F), 64, 32));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        this.entityModels = new EntityModelSet(layers);

        Map<EntityType<?>, EntityRendererProvider<?>> entityProviders = new HashMap<>();
        Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityProviders = new HashMap<>();
        modBus.post(new EntityRenderersEvent.RegisterRenderers(entityProviders, blockEntityProviders));
        Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
        blockEntityProviders.forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(new BlockEntityRendererProvider.Context(itemRenderer))));
        this.blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(blockEntityRenderers);
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(entityModels, itemRenderer);
        Map<EntityType<?>, EntityRenderer<?>> entityRenderers = new HashMap<>();
        entityProviders.forEach((type, provider) -> entityRenderers.put(type, provider.create(context)));
        Map<PlayerSkin.Model, PlayerRenderer> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
        for (PlayerSkin.Model skin : PlayerSkin.Model.values()) {
            // Both skin models get the same renderer, whereas the real client builds a slim-armed
            // one for the slim model.
            playerRenderers.put(skin, new PlayerRenderer(context));
        }
        this.entityRenderDispatcher = new EntityRenderDispatcher(entityRenderers, playerRenderers);
        modBus.post(new EntityRenderersEvent.AddLayers(playerRenderers));
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterMenuScreensEvent());
    }

    // The host starts the client once the mods are loaded.
    public static void start(IEventBus modBus) {
        new Minecraft(modBus);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void setScreen(@Nullable Screen screen) {
        // The old screen is dropped without removed() being called, and the new one is set up at
        // the fixed size before it becomes current. The real client assigns it first and sizes it
        // to the window.
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        this.screen = screen;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
