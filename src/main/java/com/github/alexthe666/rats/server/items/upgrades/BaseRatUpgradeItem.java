package com.github.alexthe666.rats.server.items.upgrades;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * An item that goes in a rat's upgrade slots and changes what the rat does.
 */
public class BaseRatUpgradeItem extends Item {
    // How rare the upgrade is, and how many lines its description takes.
    private final int rarity;
    private final int textLength;

    public BaseRatUpgradeItem(Item.Properties properties, int rarity, int textLength) {
        super(properties.stacksTo(1));
        this.rarity = rarity;
        this.textLength = textLength;
    }

    /**
     * Whether the rat's held item is food it may eat rather than work on.
     */
    public boolean isRatHoldingFood(TamedRat rat) {
        return rat.isFood(rat.getMainHandItem());
    }

    /**
     * Whether the rat should carry this stack to its deposit container.
     */
    public boolean shouldDepositItem(TamedRat rat, ItemStack stack) {
        return true;
    }

    /**
     * While the rat works, count working particles around it each tick; when it is idle, one
     * finished particle.
     */
    public void createFinishedParticles(TamedRat rat, ParticleOptions working, int count, ParticleOptions finished, float speed) {
        ParticleOptions particle = rat.cookingProgress > 0 ? working : finished;
        for (int i = 0; i < (rat.cookingProgress > 0 ? count : 1); i++) {
            double dx = rat.getRandom().nextGaussian() * 0.02D;
            double dz = rat.getRandom().nextGaussian() * 0.02D;
            rat.level().addParticle(particle, rat.getX() + dx, rat.getY() + rat.getBbHeight(), rat.getZ() + dz, dx * speed, speed, dz * speed);
        }
    }
}
