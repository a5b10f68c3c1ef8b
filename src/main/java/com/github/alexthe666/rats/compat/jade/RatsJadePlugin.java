/*
 * Adds a rat-house readout to Jade's block tooltips. One shared provider serves both sides. On the
 * server it copies the house's stored rat count, rat name and respawn ticks into a tag. On the
 * client it reads that tag back, or the local block entity if the tag lacks the count, and shows
 * one line. Each registration step logs a failure and then rethrows it.
 */
package com.github.alexthe666.rats.compat.jade;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.RatHouseBlock;
import com.github.alexthe666.rats.server.block.entity.RatHouseBlockEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

@WailaPlugin
public class RatsJadePlugin implements IWailaPlugin {
    /**
     * The same instance is registered as the server data provider and as the client component, so
     * both sides use the same UID and tag keys.
     */
    private static final RatHouseProvider RAT_HOUSE_PROVIDER = new RatHouseProvider();

    @Override
    public void register(IWailaCommonRegistration registration) {
        try {
            registration.registerBlockDataProvider(RAT_HOUSE_PROVIDER, RatHouseBlockEntity.class);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось зарегистрировать серверные данные Jade для домика крысы", exception);
            // The exception is rethrown after logging, so Jade still sees the failure.
            throw exception;
        }
    }

    @Override
    public void registerClient(IWailaClientRegistration registration) {
        try {
            // The config toggle is keyed by the provider's UID and is enabled by default.
            registration.addConfig(RatHouseProvider.UID, true);
            registration.registerBlockComponent(RAT_HOUSE_PROVIDER, RatHouseBlock.class);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось зарегистрировать клиентский компонент Jade для домика крысы", exception);
            throw exception;
        }
    }

    private static class RatHouseProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {
        private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("rats", "rat_house");
        private static final String COUNT_KEY = "RatHouseRatCount";
        private static final String NAME_KEY = "RatHouseRatName";
        private static final String RESPAWN_KEY = "RatHouseRespawnTicks";

        @Override
        public ResourceLocation getUid() {
            return UID;
        }

        @Override
        public void appendServerData(CompoundTag data, BlockAccessor accessor) {
            try {
                BlockEntity blockEntity = accessor.getBlockEntity();
                // Data is written only for rat-house block entities. For any other block the tag
                // is left untouched.
                if (blockEntity instanceof RatHouseBlockEntity house) {
                    data.putInt(COUNT_KEY, house.getStoredRatCount());
                    data.putString(NAME_KEY, house.getStoredRatName());
                    data.putInt(RESPAWN_KEY, house.getPendingRespawnTicks());
                }
            } catch (RuntimeException exception) {
                RatsMod.LOGGER.error("Не удалось собрать данные Jade для домика крысы в {}", accessor.getPosition(), exception);
                throw exception;
            }
        }

        @Override
        public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
            try {
                CompoundTag data = accessor.getServerData();
                int count = data.getInt(COUNT_KEY);
                String name = data.getString(NAME_KEY);
                int respawnTicks = data.getInt(RESPAWN_KEY);
                // The count key is used as the marker for whether server data arrived. When it is
                // missing, all three values are read from the client-side block entity instead.
                // Missing keys otherwise read as 0 or an empty string.
                if (!data.contains(COUNT_KEY) && accessor.getBlockEntity() instanceof RatHouseBlockEntity house) {
                    count = house.getStoredRatCount();
                    name = house.getStoredRatName();
                    respawnTicks = house.getPendingRespawnTicks();
                }
                // A pending respawn takes priority, even over an empty house. Ticks are converted
                // to seconds rounding up: 21 ticks gives (21+19)/20 = 2, and 1 tick gives 1.
                if (respawnTicks > 0) {
                    tooltip.add(Component.translatable("jade.rats.rat_house.respawn", Math.max(1, (respawnTicks + 19) / 20)));
                } else if (count <= 0) {
                    tooltip.add(Component.translatable("jade.rats.rat_house.empty"));
                } else if (name.isBlank()) {
                    tooltip.add(Component.translatable("jade.rats.rat_house.occupied", count, 1));
                } else {
                    tooltip.add(Component.translatable("jade.rats.rat_house.rat", name));
                }
            } catch (RuntimeException exception) {
                RatsMod.LOGGER.error("Не удалось вывести подсказку Jade для домика крысы в {}", accessor.getPosition(), exception);
                throw exception;
            }
        }
    }
}
