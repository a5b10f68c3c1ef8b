/*
 * Holds cheese in nine slots and keeps the block's HAS_CHEESE property matched to whether any slot
 * is filled. Cheese comes in through addCheeseFrom, setItem or automation through the shared item
 * handler, and rats take it out through takeCheeseForRat. Each change that calls setChanged also
 * reruns updateCheeseState on the server, and tick repeats that check when the property and the
 * contents disagree. Contents are saved and loaded with ContainerHelper, and the full saved tag is
 * what gets sent to clients. Most methods log a failure together with the block position and then
 * rethrow it.
 */
package com.github.alexthe666.rats.server.block.entity;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.data.tags.RatsItemTags;
import com.github.alexthe666.rats.registry.RatsBlockEntityRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.RatCheeseFeederBlock;

import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.SidedInvWrapper;

import org.jetbrains.annotations.Nullable;

public class RatCheeseFeederBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer {
    private static final int SLOT_COUNT = 9;
    /**
     * One shared array of the slot indices 0 to 8; getSlotsForFace returns it for every direction,
     * so all nine slots can be reached from any face.
     */
    private static final int[] SLOTS = IntStream.range(0, SLOT_COUNT).toArray();
    /**
     * The wrapper is built for the UP face only, but getItemHandler returns it whatever side is
     * asked for, so automation on any side goes through the same nine slots and the same
     * canPlaceItemThroughFace check.
     */
    private final IItemHandler itemHandler = new SidedInvWrapper(this, Direction.UP);
    private NonNullList<ItemStack> inventory = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);

    public RatCheeseFeederBlockEntity(final BlockPos pos, final BlockState state) {
        super(RatsBlockEntityRegistry.RAT_CHEESE_FEEDER.get(), pos, state);
    }

    public static boolean isAllowedCheese(final ItemStack stack) {
        try {
            // An empty stack is turned down first; any other stack passes if it carries the cheese
            // item tag or is the creative cheese item.
            return !stack.isEmpty() && (stack.is(RatsItemTags.CHEESE_ITEMS) || stack.is(RatsItemRegistry.CREATIVE_CHEESE.get()));
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить сырный предмет {}", stack, exception);
            throw exception;
        }
    }

    public static void tick(final Level level, final BlockPos pos, final BlockState state, final RatCheeseFeederBlockEntity feeder) {
        try {
            // Runs only on the server, and only when the stored property differs from the
            // contents. This catches changes that skipped setChanged, such as removeItemNoUpdate.
            if (!level.isClientSide() && state.getValue(RatCheeseFeederBlock.HAS_CHEESE) != feeder.hasCheese()) {
                feeder.updateCheeseState();
            }
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось обновить состояние кормушки {}", pos, exception);
            throw exception;
        }
    }

    /**
     * Changes source in place and returns how many items moved. A first pass tops up matching
     * partial stacks and a second pass fills empty slots. For example, with slot 0 holding 60 of
     * the same cheese (max 64) and a source of 10, the first pass adds 4 to slot 0 and the second
     * places the remaining 6 in slot 1, returning 10. An empty or non-cheese source throws
     * IllegalArgumentException.
     */
    public int addCheeseFrom(final ItemStack source) {
        try {
            if (!isAllowedCheese(source)) {
                throw new IllegalArgumentException("Кормушка принимает только сыр: " + source);
            }
            int moved = 0;
            for (int slot = 0; slot < getContainerSize() && !source.isEmpty(); slot++) {
                final ItemStack existing = getItem(slot);
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, source)
                        && existing.getCount() < existing.getMaxStackSize()) {
                    final int amount = Math.min(source.getCount(), existing.getMaxStackSize() - existing.getCount());
                    existing.grow(amount);
                    source.shrink(amount);
                    moved += amount;
                    // grow changes the stored stack directly instead of going through setItem, so
                    // setChanged has to be called here to mark the entity dirty and resync
                    // HAS_CHEESE.
                    setChanged();
                }
            }
            for (int slot = 0; slot < getContainerSize() && !source.isEmpty(); slot++) {
                if (getItem(slot).isEmpty()) {
                    // The amount is capped at the source's own max stack size, and split takes
                    // that many out of source.
                    final int amount = Math.min(source.getCount(), source.getMaxStackSize());
                    final ItemStack inserted = source.split(amount);
                    // setItem checks the cheese rule again and calls setChanged, so this pass
                    // needs no separate call.
                    setItem(slot, inserted);
                    moved += amount;
                }
            }
            return moved;
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось добавить сыр в кормушку {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Takes from only the first non-empty cheese slot, scanning from slot 0, and never gathers
     * across slots. So a request for 5 when slot 0 holds 3 returns 3. Returns EMPTY when no slot
     * has cheese, and throws when amount is zero or negative.
     */
    public ItemStack takeCheeseForRat(final int amount) {
        try {
            if (amount <= 0) {
                throw new IllegalArgumentException("Количество сыра для выдачи должно быть положительным: " + amount);
            }
            for (int slot = 0; slot < getContainerSize(); slot++) {
                final ItemStack stack = getItem(slot);
                if (!stack.isEmpty() && isAllowedCheese(stack)) {
                    // removeItem calls setChanged when something is removed, which updates
                    // HAS_CHEESE after a rat takes the last piece.
                    final ItemStack removed = removeItem(slot, Math.min(amount, stack.getCount()));
                    if (removed.isEmpty()) {
                        throw new IllegalStateException("Кормушка показала сыр, но не смогла выдать его из слота " + slot);
                    }
                    return removed;
                }
            }
            return ItemStack.EMPTY;
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выдать сыр крысе из кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Single-item form of takeCheeseForRat; it logs its own message and then rethrows.
     */
    public ItemStack takeOneCheeseForRat() {
        try {
            return takeCheeseForRat(1);
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выдать один сыр крысе из кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * Any non-empty slot counts as cheese, without checking the tag again, because setItem and
     * canPlaceItem already limit what gets in.
     */
    public boolean hasCheese() {
        try {
            for (final ItemStack stack : inventory) {
                if (!stack.isEmpty()) {
                    return true;
                }
            }
            return false;
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить наличие сыра в кормушке {}", getBlockPos(), exception);
            throw exception;
        }
    }

    /**
     * The side argument is ignored; every caller gets the same wrapper instance.
     */
    public IItemHandler getItemHandler(@Nullable final Direction side) {
        try {
            return itemHandler;
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось получить item capability кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    public int getContainerSize() {
        return inventory.size();
    }

    @Override
    public boolean isEmpty() {
        // The container counts as empty exactly when hasCheese finds no filled slot.
        return !hasCheese();
    }

    @Override
    public ItemStack getItem(final int index) {
        return inventory.get(index);
    }

    @Override
    public ItemStack removeItem(final int index, final int count) {
        try {
            // ContainerHelper.removeItem splits up to count off the slot. setChanged runs only if
            // something was actually removed.
            final ItemStack removed = ContainerHelper.removeItem(inventory, index, count);
            if (!removed.isEmpty()) {
                setChanged();
            }
            return removed;
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось забрать сыр из кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    public ItemStack removeItemNoUpdate(final int index) {
        try {
            // Empties the slot without calling setChanged, so HAS_CHEESE may stay stale until the
            // next tick notices the mismatch.
            return ContainerHelper.takeItem(inventory, index);
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось тихо забрать сыр из кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    public void setItem(final int index, final ItemStack stack) {
        try {
            // An empty stack is always allowed so that a slot can be cleared; a non-empty stack
            // that is not cheese throws before anything is stored.
            if (!stack.isEmpty() && !isAllowedCheese(stack)) {
                throw new IllegalArgumentException("Кормушка принимает только сыр: " + stack);
            }
            inventory.set(index, stack);
            // The stack is stored first and then trimmed to the container's max stack size.
            // Because the same object sits in the slot, the trim applies to the stored stack.
            if (stack.getCount() > getMaxStackSize()) {
                stack.setCount(getMaxStackSize());
            }
            setChanged();
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось положить предмет в кормушку {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    public boolean canPlaceItem(final int index, final ItemStack stack) {
        // The slot index plays no part; only whether the item is cheese.
        return isAllowedCheese(stack);
    }

    @Override
    public int[] getSlotsForFace(final Direction direction) {
        return SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(final int index, final ItemStack stack, @Nullable final Direction direction) {
        try {
            // Same rule as canPlaceItem; a refusal is logged only at debug level, since hoppers
            // can ask about this often.
            final boolean allowed = canPlaceItem(index, stack);
            if (!allowed) {
                RatsMod.LOGGER.debug("Кормушка {} отказала автоматизации со стороны {}: предмет {} не является сыром",
                        getBlockPos(), direction, stack);
            }
            return allowed;
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить вставку автоматизацией в кормушку {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    public boolean canTakeItemThroughFace(final int index, final ItemStack stack, final Direction direction) {
        // Automation may pull any slot from any side.
        return true;
    }

    @Override
    public boolean stillValid(final Player player) {
        // 64 is 8 squared, so the player must be within eight blocks of the block's center, and
        // the entity must still be the one at this position.
        return getLevel() != null && getLevel().getBlockEntity(getBlockPos()) == this
                && player.distanceToSqr(getBlockPos().getX() + 0.5D, getBlockPos().getY() + 0.5D,
                getBlockPos().getZ() + 0.5D) <= 64.0D;
    }

    @Override
    public void clearContent() {
        try {
            // The list keeps its nine entries with each set to EMPTY; setChanged then clears
            // HAS_CHEESE.
            inventory.clear();
            setChanged();
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось очистить кормушку {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return inventory;
    }

    @Override
    protected void setItems(final NonNullList<ItemStack> items) {
        // Replaces the whole list; later reads and writes all go through the new list.
        inventory = items;
    }

    @Override
    protected void loadAdditional(final CompoundTag compound, final HolderLookup.Provider registries) {
        try {
            super.loadAdditional(compound, registries);
            // A fresh list sized from the current container size means slots missing from the tag
            // load as empty instead of keeping stale stacks.
            inventory = NonNullList.withSize(getContainerSize(), ItemStack.EMPTY);
            ContainerHelper.loadAllItems(compound, inventory, registries);
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось загрузить кормушку {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    protected void saveAdditional(final CompoundTag compound, final HolderLookup.Provider registries) {
        try {
            super.saveAdditional(compound, registries);
            // Writes the slot list after the base data; loadAdditional reads it back the same way.
            ContainerHelper.saveAllItems(compound, inventory, registries);
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось сохранить кормушку {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.rats.rat_cheese_feeder");
    }

    @Override
    protected AbstractContainerMenu createMenu(final int id, final Inventory player) {
        // A one-row generic chest menu, so its nine slots map directly onto this container's nine.
        return new ChestMenu(MenuType.GENERIC_9x1, id, player, this, 1);
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(final int id, final Inventory playerInventory, final Player player) {
        // The container's own check (its lock) still decides who may open it.
        return this.canOpen(player) ? new ChestMenu(MenuType.GENERIC_9x1, id, playerInventory, this, 1) : null;
    }

    @Override
    public void setChanged() {
        // super runs first so the chunk is marked dirty even if the state sync then throws.
        super.setChanged();
        try {
            updateCheeseState();
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось применить состояние сыра кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    private void updateCheeseState() {
        try {
            final Level level = getLevel();
            // Skipped on the client and before a level is attached, so only the server writes
            // block state.
            if (level == null || level.isClientSide()) {
                return;
            }
            final BlockState state = getBlockState();
            // Throws IllegalStateException if the block here has no HAS_CHEESE property.
            if (!state.hasProperty(RatCheeseFeederBlock.HAS_CHEESE)) {
                throw new IllegalStateException("У блока кормушки нет свойства has_cheese");
            }
            final boolean hasCheese = hasCheese();
            if (state.getValue(RatCheeseFeederBlock.HAS_CHEESE) != hasCheese) {
                // Flag 3 sends a neighbor update and notifies clients, so the feeder's model
                // changes; the value check above skips writes that change nothing.
                level.setBlock(getBlockPos(), state.setValue(RatCheeseFeederBlock.HAS_CHEESE, hasCheese), 3);
            }
        } catch (final RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось обновить модель кормушки {}", getBlockPos(), exception);
            throw exception;
        }
    }

    @Nullable
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet carries getUpdateTag, which holds the full saved contents.
        return ClientboundBlockEntityDataPacket.create(this, BlockEntity::getUpdateTag);
    }

    @Override
    public void onDataPacket(final Connection net, final ClientboundBlockEntityDataPacket packet, final HolderLookup.Provider registries) {
        super.onDataPacket(net, packet, registries);
        // Applies the received tag through handleUpdateTag so the client's copy of the inventory
        // matches the server's.
        handleUpdateTag(packet.getTag(), registries);
    }

    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        // The whole inventory as saved, without the id and position metadata.
        return saveWithoutMetadata(registries);
    }
}
