// Stand-in for Minecraft's ZombieVillager: a zombie that a player can cure back into a villager.
package net.minecraft.world.entity.monster;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ZombieVillager extends Zombie {
    private int villagerConversionTime;
    @Nullable
    private UUID conversionStarter;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    public boolean isConverting() {
        return villagerConversionTime > 0;
    }

    @Nullable
    public UUID getConversionStarter() {
        return conversionStarter;
    }

    // Private as in the game, so only reflection reaches it.
    private void startConverting(@Nullable UUID conversionStarter, int villagerConversionTime) {
        this.conversionStarter = conversionStarter;
        this.villagerConversionTime = villagerConversionTime;
    }
}
