/*
 * Lets a tamed rat enchant or strip enchantments from the item in its main hand while it stands
 * near an enchanting table, with the mode set by whether this instance is the registered
 * disenchanter upgrade. Each tick builds the would-be result from the held stack and advances the
 * rat's shared cookingProgress counter, which is reset whenever the held item, the table or the
 * hand is missing. Once the counter reaches its limit, the result replaces a single held item or
 * is sent to the rat's deposit container while one item is taken from a larger stack.
 */
package com.github.alexthe666.rats.server.items.upgrades;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.items.upgrades.interfaces.TickRatUpgrade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public class EnchanterRatUpgradeItem extends BaseRatUpgradeItem implements TickRatUpgrade {

    /**
     * Number of consecutive qualifying ticks, counted in cookingProgress, before one item is
     * finished.
     */
    private static final int ENCHANTING_PROGRESS_TIME = 250;

    public EnchanterRatUpgradeItem(Item.Properties properties, int rarity, int textLength) {
        super(properties, rarity, textLength);
    }

    @Override
    public boolean isRatHoldingFood(TamedRat rat) {
        return false;
    }

    @Override
    public boolean shouldDepositItem(TamedRat rat, ItemStack stack) {
        // Stacks the current mode cannot work on are handed back for depositing, so the rat keeps
        // only books and eligible gear.
        return !canProcessStack(rat, stack, this == RatsItemRegistry.RAT_UPGRADE_DISENCHANTER.get());
    }

    @Override
    public void tick(TamedRat rat) {
        try {
            if (!rat.getMainHandItem().isEmpty()) {
                // The same class serves both upgrades, so the mode is chosen by comparing this
                // instance with the disenchanter registry entry.
                tryEnchanting(rat, this == RatsItemRegistry.RAT_UPGRADE_DISENCHANTER.get());
                createFinishedParticles(rat, ParticleTypes.ENCHANT, 2, ParticleTypes.SMOKE, 0F);
            } else {
                if (rat.cookingProgress > 0) {
                    // An empty hand clears leftover progress, so a new item starts from zero.
                    rat.cookingProgress = 0;
                }
            }
        } catch (RuntimeException e) {
            // Failures are logged with the rat's UUID and then rethrown, so the caller still sees
            // the exception.
            RatsMod.LOGGER.error("Крыса {} не смогла выполнить зачарование: {}", rat.getUUID(), e.getMessage(), e);
            throw e;
        }
    }

    private void tryEnchanting(TamedRat rat, boolean disenchant) {
        BlockPos enchantingTable = findNearbyEnchantingTable(rat);
        if (enchantingTable == null) {
            // The modulo limits the log to one message per 200 ticks per rat instead of one every
            // tick.
            if (!rat.level().isClientSide() && rat.tickCount % 200 == 0) {
                RatsMod.LOGGER.debug("Крыса {} не может {} предмет: рядом нет стола зачарования", rat.getUUID(),
                        disenchant ? "разочаровать" : "зачаровать");
            }
            rat.cookingProgress = 0;
            return;
        }

        ItemStack heldItem = rat.getMainHandItem();
        ItemStack burntItem = ItemStack.EMPTY;

        // Later matching checks overwrite burntItem, so when several apply the last one wins; a
        // result stays EMPTY only when nothing matches the mode.
        if (heldItem.getItem() == Items.BOOK && !disenchant) {
            burntItem = heldItem.copyWithCount(1);
        }
        if (heldItem.getItem() == Items.ENCHANTED_BOOK && disenchant) {
            burntItem = new ItemStack(Items.BOOK);
        }
        if (heldItem.isEnchantable() && !disenchant && !heldItem.isEnchanted()) {
            burntItem = heldItem.copyWithCount(1);
        }
        if (disenchant && heldItem.isEnchanted()) {
            burntItem = heldItem.copyWithCount(1);
            // Disenchanting yields a copy with its enchantment component cleared; the removed
            // enchantments are not turned into anything.
            burntItem.set(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        }

        if (burntItem.isEmpty()) {
            if (!rat.level().isClientSide() && rat.tickCount % 200 == 0) {
                RatsMod.LOGGER.debug("Крыса {} не может {} предмет {}: предмет в лапе не подходит",
                        rat.getUUID(), disenchant ? "разочаровать" : "зачаровать", heldItem.getHoverName().getString());
            }
            rat.cookingProgress = 0;
        } else {
            // Progress only grows while the table and a usable item are both present; losing
            // either resets it to zero.
            rat.cookingProgress++;
            if (rat.cookingProgress >= ENCHANTING_PROGRESS_TIME) {
                if (!disenchant) {
                    float power = getEnchantingPower(rat, enchantingTable);
                    int enchantingLevel = getEnchantingLevel(rat, power);
                    var enchantments = rat.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
                    // Only enchantments tagged as available from the enchanting table are offered,
                    // and the result of enchantItem replaces the prepared copy.
                    burntItem = EnchantmentHelper.enchantItem(
                            rat.getRandom(),
                            burntItem,
                            enchantingLevel,
                            enchantments.listElements()
                                    .map(holder -> holder)
                                    .filter(holder -> holder.is(EnchantmentTags.IN_ENCHANTING_TABLE))
                    );
                    if (!rat.level().isClientSide()) {
                        RatsMod.LOGGER.info("Крыса {} зачаровала предмет у стола {}: сила полок={}, уровень зачарования={}",
                                rat.getUUID(), enchantingTable, power, enchantingLevel);
                    }
                }
                // A lone item is swapped in the hand for its result, while a larger stack keeps
                // the remaining items in hand and gives up one only after the result has been
                // deposited.
                if (heldItem.getCount() == 1) {
                    heldItem.shrink(1);
                    rat.setItemInHand(InteractionHand.MAIN_HAND, burntItem);
                } else {
                    if (depositResult(rat, burntItem)) {
                        heldItem.shrink(1);
                    } else if (!rat.level().isClientSide()) {
                        RatsMod.LOGGER.warn("Крыса {} не смогла положить результат {}: нет доступного контейнера склада",
                                rat.getUUID(), burntItem.getHoverName().getString());
                    }
                }
                // This also runs when the deposit fails, so a failed deposit costs the whole 250
                // ticks, and the item is retried after another full cycle.
                rat.cookingProgress = 0;
            }
        }
    }

    private boolean canProcessStack(TamedRat rat, ItemStack stack, boolean disenchant) {
        try {
            if (stack.isEmpty()) {
                return false;
            }
            if (disenchant) {
                // Mirrors the result rules in tryEnchanting, so shouldDepositItem keeps exactly
                // the items that mode would accept.
                return stack.getItem() == Items.ENCHANTED_BOOK || stack.isEnchanted();
            }
            return stack.getItem() == Items.BOOK || stack.isEnchantable() && !stack.isEnchanted();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Крыса {} не смогла проверить предмет {} для работы колдуна",
                    rat.getUUID(), stack, e);
            throw e;
        }
    }

    private BlockPos findNearbyEnchantingTable(TamedRat rat) {
        try {
            // Scans a 5 by 3 by 5 box around the rat, 75 positions, reusing one mutable cursor.
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            BlockPos best = null;
            double bestDistance = Double.MAX_VALUE;
            for (int x = -2; x <= 2; x++) {
                for (int y = -1; y <= 1; y++) {
                    for (int z = -2; z <= 2; z++) {
                        cursor.set(rat.blockPosition().getX() + x, rat.blockPosition().getY() + y, rat.blockPosition().getZ() + z);
                        if (rat.level().getBlockState(cursor).getBlock() instanceof EnchantingTableBlock) {
                            // Distance is measured to the block centre; with strict less-than, the
                            // first of two equally close tables found in loop order is kept.
                            double distance = rat.distanceToSqr(cursor.getX() + 0.5D, cursor.getY() + 0.5D, cursor.getZ() + 0.5D);
                            if (distance < bestDistance) {
                                bestDistance = distance;
                                // A copy is stored because the cursor is changed again on the next
                                // iteration.
                                best = cursor.immutable();
                            }
                        }
                    }
                }
            }
            return best;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось найти стол зачарования для крысы {}", rat.getUUID(), e);
            throw e;
        }
    }

    private float getEnchantingPower(TamedRat rat, BlockPos enchantingTable) {
        try {
            float power = 0.0F;
            // Adds the enchant power bonus of each block at the vanilla bookshelf offsets,
            // counting only those that isValidBookShelf accepts for this table.
            for (BlockPos offset : EnchantingTableBlock.BOOKSHELF_OFFSETS) {
                BlockPos shelfPos = enchantingTable.offset(offset);
                if (EnchantingTableBlock.isValidBookShelf(rat.level(), enchantingTable, offset)) {
                    power += rat.level().getBlockState(shelfPos).getEnchantPowerBonus(rat.level(), shelfPos);
                }
            }
            return power;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось посчитать силу зачарования для крысы {} у стола {}",
                    rat.getUUID(), enchantingTable, e);
            throw e;
        }
    }

    private int getEnchantingLevel(TamedRat rat, float power) {
        try {
            // Power is doubled and rounded, then 0 to 2 random levels are added and the result is
            // clamped to 1 through 30; for example, power 5 gives 11 to 13, power 0 gives 1 to 3,
            // and power 15 gives 31 to 33, which is clamped to 30.
            int level = 1 + Math.round(power * 2.0F) + rat.getRandom().nextInt(3);
            return Math.max(1, Math.min(30, level));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось посчитать уровень зачарования для крысы {} при силе полок {}",
                    rat.getUUID(), power, e);
            throw e;
        }
    }

    private boolean depositResult(TamedRat rat, ItemStack result) {
        try {
            // Without a deposit position, or when it is in another dimension, the rat's general
            // container search is used instead.
            if (rat.getDepositPos().isEmpty() || !rat.getDepositPos().get().dimension().equals(rat.level().dimension())) {
                return rat.tryDepositItemInContainers(result);
            }
            BlockEntity entity = rat.level().getBlockEntity(rat.getDepositPos().get().pos());
            if (entity == null) {
                RatsMod.LOGGER.warn("Крыса {} не нашла блок склада для результата зачарования в {}",
                        rat.getUUID(), rat.getDepositPos().get().pos());
                return false;
            }
            // The side set in depositFacing is tried first, then every direction in turn until a
            // block exposes an item handler.
            IItemHandler handler = rat.level().getCapability(Capabilities.ItemHandler.BLOCK, entity.getBlockPos(), rat.depositFacing);
            if (handler == null) {
                for (Direction direction : Direction.values()) {
                    handler = rat.level().getCapability(Capabilities.ItemHandler.BLOCK, entity.getBlockPos(), direction);
                    if (handler != null) {
                        break;
                    }
                }
            }
            if (handler == null) {
                RatsMod.LOGGER.warn("Крыса {} не нашла доступный item handler у склада {}",
                        rat.getUUID(), entity.getBlockPos());
                return false;
            }
            // simulate first so the result is only inserted when it fits completely
            return ItemHandlerHelper.insertItem(handler, result.copy(), true).isEmpty()
                    && ItemHandlerHelper.insertItem(handler, result.copy(), false).isEmpty();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Крыса {} не смогла положить результат зачарования {}",
                    rat.getUUID(), result.getHoverName().getString(), e);
            // As in the other helpers, the error is logged with context and rethrown unchanged.
            throw e;
        }
    }
}
