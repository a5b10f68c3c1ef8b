// Stand-in for Jade itself: loads the @WailaPlugin classes and builds the tooltip a player sees for a looked-at block.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;

public final class Jade implements IWailaCommonRegistration, IWailaClientRegistration {
    private static final Jade INSTANCE = new Jade();
    private final List<Map.Entry<Class<? extends BlockEntity>, IServerDataProvider<BlockAccessor>>> dataProviders = new ArrayList<>();
    private final List<Map.Entry<Class<? extends Block>, IBlockComponentProvider>> components = new ArrayList<>();
    private final Map<ResourceLocation, Boolean> config = new HashMap<>();

    private Jade() {
    }

    static void load(IWailaPlugin plugin) {
        plugin.register(INSTANCE);
        plugin.registerClient(INSTANCE);
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        dataProviders.add(Map.entry(blockEntityClass, provider));
    }

    @Override
    public void addConfig(ResourceLocation key, boolean defaultValue) {
        config.putIfAbsent(key, defaultValue);
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        components.add(Map.entry(blockClass, provider));
    }

    /**
     * The lines shown for the block at pos in level. With server data, the server's providers run
     * first on that block entity; without, the tooltip has only the level's own copy to go on.
     */
    public static List<String> lookAt(Level level, BlockPos pos, boolean withServerData) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        BlockAccessor accessor = new BlockAccessor() {
            @Override
            public BlockEntity getBlockEntity() {
                return blockEntity;
            }

            @Override
            public BlockPos getPosition() {
                return pos;
            }

            @Override
            public CompoundTag getServerData() {
                return data;
            }
        };
        if (withServerData && blockEntity != null) {
            // Providers write straight into the same tag the tooltip then reads, with no packet in
            // between, while Jade itself sends this data from the server to the client.
            INSTANCE.dataProviders.stream().filter(entry -> entry.getKey().isInstance(blockEntity)).forEach(entry -> entry.getValue().appendServerData(data, accessor));
        }
        List<Component> lines = new ArrayList<>();
        Block block = level.getBlockState(pos).getBlock();
        // Components run in the order they were registered, whereas Jade itself sorts them by
        // priority.
        for (Map.Entry<Class<? extends Block>, IBlockComponentProvider> entry : INSTANCE.components) {
            if (entry.getKey().isInstance(block) && INSTANCE.config.getOrDefault(entry.getValue().getUid(), true)) {
                entry.getValue().appendTooltip(lines::add, accessor, key -> INSTANCE.config.getOrDefault(key, true));
            }
        }
        return lines.stream().map(Component::getString).toList();
    }
}
