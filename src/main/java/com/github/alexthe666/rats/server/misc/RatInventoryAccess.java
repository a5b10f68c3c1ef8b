/*
 * Moves items between a tamed rat and the block inventory at a position, by trying the block's
 * item-handler capability on each side in turn and then, for workers, a Create-block fallback that
 * acts through the rat's main hand. The canInsert and canExtract checks mirror the side order and
 * fallback rules of insert and extract, so a positive check means the matching call has a route to
 * try. Every side lookup goes through the cached ORDERED_SIDES table, built once when the class
 * loads. Each method logs and rethrows any runtime failure, so callers still see the exception.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.compat.create.CreateCompat;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

public final class RatInventoryAccess {

    /**
     * Cached once so the side-order table and its loops share a single array instead of cloning
     * values() on each call.
     */
    private static final Direction[] DIRECTIONS = Direction.values();
    // For each preferred side: that side first, then all remaining directions in enum order.
    private static final Direction[][] ORDERED_SIDES = createOrderedSides();

    /**
     * Holds only static helpers, so construction is refused outright, even by reflection.
     */
    private RatInventoryAccess() {
        throw new IllegalStateException("Сервис доступа к инвентарям не создаётся как объект");
    }

    /**
     * Returns true on the first side whose simulated insert accepts at least one item, or if the
     * Create fallback is usable; it never changes the block's contents.
     */
    public static boolean canInsert(Level level, BlockPos pos, Direction preferredSide, ItemStack stack, TamedRat rat, String action) {
        try {
            if (stack.isEmpty()) {
                RatsMod.LOGGER.debug("Крыса {} не проверяет вставку в {}: стек пустой, действие {}", rat.getUUID(), pos, action);
                return false;
            }
            for (Direction side : orderedSides(preferredSide)) {
                IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
                if (handler == null) {
                    RatsMod.LOGGER.debug("Крыса {}: у блока {} нет инвентаря со стороны {} для {}", rat.getUUID(), pos, side, action);
                    continue;
                }
                // Simulation mode with a copy keeps both the caller's stack and the inventory
                // unchanged.
                ItemStack simulated = ItemHandlerHelper.insertItem(handler, stack.copy(), true);
                // Partial acceptance counts: 64 offered with 60 left over is still true, while 64
                // returned means the side refused everything.
                if (simulated.getCount() < stack.getCount()) {
                    RatsMod.LOGGER.debug("Крыса {}: блок {} примет предметы со стороны {} для {}", rat.getUUID(), pos, side, action);
                    return true;
                }
                RatsMod.LOGGER.debug("Крыса {}: блок {} отказал во вставке {} со стороны {} для {}", rat.getUUID(), pos, stack, side, action);
            }
            // Reached only after every side has no handler or refuses; the fallback is reported as
            // usable without simulating it, since the manual action cannot be dry-run.
            if (!canUseCreateProxy(level, pos, rat, action)) {
                return false;
            }
            RatsMod.LOGGER.debug("Крыса {}: блок Create {} будет использован как ручная точка вставки для {}", rat.getUUID(), pos, action);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла проверить вставку предметов в блок {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }

    /**
     * Returns the part of the stack that could not be placed, or EMPTY when all of it went in; the
     * caller's stack is never modified.
     */
    public static ItemStack insert(Level level, BlockPos pos, Direction preferredSide, ItemStack stack, TamedRat rat, String action) {
        try {
            if (stack.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // Works on a copy so each side's insert consumes this local stack rather than the
            // caller's.
            ItemStack remaining = stack.copy();
            for (Direction side : orderedSides(preferredSide)) {
                IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
                if (handler == null) {
                    RatsMod.LOGGER.debug("Крыса {}: нельзя вставить в {} со стороны {} для {}: нет обработчика", rat.getUUID(), pos, side, action);
                    continue;
                }
                // Snapshot taken before the real insert so the moved count can be logged; for 64
                // items with 40 accepted, moved is 40 and 24 go on to the next side.
                ItemStack before = remaining.copy();
                remaining = ItemHandlerHelper.insertItem(handler, remaining, false);
                int moved = before.getCount() - remaining.getCount();
                if (moved > 0) {
                    RatsMod.LOGGER.debug("Крыса {} положила {} предметов в {} через сторону {} для {}", rat.getUUID(), moved, pos, side, action);
                }
                // Stops as soon as nothing is left, so later sides and the Create fallback are
                // only tried for a leftover.
                if (remaining.isEmpty()) {
                    return ItemStack.EMPTY;
                }
            }
            // The fallback receives only what the capability sides left; a smaller remainder means
            // the manual action placed something.
            ItemStack createRemaining = insertWithCreateProxy(level, pos, remaining, rat, action);
            // An unchanged or larger count is treated as failure, and the capability remainder is
            // returned instead of the fallback's.
            if (createRemaining.getCount() < remaining.getCount()) {
                return createRemaining;
            }
            RatsMod.LOGGER.debug("Крыса {} не смогла полностью положить предметы в {} для {}, остаток {}", rat.getUUID(), pos, action, remaining);
            return remaining;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла вставить предметы в блок {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }

    /**
     * True if any side's handler has a slot the rat may take from, or the Create fallback is
     * usable; nothing is extracted.
     */
    public static boolean canExtract(Level level, BlockPos pos, Direction preferredSide, TamedRat rat, String action) {
        try {
            for (Direction side : orderedSides(preferredSide)) {
                IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
                if (handler == null) {
                    RatsMod.LOGGER.debug("Крыса {}: у блока {} нет инвентаря со стороны {} для {}", rat.getUUID(), pos, side, action);
                    continue;
                }
                // A negative result means no slot suits this rat; the slot choice draws on the
                // level's random source, so repeated checks may pick different slots.
                int slot = RatUtils.getItemSlotFromItemHandler(rat, handler, level.getRandom());
                if (slot >= 0) {
                    RatsMod.LOGGER.debug("Крыса {}: блок {} отдаст предметы со стороны {} из слота {} для {}", rat.getUUID(), pos, side, slot, action);
                    return true;
                }
                RatsMod.LOGGER.debug("Крыса {}: в блоке {} нет подходящих предметов со стороны {} для {}", rat.getUUID(), pos, side, action);
            }
            if (!canUseCreateProxy(level, pos, rat, action)) {
                return false;
            }
            RatsMod.LOGGER.debug("Крыса {}: блок Create {} будет использован как ручная точка забора для {}", rat.getUUID(), pos, action);
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла проверить извлечение предметов из блока {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }

    /**
     * Takes up to amount items from the first side and slot that yield anything, returning EMPTY
     * when neither the sides nor the Create fallback give items.
     */
    public static ItemStack extract(Level level, BlockPos pos, Direction preferredSide, TamedRat rat, int amount, String action) {
        try {
            // Zero or negative amounts are rejected before any inventory is touched, and the error
            // is logged by the catch below.
            if (amount <= 0) {
                throw new IllegalArgumentException("Количество извлечения должно быть положительным: " + amount);
            }
            for (Direction side : orderedSides(preferredSide)) {
                IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
                if (handler == null) {
                    RatsMod.LOGGER.debug("Крыса {}: нельзя забрать из {} со стороны {} для {}: нет обработчика", rat.getUUID(), pos, side, action);
                    continue;
                }
                int slot = RatUtils.getItemSlotFromItemHandler(rat, handler, level.getRandom());
                if (slot < 0) {
                    RatsMod.LOGGER.debug("Крыса {}: нет подходящего слота в {} со стороны {} для {}", rat.getUUID(), pos, side, action);
                    continue;
                }
                // A dry run first, so a slot that would yield nothing moves on to the next side
                // without changing the block.
                ItemStack simulated = handler.extractItem(slot, amount, true);
                if (simulated.isEmpty()) {
                    RatsMod.LOGGER.debug("Крыса {}: слот {} в {} со стороны {} отказал в извлечении для {}", rat.getUUID(), slot, pos, side, action);
                    continue;
                }
                // The real extraction repeats the same slot and amount; an empty result here still
                // falls through to the remaining sides.
                ItemStack extracted = handler.extractItem(slot, amount, false);
                if (!extracted.isEmpty()) {
                    RatsMod.LOGGER.debug("Крыса {} забрала {} предметов из {} через сторону {} для {}", rat.getUUID(), extracted.getCount(), pos, side, action);
                    return extracted;
                }
            }
            // Tried only once all capability sides gave nothing.
            ItemStack createExtracted = extractWithCreateProxy(level, pos, rat, amount, action);
            if (!createExtracted.isEmpty()) {
                return createExtracted;
            }
            return ItemStack.EMPTY;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла извлечь предметы из блока {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }

    /**
     * Throws if preferredSide is null, because ordinal() is called on it; the returned array is
     * shared, so callers must not write to it.
     */
    private static Direction[] orderedSides(Direction preferredSide) {
        try {
            return ORDERED_SIDES[preferredSide.ordinal()];
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось собрать порядок сторон инвентаря, предпочитаемая сторона {}", preferredSide, exception);
            throw exception;
        }
    }

    /**
     * For NORTH the row is NORTH, DOWN, UP, SOUTH, WEST, EAST: the preferred side, then the others
     * in enum order, six entries per row.
     */
    private static Direction[][] createOrderedSides() {
        try {
            // Square table indexed by the preferred side's ordinal, each row holding every
            // direction exactly once.
            Direction[][] ordered = new Direction[DIRECTIONS.length][DIRECTIONS.length];
            for (Direction preferredSide : DIRECTIONS) {
                Direction[] sides = ordered[preferredSide.ordinal()];
                sides[0] = preferredSide;
                int index = 1;
                for (Direction direction : DIRECTIONS) {
                    if (direction != preferredSide) {
                        sides[index++] = direction;
                    }
                }
            }
            return ordered;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось создать кеш порядка сторон инвентаря", exception);
            throw exception;
        }
    }

    /**
     * Both conditions must hold: the rat has the worker upgrade, and CreateCompat accepts the
     * block state at pos.
     */
    private static boolean canUseCreateProxy(Level level, BlockPos pos, TamedRat rat, String action) {
        try {
            boolean canUse = rat.hasWorkerUpgrade() && CreateCompat.canWorkerUse(level.getBlockState(pos));
            if (!canUse) {
                RatsMod.LOGGER.debug("Крыса {} не использует Create-прокси для {}: нет улучшения работяги или блок не поддержан", rat.getUUID(), action);
            }
            return canUse;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла проверить Create-прокси блока {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }

    /**
     * Returns the stack unchanged when the fallback is unusable or moved nothing, so insert can
     * compare counts to detect success.
     */
    private static ItemStack insertWithCreateProxy(Level level, BlockPos pos, ItemStack stack, TamedRat rat, String action) {
        try {
            if (!canUseCreateProxy(level, pos, rat, action)) {
                return stack;
            }
            // A copy goes into the main hand because workBlock acts on whatever the rat holds, and
            // what is left in the hand afterwards is the remainder.
            rat.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
            boolean worked = CreateCompat.workBlock(rat, pos);
            ItemStack remaining = rat.getMainHandItem().copy();
            // Success needs both a true result from workBlock and a smaller hand count; either
            // alone is treated as nothing placed.
            if (!worked || remaining.getCount() >= stack.getCount()) {
                return stack;
            }
            RatsMod.LOGGER.debug("Крыса {} положила предметы в Create-блок {} через ручное действие для {}", rat.getUUID(), pos, action);
            return remaining;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла вставить предметы через Create-прокси {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }

    /**
     * Empties the rat's hand, lets workBlock fill it, and treats whatever is then held as the
     * extracted items.
     */
    private static ItemStack extractWithCreateProxy(Level level, BlockPos pos, TamedRat rat, int amount, String action) {
        try {
            if (!canUseCreateProxy(level, pos, rat, action)) {
                return ItemStack.EMPTY;
            }
            // An empty hand is needed so that any item found afterwards can only have come from
            // the block.
            rat.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            boolean worked = CreateCompat.workBlock(rat, pos);
            ItemStack extracted = rat.getMainHandItem().copy();
            if (!worked || extracted.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // Caps the result at amount: with 16 taken and amount 10, the rat returns 10 and 6 are
            // dropped.
            if (extracted.getCount() > amount) {
                ItemStack limited = extracted.copyWithCount(amount);
                ItemStack remainder = extracted.copyWithCount(extracted.getCount() - amount);
                // The surplus is spawned as an item entity at the rat's position, with no vertical
                // offset, rather than returned to the block.
                rat.spawnAtLocation(remainder, 0.0F);
                return limited;
            }
            RatsMod.LOGGER.debug("Крыса {} забрала предметы из Create-блока {} через ручное действие для {}", rat.getUUID(), pos, action);
            return extracted;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Крыса {} не смогла забрать предметы через Create-прокси {} для {}", rat.getUUID(), pos, action, exception);
            throw exception;
        }
    }
}
