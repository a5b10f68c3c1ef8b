/*
 * Lets a tamed rat run four kinds of Farmer's Delight work block: stove, skillet, cooking pot and
 * cutting board. tryRunChefCycle picks a per-block cycle by block entity type. Each cycle first
 * tries to move a finished result into the deposit inventory, then checks that the block is ready,
 * then loads input taken from the pickup inventory. Plans are built on copied snapshots of the
 * pickup slots, and the deposit is checked with canInsert before anything real moves. Extraction
 * re-validates each slot, and a failed step returns items to pickup or throws. Most methods log a
 * runtime exception with context and rethrow it unchanged.
 */
package com.github.alexthe666.rats.compat.farmersdelight;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.misc.RatInventoryAccess;
import com.github.alexthe666.rats.server.misc.RatUpgradeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import vectorwing.farmersdelight.common.block.AbstractStoveBlock;
import vectorwing.farmersdelight.common.block.SkilletBlock;
import vectorwing.farmersdelight.common.block.entity.CookingPotBlockEntity;
import vectorwing.farmersdelight.common.block.entity.CuttingBoardBlockEntity;
import vectorwing.farmersdelight.common.block.entity.SkilletBlockEntity;
import vectorwing.farmersdelight.common.block.entity.StoveBlockEntity;
import vectorwing.farmersdelight.common.crafting.CookingPotRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipe;
import vectorwing.farmersdelight.common.crafting.CuttingBoardRecipeInput;
import vectorwing.farmersdelight.common.registry.ModRecipeTypes;

/**
 * Static-only holder: every entry point is a static method, and the filter is rebuilt from the rat
 * on each cycle, so no state is kept between calls.
 */
public final class FarmersDelightCompat {

	/**
	 * Number of pot inventory slots treated as ingredient inputs. Used both by the emptiness check
	 * and to size the handler that matchesCookingPotRecipe builds for recipe testing.
	 */
	private static final int COOKING_POT_INPUT_SLOTS = 6;
	/**
	 * Throwing here also blocks instantiation through reflection, not only through ordinary code.
	 */
	private FarmersDelightCompat() {
		throw new IllegalStateException("Сервис совместимости Farmer's Delight не создаётся как объект");
	}

	/**
	 * Matches exactly the four block entity types that tryRunChefCycle dispatches on, so a true
	 * result means a cycle method exists for the block.
	 */
	public static boolean isSupportedWorkBlock(BlockEntity blockEntity) {
		try {
			return blockEntity instanceof StoveBlockEntity
					|| blockEntity instanceof CookingPotBlockEntity
					|| blockEntity instanceof CuttingBoardBlockEntity
					|| blockEntity instanceof SkilletBlockEntity;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось проверить рабочий блок Farmer's Delight {}", blockEntity, exception);
			throw exception;
		}
	}

	/**
	 * Returns true only when the rat completed one step: delivering a result, loading input, or
	 * cutting. A missing block entity fails every instanceof test and ends in the unsupported
	 * branch, returning false.
	 */
	public static boolean tryRunChefCycle(TamedRat rat, BlockPos workPos, BlockPos pickupPos, BlockPos depositPos) {
		try {
			BlockEntity blockEntity = rat.level().getBlockEntity(workPos);
			if (blockEntity instanceof StoveBlockEntity stove) {
				return tryRunStoveCycle(rat, stove, pickupPos, depositPos);
			}
			if (blockEntity instanceof SkilletBlockEntity skillet) {
				return tryRunSkilletCycle(rat, skillet, pickupPos, depositPos);
			}
			if (blockEntity instanceof CookingPotBlockEntity pot) {
				return tryRunCookingPotCycle(rat, pot, pickupPos, depositPos);
			}
			if (blockEntity instanceof CuttingBoardBlockEntity board) {
				return tryRunCuttingBoardCycle(rat, board, pickupPos, depositPos);
			}
			RatsMod.LOGGER.debug("Крыса {} не работает с Farmer's Delight: блок {} не поддержан", rat.getUUID(), workPos);
			return false;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла выполнить цикл Farmer's Delight у блока {}", rat.getUUID(), workPos, exception);
			throw exception;
		}
	}

	// Цикл для плиты: за один раз кладём только один предмет.
	private static boolean tryRunStoveCycle(TamedRat rat, StoveBlockEntity stove, BlockPos pickupPos, BlockPos depositPos) {
		try {
			// The filter is read from the rat's upgrades on every call, so a changed whitelist or
			// blacklist applies from the next cycle.
			FdFilter filter = FdFilter.fromRat(rat);
			// Finished items are taken off before new food is placed. If one is delivered, this
			// call ends with true and placing waits for a later cycle.
			if (tryCollectFinishedStoveItem(rat, stove, depositPos, filter)) {
				return true;
			}
			BlockState state = rat.level().getBlockState(stove.getBlockPos());
			// A state without the LIT property counts as unlit, so only a block that reports
			// LIT=true accepts food.
			if (!state.hasProperty(AbstractStoveBlock.LIT) || !state.getValue(AbstractStoveBlock.LIT)) {
				RatsMod.LOGGER.debug("Крыса {} не кладёт предмет на плиту FD {}: плита не нагрета", rat.getUUID(), stove.getBlockPos());
				return false;
			}
			if (stove.isFull()) {
				RatsMod.LOGGER.debug("Крыса {} не кладёт предмет на плиту FD {}: все места заняты", rat.getUUID(), stove.getBlockPos());
				return false;
			}
			// The side in rat.pickupFacing is tried first, then the other five, until one exposes
			// an item handler.
			Optional<InventoryView> pickup = resolveInventory(rat.level(), pickupPos, rat.pickupFacing, rat, "забор для плиты FD");
			if (pickup.isEmpty()) {
				RatsMod.LOGGER.debug("Крыса {} не нашла сундук забора для плиты FD {}", rat.getUUID(), pickupPos);
				return false;
			}
			// Pickup slots are scanned in order. A candidate that has no recipe, or whose input or
			// result fails the filter, is skipped. A deposit that cannot take the result stops the
			// whole call instead of trying the next candidate.
			for (int slot = 0; slot < pickup.get().handler().getSlots(); slot++) {
				ItemStack candidate = pickup.get().handler().getStackInSlot(slot);
				if (!candidate.isEmpty() && !filter.isBlacklisted(candidate)) {
					Optional<? extends RecipeHolder<? extends AbstractCookingRecipe>> recipe = stove.getCookingRecipe(candidate);
					if (!recipe.isEmpty()) {
						// The recipe result is copied so that nothing later in the cycle holds the
						// recipe's own stack.
						ItemStack output = recipe.get().value().getResultItem(rat.level().registryAccess()).copy();
						if (output.isEmpty() || !filter.allowsProcessing(candidate, output)) {
							continue;
						}
						// The deposit is only checked here, not filled. The cooked item reaches it
						// later through tryCollectFinishedStoveItem.
						if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, output, rat, "проверка склада для результата плиты FD")) {
							RatsMod.LOGGER.debug("Крыса {} не кладёт {} на плиту FD {}: склад {} не примет {}", rat.getUUID(), candidate, stove.getBlockPos(), depositPos, output);
							return false;
						}
						// extractExact re-reads the slot and throws if it no longer holds the same
						// item with the same components as the candidate, so a slot changed since
						// the scan is never used blindly.
						ItemStack extracted = extractExact(pickup.get(), slot, 1, stack -> ItemStack.isSameItemSameComponents(stack, candidate), rat, "забор сырья для плиты FD");
						if (extracted.isEmpty()) {
							return false;
						}
						// placeFood gets its own one-item stack, and extracted stays intact for
						// the return to pickup if the stove refuses.
						ItemStack oneItem = extracted.copyWithCount(1);
						boolean placed = stove.placeFood(rat, oneItem, recipe.get());
						if (!placed) {
							// On refusal the raw item goes back to the pickup inventory. If pickup
							// cannot take it, an exception is thrown instead of dropping it
							// silently.
							returnToPickupOrThrow(rat, pickupPos, extracted, "возврат сырья после отказа плиты FD");
							RatsMod.LOGGER.debug("Крыса {} не смогла положить {} на плиту FD {}", rat.getUUID(), extracted, stove.getBlockPos());
							return false;
						}
						markChanged(stove);
						RatsMod.LOGGER.debug("Крыса {} положила {} на плиту FD {}, ожидаемый результат {}", rat.getUUID(), extracted, stove.getBlockPos(), output);
						return true;
					}
				}
			}
			RatsMod.LOGGER.debug("Крыса {} не нашла подходящее сырьё для плиты FD в {}", rat.getUUID(), pickupPos);
			return false;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла обработать плиту FD {}", rat.getUUID(), stove.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * A stove slot counts as finished when its stack has no cooking recipe. For example, raw beef
	 * has one and stays, while steak has none and is collected. Blacklisted finished items stay on
	 * the stove and the scan moves on. At most one item moves per call.
	 */
	private static boolean tryCollectFinishedStoveItem(TamedRat rat, StoveBlockEntity stove, BlockPos depositPos, FdFilter filter) {
		try {
			ItemStackHandler items = stove.getItems();
			for (int slot = 0; slot < items.getSlots(); slot++) {
				ItemStack stack = items.getStackInSlot(slot);
				if (stack.isEmpty() || stove.getCookingRecipe(stack).isPresent()) {
					continue;
				}
				if (filter.isBlacklisted(stack)) {
					RatsMod.LOGGER.debug("Крыса {} не снимает {} с плиты FD {}: результат в чёрном списке", rat.getUUID(), stack, stove.getBlockPos());
					continue;
				}
				// The deposit is simulated with a single item because only one unit is taken from
				// the slot below.
				if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, stack.copyWithCount(1), rat, "проверка склада для готовой плиты FD")) {
					RatsMod.LOGGER.debug("Крыса {} не снимает {} с плиты FD {}: склад {} полон", rat.getUUID(), stack, stove.getBlockPos(), depositPos);
					return false;
				}
				ItemStack extracted = items.extractItem(slot, 1, false);
				// A copy is inserted so that extracted still holds the item if it must be rolled
				// back into the stove.
				ItemStack remaining = RatInventoryAccess.insert(rat.level(), depositPos, rat.depositFacing, extracted.copy(), rat, "сдача результата плиты FD");
				if (!remaining.isEmpty()) {
					// If the deposit refuses despite the simulation, the item goes back into the
					// stove's handler. Only if that also fails does the method throw, because the
					// item would otherwise be lost.
					ItemStack rollback = ItemHandlerHelper.insertItem(items, extracted, false);
					if (!rollback.isEmpty()) {
						throw new IllegalStateException("Склад отказал после симуляции, а вернуть результат плиты не удалось: " + rollback);
					}
					return false;
				}
				markChanged(stove);
				RatsMod.LOGGER.debug("Крыса {} сняла {} с плиты FD {} и отнесла в {}", rat.getUUID(), extracted, stove.getBlockPos(), depositPos);
				return true;
			}
			return false;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла снять результат с плиты FD {}", rat.getUUID(), stove.getBlockPos(), exception);
			throw exception;
		}
	}

	private static boolean tryRunSkilletCycle(TamedRat rat, SkilletBlockEntity skillet, BlockPos pickupPos, BlockPos depositPos) {
		try {
			FdFilter filter = FdFilter.fromRat(rat);
			// Results that the skillet has already dropped as item entities are collected before
			// anything new is cooked.
			if (tryCollectDroppedSkilletResult(rat, skillet, depositPos, filter)) {
				return true;
			}
			BlockState state = rat.level().getBlockState(skillet.getBlockPos());
			// A waterlogged skillet is refused even if heated. A state without the property counts
			// as dry.
			if (state.hasProperty(SkilletBlock.WATERLOGGED) && state.getValue(SkilletBlock.WATERLOGGED)) {
				RatsMod.LOGGER.debug("Крыса {} не кладёт предмет на сковороду FD {}: сковорода залита водой", rat.getUUID(), skillet.getBlockPos());
				return false;
			}
			if (!skillet.isHeated()) {
				RatsMod.LOGGER.debug("Крыса {} не кладёт предмет на сковороду FD {}: сковорода не нагрета", rat.getUUID(), skillet.getBlockPos());
				return false;
			}
			// The skillet holds one stack at a time, so the rat waits while anything is stored.
			if (skillet.hasStoredStack()) {
				RatsMod.LOGGER.debug("Крыса {} ждёт готовку на сковороде FD {}: внутри уже есть {}", rat.getUUID(), skillet.getBlockPos(), skillet.getStoredStack());
				return false;
			}
			Optional<InventoryView> pickup = resolveInventory(rat.level(), pickupPos, rat.pickupFacing, rat, "забор для сковороды FD");
			if (pickup.isEmpty()) {
				return false;
			}
			for (int slot = 0; slot < pickup.get().handler().getSlots(); slot++) {
				ItemStack candidate = pickup.get().handler().getStackInSlot(slot);
				if (candidate.isEmpty() || filter.isBlacklisted(candidate)) {
					continue;
				}
				// Skillet cooking is looked up through vanilla campfire recipes. An empty result
				// means no recipe, and the candidate is skipped.
				ItemStack output = getCampfireCookingResult(rat.level(), candidate);
				if (output.isEmpty() || !filter.allowsProcessing(candidate, output)) {
					continue;
				}
				if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, output, rat, "проверка склада для результата сковороды FD")) {
					RatsMod.LOGGER.debug("Крыса {} не кладёт {} на сковороду FD {}: склад {} не примет {}", rat.getUUID(), candidate, skillet.getBlockPos(), depositPos, output);
					return false;
				}
				ItemStack extracted = extractExact(pickup.get(), slot, 1, stack -> ItemStack.isSameItemSameComponents(stack, candidate), rat, "забор сырья для сковороды FD");
				if (extracted.isEmpty()) {
					return false;
				}
				ItemStack oneItem = extracted.copyWithCount(1);
				// Any remainder means the skillet did not accept the single item.
				ItemStack remaining = skillet.addItemToCook(oneItem, null);
				if (!remaining.isEmpty()) {
					returnToPickupOrThrow(rat, pickupPos, extracted, "возврат сырья после отказа сковороды FD");
					RatsMod.LOGGER.debug("Крыса {} не смогла положить {} на сковороду FD {}", rat.getUUID(), extracted, skillet.getBlockPos());
					return false;
				}
				markChanged(skillet);
				RatsMod.LOGGER.debug("Крыса {} положила {} на сковороду FD {}, ожидаемый результат {}", rat.getUUID(), extracted, skillet.getBlockPos(), output);
				return true;
			}
			RatsMod.LOGGER.debug("Крыса {} не нашла подходящее сырьё для сковороды FD в {}", rat.getUUID(), pickupPos);
			return false;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла обработать сковороду FD {}", rat.getUUID(), skillet.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * The search box grows the skillet's block by 1 on each horizontal side and 0.75 vertically. A
	 * unit block becomes 3 wide, 2.5 tall and 3 deep. Any living item entity inside whose stack
	 * equals some campfire result qualifies, whatever dropped it. One unit is moved per call.
	 */
	private static boolean tryCollectDroppedSkilletResult(TamedRat rat, SkilletBlockEntity skillet, BlockPos depositPos, FdFilter filter) {
		try {
			AABB searchBox = new AABB(skillet.getBlockPos()).inflate(1.0D, 0.75D, 1.0D);
			List<ItemEntity> items = rat.level().getEntitiesOfClass(ItemEntity.class, searchBox, entity -> entity.isAlive() && !entity.getItem().isEmpty());
			for (ItemEntity entity : items) {
				ItemStack stack = entity.getItem();
				if (!isCampfireCookingResult(rat.level(), stack)) {
					continue;
				}
				if (!filter.allowsCollectedResult(stack)) {
					continue;
				}
				ItemStack single = stack.copyWithCount(1);
				// Only one unit is checked and moved, so a stack of 3 cooked items on the ground
				// takes three cycles to clear.
				if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, single, rat, "проверка склада для выпавшей сковороды FD")) {
					RatsMod.LOGGER.debug("Крыса {} не забирает {} у сковороды FD {}: склад {} не примет предмет", rat.getUUID(), single, skillet.getBlockPos(), depositPos);
					return false;
				}
				ItemStack remaining = RatInventoryAccess.insert(rat.level(), depositPos, rat.depositFacing, single.copy(), rat, "сдача результата сковороды FD");
				if (!remaining.isEmpty()) {
					// The entity is not yet changed at this point, so throwing here leaves the
					// dropped stack in the world whole.
					throw new IllegalStateException("Склад отказал после симуляции результата сковороды FD, остаток: " + remaining);
				}
				// The world item loses a unit only after the deposit accepted it. Example: a count
				// of 3 becomes 2 and is written back, while a count of 1 becomes empty and the
				// entity is discarded.
				stack.shrink(1);
				if (stack.isEmpty()) {
					entity.discard();
				} else {
					entity.setItem(stack);
				}
				RatsMod.LOGGER.debug("Крыса {} забрала {} у сковороды FD {} и отнесла в {}", rat.getUUID(), single, skillet.getBlockPos(), depositPos);
				return true;
			}
			return false;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла забрать результат сковороды FD {}", rat.getUUID(), skillet.getBlockPos(), exception);
			throw exception;
		}
	}

	private static ItemStack getCampfireCookingResult(Level level, ItemStack input) {
		try {
			// The recipe is matched against a one-item copy, so the caller's stack count does not
			// affect the lookup.
			Optional<RecipeHolder<CampfireCookingRecipe>> recipe = level.getRecipeManager()
					.getRecipeFor(RecipeType.CAMPFIRE_COOKING, new SingleRecipeInput(input.copyWithCount(1)), level);
			if (recipe.isEmpty()) {
				return ItemStack.EMPTY;
			}
			return recipe.get().value().getResultItem(level.registryAccess()).copy();
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось найти рецепт костра FD для {}", input, exception);
			throw exception;
		}
	}

	/**
	 * Linear scan over every campfire recipe, comparing both item and components. A stack whose
	 * components differ from the recipe output, such as a renamed one, is not treated as a result.
	 */
	private static boolean isCampfireCookingResult(Level level, ItemStack stack) {
		try {
			List<RecipeHolder<CampfireCookingRecipe>> recipes = level.getRecipeManager().getAllRecipesFor(RecipeType.CAMPFIRE_COOKING);
			for (RecipeHolder<CampfireCookingRecipe> recipe : recipes) {
				ItemStack output = recipe.value().getResultItem(level.registryAccess());
				if (ItemStack.isSameItemSameComponents(output, stack)) {
					return true;
				}
			}
			return false;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось проверить результат костра FD {}", stack, exception);
			throw exception;
		}
	}

	// Котёл загружается только полным набором для рецепта из белого списка.
	private static boolean tryRunCookingPotCycle(TamedRat rat, CookingPotBlockEntity pot, BlockPos pickupPos, BlockPos depositPos) {
		try {
			FdFilter filter = FdFilter.fromRat(rat);
			// A finished meal is served first. Loading only happens once the pot has been emptied.
			if (tryServeCookingPotMeal(rat, pot, pickupPos, depositPos, filter)) {
				return true;
			}
			if (!pot.isHeated()) {
				RatsMod.LOGGER.debug("Крыса {} не загружает котёл FD {}: котёл не нагрет", rat.getUUID(), pot.getBlockPos());
				return false;
			}
			// The meal slot and all six input slots must be empty. The rat never tops up a partly
			// filled pot.
			if (!isCookingPotInputClear(pot)) {
				RatsMod.LOGGER.debug("Крыса {} ждёт котёл FD {}: внутри уже есть ингредиенты или блюдо", rat.getUUID(), pot.getBlockPos());
				return false;
			}
			// Without the whitelist upgrade the pot is never loaded, only served. With the upgrade
			// but an empty list, isWhitelisted rejects every result and no plan is found.
			if (!filter.hasWhitelist()) {
				RatsMod.LOGGER.debug("Крыса {} не готовит в котле FD {}: для котла нужна цель-рецепт в белом списке", rat.getUUID(), pot.getBlockPos());
				return false;
			}
			Optional<InventoryView> pickup = resolveInventory(rat.level(), pickupPos, rat.pickupFacing, rat, "забор для котла FD");
			if (pickup.isEmpty()) {
				return false;
			}
			Optional<CookingPotPlan> plan = findCookingPotPlan(rat, pot, pickup.get(), depositPos, filter);
			if (plan.isEmpty()) {
				RatsMod.LOGGER.debug("Крыса {} не нашла полный набор для целевого рецепта котла FD у {}", rat.getUUID(), pickupPos);
				return false;
			}
			// extractPlans either returns one stack per plan or throws. A shorter list is treated
			// as an error rather than loading a partial set.
			List<ItemStack> extracted = extractPlans(pickup.get(), plan.get().ingredients(), rat, "забор ингредиентов для котла FD");
			if (extracted.size() != plan.get().ingredients().size()) {
				throw new IllegalStateException("Не удалось извлечь полный набор ингредиентов котла FD для " + plan.get().recipeId());
			}
			// If loading the pot fails, every extracted stack is returned to the pickup inventory
			// before the exception is rethrown.
			try {
				insertCookingPotIngredients(pot, extracted, rat);
			} catch (RuntimeException exception) {
				for (ItemStack stack : extracted) {
					returnToPickupOrThrow(rat, pickupPos, stack, "возврат ингредиентов котла FD");
				}
				throw exception;
			}
			markChanged(pot);
			RatsMod.LOGGER.debug("Крыса {} заложила рецепт котла FD {} в {}", rat.getUUID(), plan.get().recipeId(), pot.getBlockPos());
			return true;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла обработать котёл FD {}", rat.getUUID(), pot.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * Serving takes one container from pickup that matches pot.getContainer() item and components,
	 * hands it to the pot, and deposits the single portion the pot returns. The meal, the
	 * container, deposit space and pickup stock are all checked before anything moves.
	 */
	private static boolean tryServeCookingPotMeal(TamedRat rat, CookingPotBlockEntity pot, BlockPos pickupPos, BlockPos depositPos, FdFilter filter) {
		try {
			ItemStack meal = pot.getMeal();
			if (meal.isEmpty()) {
				return false;
			}
			if (filter.isBlacklisted(meal)) {
				RatsMod.LOGGER.debug("Крыса {} не снимает блюдо {} из котла FD {}: результат в чёрном списке", rat.getUUID(), meal, pot.getBlockPos());
				return false;
			}
			// A single unit is enough, because one container serves one portion.
			ItemStack container = pot.getContainer().copyWithCount(1);
			if (container.isEmpty()) {
				RatsMod.LOGGER.debug("Крыса {} не снимает блюдо {} из котла FD {}: у блюда нет контейнера для подачи", rat.getUUID(), meal, pot.getBlockPos());
				return false;
			}
			if (filter.isBlacklisted(container)) {
				RatsMod.LOGGER.debug("Крыса {} не снимает блюдо из котла FD {}: контейнер {} в чёрном списке", rat.getUUID(), pot.getBlockPos(), container);
				return false;
			}
			// Space is checked for one portion, matching what useHeldItemOnMeal gives back per
			// call.
			if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, meal.copyWithCount(1), rat, "проверка склада для блюда котла FD")) {
				RatsMod.LOGGER.debug("Крыса {} не снимает блюдо {} из котла FD {}: склад {} не примет результат", rat.getUUID(), meal, pot.getBlockPos(), depositPos);
				return false;
			}
			Optional<InventoryView> pickup = resolveInventory(rat.level(), pickupPos, rat.pickupFacing, rat, "забор контейнера для котла FD");
			if (pickup.isEmpty()) {
				return false;
			}
			// The matching slot is found on a snapshot. extractPlan then re-checks the real slot
			// before taking the container.
			Optional<InventoryPlan> containerPlan = reserveSingle(pickup.get(), stack -> ItemStack.isSameItemSameComponents(stack, container), filter::allowsContainer);
			if (containerPlan.isEmpty()) {
				RatsMod.LOGGER.debug("Крыса {} не снимает блюдо {} из котла FD {}: нет контейнера {}", rat.getUUID(), meal, pot.getBlockPos(), container);
				return false;
			}
			ItemStack extractedContainer = extractPlan(pickup.get(), containerPlan.get(), rat, "забор контейнера для котла FD");
			// An empty result means the pot did not serve, and the container is sent back to
			// pickup.
			ItemStack served = pot.useHeldItemOnMeal(extractedContainer);
			if (served.isEmpty()) {
				returnToPickupOrThrow(rat, pickupPos, container, "возврат контейнера после отказа котла FD");
				RatsMod.LOGGER.debug("Крыса {} не смогла снять порцию из котла FD {}", rat.getUUID(), pot.getBlockPos());
				return false;
			}
			// The deposit was simulated above for one meal item, so any remainder here is reported
			// as an error.
			ItemStack remaining = RatInventoryAccess.insert(rat.level(), depositPos, rat.depositFacing, served.copy(), rat, "сдача блюда котла FD");
			if (!remaining.isEmpty()) {
				throw new IllegalStateException("Склад отказал после симуляции подачи котла FD, остаток: " + remaining);
			}
			markChanged(pot);
			RatsMod.LOGGER.debug("Крыса {} сняла {} из котла FD {} и отнесла в {}", rat.getUUID(), served, pot.getBlockPos(), depositPos);
			return true;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла снять блюдо из котла FD {}", rat.getUUID(), pot.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * Recipes are tried in recipe-manager order and the first one that fully passes wins. The
	 * result must be whitelisted and not blacklisted, while ingredients only have to avoid the
	 * blacklist. Each recipe gets a fresh snapshot, so units reserved for a rejected recipe are
	 * free again for the next.
	 */
	private static Optional<CookingPotPlan> findCookingPotPlan(TamedRat rat, CookingPotBlockEntity pot, InventoryView pickup, BlockPos depositPos, FdFilter filter) {
		try {
			List<RecipeHolder<CookingPotRecipe>> recipes = rat.level().getRecipeManager().getAllRecipesFor(ModRecipeTypes.COOKING.get());
			for (RecipeHolder<CookingPotRecipe> holder : recipes) {
				CookingPotRecipe recipe = holder.value();
				ItemStack result = recipe.getResultItem(rat.level().registryAccess()).copy();
				if (result.isEmpty() || !filter.isWhitelisted(result) || filter.isBlacklisted(result)) {
					continue;
				}
				// Only a one-unit container is needed when serving. An empty container means the
				// recipe's meal needs none, and the container checks are skipped.
				ItemStack container = recipe.getOutputContainer().copyWithCount(1);
				if (!container.isEmpty() && !filter.allowsContainer(container)) {
					RatsMod.LOGGER.debug("Крыса {} пропускает рецепт котла FD {}: контейнер {} запрещён", rat.getUUID(), holder.id(), container);
					continue;
				}
				// Ingredients draw from one shared snapshot, so two ingredients of the same item
				// need two units. With only one unit in pickup, the second reservation fails, the
				// list comes back empty, and the size test below rejects the recipe.
				List<InventoryPlan> ingredients = reserveIngredients(pickup, recipe.getIngredients(), stack -> filter.allowsIngredientForTargetRecipe(stack));
				if (ingredients.size() != recipe.getIngredients().size()) {
					RatsMod.LOGGER.debug("Крыса {} не собрала полный набор ингредиентов для рецепта котла FD {}", rat.getUUID(), holder.id());
					continue;
				}
				// The container is only confirmed present here. It is taken later, when the meal
				// is served.
				if (!container.isEmpty() && reserveSingle(pickup, stack -> ItemStack.isSameItemSameComponents(stack, container), filter::allowsContainer).isEmpty()) {
					RatsMod.LOGGER.debug("Крыса {} не нашла контейнер {} для рецепта котла FD {}", rat.getUUID(), container, holder.id());
					continue;
				}
				// Reservation is greedy: each ingredient takes the first slot that fits. The
				// planned set is therefore checked again with the recipe's own matches before
				// being accepted.
				if (!matchesCookingPotRecipe(recipe, ingredients, rat.level())) {
					RatsMod.LOGGER.debug("Крыса {} собрала ингредиенты, но рецепт котла FD {} не совпал при проверке", rat.getUUID(), holder.id());
					continue;
				}
				// Deposit space is checked now, at loading time, because the pot cannot be served
				// later if the deposit is full.
				if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, result, rat, "проверка склада для рецепта котла FD")) {
					RatsMod.LOGGER.debug("Крыса {} не готовит рецепт котла FD {}: склад {} не примет {}", rat.getUUID(), holder.id(), depositPos, result);
					continue;
				}
				return Optional.of(new CookingPotPlan(holder.id().toString(), ingredients));
			}
			return Optional.empty();
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла подобрать рецепт котла FD {}", rat.getUUID(), pot.getBlockPos(), exception);
			throw exception;
		}
	}

	private static boolean tryRunCuttingBoardCycle(TamedRat rat, CuttingBoardBlockEntity board, BlockPos pickupPos, BlockPos depositPos) {
		try {
			// The board must be empty, because the item is put on and taken off within this call.
			if (!board.isEmpty()) {
				RatsMod.LOGGER.debug("Крыса {} не работает с доской FD {}: доска занята предметом {}", rat.getUUID(), board.getBlockPos(), board.getStoredItem());
				return false;
			}
			FdFilter filter = FdFilter.fromRat(rat);
			Optional<InventoryView> pickup = resolveInventory(rat.level(), pickupPos, rat.pickupFacing, rat, "забор для доски FD");
			if (pickup.isEmpty()) {
				return false;
			}
			Optional<CuttingBoardPlan> plan = findCuttingBoardPlan(rat, pickup.get(), depositPos, filter);
			if (plan.isEmpty()) {
				RatsMod.LOGGER.debug("Крыса {} не нашла полный набор для доски FD в {}", rat.getUUID(), pickupPos);
				return false;
			}
			// The ingredient is taken before the tool. A failure while taking the tool returns the
			// ingredient, so neither is left out of both inventories.
			ItemStack ingredient = extractPlan(pickup.get(), plan.get().ingredient(), rat, "забор ингредиента для доски FD");
			ItemStack tool;
			try {
				tool = extractPlan(pickup.get(), plan.get().tool(), rat, "забор ножа для доски FD");
			} catch (RuntimeException exception) {
				returnToPickupOrThrow(rat, pickupPos, ingredient, "возврат ингредиента после отказа ножа FD");
				throw exception;
			}
			// Becomes true once the board has handed the ingredient back. From then on it counts
			// as cut, and the error path no longer returns it to pickup.
			boolean ingredientConsumed = false;
			try {
				// The ingredient is placed on the board and taken straight off. The deposited
				// results come from the plan's outputs, not from anything the board produces.
				ItemStack leftover = board.addItem(ingredient.copy());
				if (!leftover.isEmpty()) {
					throw new IllegalStateException("Доска FD отказала после симуляции, остаток: " + leftover);
				}
				ItemStack stored = board.removeItem();
				if (stored.isEmpty()) {
					throw new IllegalStateException("Доска FD не вернула предмет для нарезки");
				}
				ingredientConsumed = true;
				// The tool may break here. A broken stack becomes empty, which is why it is only
				// returned when not empty.
				damageToolOrBreak(rat, tool);
				// Each output was checked with canInsertAll during planning. A remainder now is
				// treated as an error.
				for (ItemStack output : plan.get().outputs()) {
					ItemStack remaining = RatInventoryAccess.insert(rat.level(), depositPos, rat.depositFacing, output.copy(), rat, "сдача результата доски FD");
					if (!remaining.isEmpty()) {
						throw new IllegalStateException("Склад отказал после симуляции доски FD, остаток: " + remaining);
					}
				}
				if (!tool.isEmpty()) {
					returnToPickupOrThrow(rat, pickupPos, tool, "возврат ножа после доски FD");
				}
				markChanged(board);
				RatsMod.LOGGER.debug("Крыса {} нарезала {} на доске FD {} по рецепту {}", rat.getUUID(), stored, board.getBlockPos(), plan.get().recipeId());
				return true;
			} catch (RuntimeException exception) {
				// Before the ingredient leaves the board it is still intact and goes back to
				// pickup. The tool is returned in either case unless it broke.
				if (!ingredientConsumed) {
					returnToPickupOrThrow(rat, pickupPos, ingredient, "возврат ингредиента после ошибки доски FD");
				}
				if (!tool.isEmpty()) {
					returnToPickupOrThrow(rat, pickupPos, tool, "возврат ножа после ошибки доски FD");
				}
				throw exception;
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла обработать доску FD {}", rat.getUUID(), board.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * Recipes are tried in order. A recipe with no outputs, or with any blacklisted output, is
	 * skipped. Only the first recipe ingredient is used for matching, and the plan holds one
	 * ingredient unit and one tool unit.
	 */
	private static Optional<CuttingBoardPlan> findCuttingBoardPlan(TamedRat rat, InventoryView pickup, BlockPos depositPos, FdFilter filter) {
		try {
			List<RecipeHolder<CuttingBoardRecipe>> recipes = rat.level().getRecipeManager().getAllRecipesFor(ModRecipeTypes.CUTTING.get());
			for (RecipeHolder<CuttingBoardRecipe> holder : recipes) {
				CuttingBoardRecipe recipe = holder.value();
				List<ItemStack> outputs = getCuttingBoardOutputs(recipe);
				if (outputs.isEmpty() || outputs.stream().anyMatch(filter::isBlacklisted)) {
					continue;
				}
				// If any output is whitelisted, any non-blacklisted ingredient is allowed.
				// Otherwise, with a whitelist present, the ingredient itself must be listed.
				// Example: whitelisting a sliced result lets the rat cut its source, and so does
				// whitelisting the source.
				boolean outputTargeted = outputs.stream().anyMatch(filter::isWhitelisted);
				Optional<InventoryPlan> ingredient = reserveSingle(pickup, stack -> recipe.getIngredients().get(0).test(stack), stack -> filter.allowsIngredient(stack, outputTargeted));
				if (ingredient.isEmpty()) {
					continue;
				}
				// reserveSingle takes a fresh snapshot, so this check keeps the tool from being
				// the same kind of item as the reserved ingredient and the same unit from being
				// counted twice.
				Optional<InventoryPlan> tool = reserveSingle(pickup, stack -> recipe.getTool().test(stack), stack -> filter.allowsTool(stack) && !samePlanItem(ingredient.get(), stack));
				if (tool.isEmpty()) {
					RatsMod.LOGGER.debug("Крыса {} не нашла нож или инструмент для рецепта доски FD {}", rat.getUUID(), holder.id());
					continue;
				}
				if (!matchesCuttingBoardRecipe(recipe, ingredient.get().stack(), tool.get().stack(), rat.level())) {
					continue;
				}
				// Each output is checked for room in the deposit before the recipe is chosen.
				if (!canInsertAll(rat, depositPos, outputs, "проверка склада для результата доски FD")) {
					RatsMod.LOGGER.debug("Крыса {} не режет рецепт доски FD {}: склад {} не примет результат", rat.getUUID(), holder.id(), depositPos);
					continue;
				}
				return Optional.of(new CuttingBoardPlan(holder.id().toString(), ingredient.get(), tool.get(), outputs));
			}
			return Optional.empty();
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла подобрать рецепт доски FD", rat.getUUID(), exception);
			throw exception;
		}
	}

	/**
	 * A finished meal also blocks loading, as does any stack in the first six inventory slots.
	 */
	private static boolean isCookingPotInputClear(CookingPotBlockEntity pot) {
		try {
			ItemStackHandler inventory = pot.getInventory();
			if (!pot.getMeal().isEmpty()) {
				return false;
			}
			for (int slot = 0; slot < COOKING_POT_INPUT_SLOTS; slot++) {
				if (!inventory.getStackInSlot(slot).isEmpty()) {
					return false;
				}
			}
			return true;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось проверить занятость котла FD {}", pot.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * Ingredient i goes into slot i, following the recipe's ingredient order. Any remainder
	 * throws, and the caller then returns the extracted stacks to pickup.
	 */
	private static void insertCookingPotIngredients(CookingPotBlockEntity pot, List<ItemStack> ingredients, TamedRat rat) {
		try {
			ItemStackHandler inventory = pot.getInventory();
			for (int index = 0; index < ingredients.size(); index++) {
				ItemStack remaining = inventory.insertItem(index, ingredients.get(index).copy(), false);
				if (!remaining.isEmpty()) {
					throw new IllegalStateException("Котёл FD отказал ингредиенту " + ingredients.get(index) + ", остаток: " + remaining);
				}
			}
			RatsMod.LOGGER.debug("Крыса {} загрузила {} ингредиентов в котёл FD {}", rat.getUUID(), ingredients.size(), pot.getBlockPos());
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла загрузить ингредиенты в котёл FD {}", rat.getUUID(), pot.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * Builds a standalone six-slot handler with the planned one-unit stacks in slots 0 to n-1 and
	 * asks the recipe to match through a RecipeWrapper. The real pot is never touched.
	 */
	private static boolean matchesCookingPotRecipe(CookingPotRecipe recipe, List<InventoryPlan> ingredients, Level level) {
		try {
			ItemStackHandler handler = new ItemStackHandler(COOKING_POT_INPUT_SLOTS);
			for (int index = 0; index < ingredients.size(); index++) {
				handler.setStackInSlot(index, ingredients.get(index).stack().copy());
			}
			return recipe.matches(new RecipeWrapper(handler), level);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось проверить рецепт котла FD", exception);
			throw exception;
		}
	}

	private static boolean matchesCuttingBoardRecipe(CuttingBoardRecipe recipe, ItemStack item, ItemStack tool, Level level) {
		try {
			// Copies are passed so that matching cannot alter the planned stacks.
			return recipe.matches(new CuttingBoardRecipeInput(item.copy(), tool.copy()), level);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось проверить рецепт доски FD", exception);
			throw exception;
		}
	}

	/**
	 * Empty result entries are dropped and the rest are copied. An empty list makes the caller
	 * skip the recipe.
	 */
	private static List<ItemStack> getCuttingBoardOutputs(CuttingBoardRecipe recipe) {
		try {
			List<ItemStack> outputs = new ArrayList<>();
			for (ItemStack stack : recipe.getResults()) {
				if (!stack.isEmpty()) {
					outputs.add(stack.copy());
				}
			}
			return outputs;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось прочитать результаты рецепта доски FD", exception);
			throw exception;
		}
	}

	/**
	 * All or nothing: if any ingredient finds no unit, an empty list is returned, and callers
	 * detect this by comparing sizes with the recipe's ingredient count.
	 */
	private static List<InventoryPlan> reserveIngredients(InventoryView inventory, NonNullList<Ingredient> ingredients, Predicate<ItemStack> allowed) {
		try {
			List<VirtualSlot> virtualSlots = createVirtualSlots(inventory);
			List<InventoryPlan> plans = new ArrayList<>();
			for (Ingredient ingredient : ingredients) {
				Optional<InventoryPlan> plan = reserveFromVirtualSlots(inventory, virtualSlots, stack -> ingredient.test(stack), allowed);
				if (plan.isEmpty()) {
					return List.of();
				}
				plans.add(plan.get());
			}
			return plans;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось зарезервировать ингредиенты FD", exception);
			throw exception;
		}
	}

	/**
	 * Each call builds a new snapshot, so separate calls can pick the same real unit.
	 */
	private static Optional<InventoryPlan> reserveSingle(InventoryView inventory, Predicate<ItemStack> matcher, Predicate<ItemStack> allowed) {
		try {
			return reserveFromVirtualSlots(inventory, createVirtualSlots(inventory), matcher, allowed);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось зарезервировать предмет FD", exception);
			throw exception;
		}
	}

	/**
	 * Takes the first snapshot slot that matches and is allowed, reduces that snapshot stack by
	 * one and plans a one-unit copy. Example: a slot holding 2 items serves two equal ingredients
	 * (2→1→0), and a third reservation must look elsewhere.
	 */
	private static Optional<InventoryPlan> reserveFromVirtualSlots(InventoryView inventory, List<VirtualSlot> virtualSlots, Predicate<ItemStack> matcher, Predicate<ItemStack> allowed) {
		try {
			for (VirtualSlot virtualSlot : virtualSlots) {
				ItemStack available = virtualSlot.stack();
				if (available.isEmpty() || !matcher.test(available) || !allowed.test(available)) {
					continue;
				}
				ItemStack planned = available.copyWithCount(1);
				available.shrink(1);
				return Optional.of(new InventoryPlan(inventory.side(), virtualSlot.slot(), planned));
			}
			return Optional.empty();
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось выбрать виртуальный слот FD", exception);
			throw exception;
		}
	}

	/**
	 * Copies are taken so that reservations can shrink the snapshot without changing the real
	 * inventory. Empty slots are left out.
	 */
	private static List<VirtualSlot> createVirtualSlots(InventoryView inventory) {
		try {
			List<VirtualSlot> slots = new ArrayList<>();
			for (int slot = 0; slot < inventory.handler().getSlots(); slot++) {
				ItemStack stack = inventory.handler().getStackInSlot(slot);
				if (!stack.isEmpty()) {
					slots.add(new VirtualSlot(slot, stack.copy()));
				}
			}
			return slots;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось создать снимок инвентаря FD со стороны {}", inventory.side(), exception);
			throw exception;
		}
	}

	/**
	 * Plans are extracted in order. If one fails, the stacks already taken are inserted back into
	 * the same handler before the exception is rethrown.
	 */
	private static List<ItemStack> extractPlans(InventoryView inventory, List<InventoryPlan> plans, TamedRat rat, String action) {
		try {
			List<ItemStack> extracted = new ArrayList<>();
			for (InventoryPlan plan : plans) {
				try {
					extracted.add(extractPlan(inventory, plan, rat, action));
				} catch (RuntimeException exception) {
					// A later slot that refuses its item must not lose the ones already taken.
					extracted.forEach(stack -> ItemHandlerHelper.insertItem(inventory.handler(), stack, false));
					throw exception;
				}
			}
			return extracted;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла извлечь набор предметов FD для {}", rat.getUUID(), action, exception);
			throw exception;
		}
	}

	private static ItemStack extractPlan(InventoryView inventory, InventoryPlan plan, TamedRat rat, String action) {
		try {
			// The amount is the plan's count, which is 1 for every plan made by
			// reserveFromVirtualSlots.
			return extractExact(inventory, plan.slot(), plan.stack().getCount(), stack -> ItemStack.isSameItemSameComponents(stack, plan.stack()), rat, action);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла извлечь план {} для {}", rat.getUUID(), plan, action, exception);
			throw exception;
		}
	}

	/**
	 * Takes three steps: the current stack must be present and match, a simulated extraction must
	 * yield exactly amount matching items, and only then is the real extraction done. Example: if
	 * a slot now holds a different item, or gives fewer than amount, the method throws before
	 * anything moves.
	 */
	private static ItemStack extractExact(InventoryView inventory, int slot, int amount, Predicate<ItemStack> matcher, TamedRat rat, String action) {
		try {
			ItemStack current = inventory.handler().getStackInSlot(slot);
			if (current.isEmpty() || !matcher.test(current)) {
				throw new IllegalStateException("Слот " + slot + " изменился перед извлечением FD для " + action + ": " + current);
			}
			ItemStack simulated = inventory.handler().extractItem(slot, amount, true);
			if (simulated.getCount() != amount || !matcher.test(simulated)) {
				throw new IllegalStateException("Слот " + slot + " не отдаёт нужный предмет FD для " + action + ": " + simulated);
			}
			ItemStack extracted = inventory.handler().extractItem(slot, amount, false);
			RatsMod.LOGGER.debug("Крыса {} забрала {} из слота {} со стороны {} для {}", rat.getUUID(), extracted, slot, inventory.side(), action);
			return extracted;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла извлечь предмет FD из слота {} для {}", rat.getUUID(), slot, action, exception);
			throw exception;
		}
	}

	/**
	 * Returns the first side, starting with preferredSide, on which the block exposes an item
	 * handler. The view keeps both the handler and that side.
	 */
	private static Optional<InventoryView> resolveInventory(Level level, BlockPos pos, Direction preferredSide, TamedRat rat, String action) {
		try {
			for (Direction side : orderedSides(preferredSide)) {
				IItemHandler handler = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side);
				if (handler != null) {
					return Optional.of(new InventoryView(handler, side));
				}
			}
			RatsMod.LOGGER.debug("Крыса {} не нашла инвентарь {} для {}", rat.getUUID(), pos, action);
			return Optional.empty();
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла найти инвентарь {} для {}", rat.getUUID(), pos, action, exception);
			throw exception;
		}
	}

	/**
	 * Puts the preferred side first and the rest after it in Direction.values() order. Example: UP
	 * gives UP, DOWN, NORTH, SOUTH, WEST, EAST.
	 */
	private static Direction[] orderedSides(Direction preferredSide) {
		try {
			Direction[] directions = Direction.values();
			Direction[] ordered = new Direction[directions.length];
			ordered[0] = preferredSide;
			int index = 1;
			for (Direction direction : directions) {
				if (direction != preferredSide) {
					ordered[index++] = direction;
				}
			}
			return ordered;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось собрать порядок сторон FD для {}", preferredSide, exception);
			throw exception;
		}
	}

	/**
	 * Each stack is simulated on its own against the deposit, stopping at the first refusal.
	 */
	private static boolean canInsertAll(TamedRat rat, BlockPos depositPos, List<ItemStack> stacks, String action) {
		try {
			for (ItemStack stack : stacks) {
				if (!RatInventoryAccess.canInsert(rat.level(), depositPos, rat.depositFacing, stack, rat, action)) {
					return false;
				}
			}
			return true;
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла проверить вставку результатов FD в {}", rat.getUUID(), depositPos, exception);
			throw exception;
		}
	}

	/**
	 * Empty stacks need no return. Otherwise a copy is inserted into pickup, and any remainder
	 * throws rather than losing the item.
	 */
	private static void returnToPickupOrThrow(TamedRat rat, BlockPos pickupPos, ItemStack stack, String action) {
		try {
			if (stack.isEmpty()) {
				return;
			}
			ItemStack remaining = RatInventoryAccess.insert(rat.level(), pickupPos, rat.pickupFacing, stack.copy(), rat, action);
			if (!remaining.isEmpty()) {
				throw new IllegalStateException("Не удалось вернуть предмет FD в сундук забора, остаток: " + remaining);
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла вернуть предмет {} в {}", rat.getUUID(), stack, pickupPos, exception);
			throw exception;
		}
	}

	/**
	 * Non-damageable items are left alone. hurtAndBreak needs a wielding entity and slot, so the
	 * tool is briefly put into the rat's main hand and a copy of the previous hand item is put
	 * back afterwards.
	 */
	private static void damageToolOrBreak(TamedRat rat, ItemStack tool) {
		try {
			if (!tool.isDamageableItem()) {
				return;
			}
			ItemStack previousHand = rat.getMainHandItem().copy();
			rat.setItemInHand(InteractionHand.MAIN_HAND, tool);
			tool.hurtAndBreak(1, rat, EquipmentSlot.MAINHAND);
			rat.setItemInHand(InteractionHand.MAIN_HAND, previousHand);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Крыса {} не смогла потратить прочность инструмента FD {}", rat.getUUID(), tool, exception);
			throw exception;
		}
	}

	private static boolean samePlanItem(InventoryPlan plan, ItemStack stack) {
		try {
			return ItemStack.isSameItemSameComponents(plan.stack(), stack);
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось сравнить план FD {} со стеком {}", plan, stack, exception);
			throw exception;
		}
	}

	/**
	 * setChanged marks the block entity for saving. sendBlockUpdated with identical old and new
	 * state pushes the new contents to clients. Both are skipped if the block entity has no level.
	 */
	private static void markChanged(BlockEntity blockEntity) {
		try {
			blockEntity.setChanged();
			if (blockEntity.getLevel() != null) {
				BlockState state = blockEntity.getBlockState();
				blockEntity.getLevel().sendBlockUpdated(blockEntity.getBlockPos(), state, state, 3);
			}
		} catch (RuntimeException exception) {
			RatsMod.LOGGER.error("Не удалось пометить блок FD {} изменённым", blockEntity.getBlockPos(), exception);
			throw exception;
		}
	}

	/**
	 * An item handler together with the side it was found on.
	 */
	private record InventoryView(IItemHandler handler, Direction side) {
	}

	/**
	 * Snapshot entry: the real slot index and a copy of its stack, which reservations shrink.
	 */
	private record VirtualSlot(int slot, ItemStack stack) {
	}

	/**
	 * One reserved unit: the side and slot it came from and a one-item copy that extraction must
	 * match exactly.
	 */
	private record InventoryPlan(Direction side, int slot, ItemStack stack) {
	}

	/**
	 * The chosen pot recipe id, used in logs and errors, with one plan per recipe ingredient in
	 * recipe order.
	 */
	private record CookingPotPlan(String recipeId, List<InventoryPlan> ingredients) {
	}

	/**
	 * The chosen cutting recipe with its reserved ingredient and tool and the copied outputs to
	 * deposit.
	 */
	private record CuttingBoardPlan(String recipeId, InventoryPlan ingredient, InventoryPlan tool, List<ItemStack> outputs) {
	}

	// Белый и чёрный списки из улучшений крысы.
	private record FdFilter(boolean whitelistPresent, Set<String> whitelistIds, Set<String> blacklistIds) {

		/**
		 * whitelistPresent comes from whether the upgrade is installed, not from whether its list
		 * has entries. An installed but empty whitelist therefore still counts as present.
		 */
		private static FdFilter fromRat(TamedRat rat) {
			try {
				Set<String> whitelist = readFilterIds(rat, RatsItemRegistry.RAT_UPGRADE_WHITELIST.get());
				Set<String> blacklist = readFilterIds(rat, RatsItemRegistry.RAT_UPGRADE_BLACKLIST.get());
				return new FdFilter(RatUpgradeUtils.hasUpgrade(rat, RatsItemRegistry.RAT_UPGRADE_WHITELIST.get()), whitelist, blacklist);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Крыса {} не смогла прочитать списки FD", rat.getUUID(), exception);
				throw exception;
			}
		}

		private boolean hasWhitelist() {
			try {
				return this.whitelistPresent;
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить наличие whitelist FD", exception);
				throw exception;
			}
		}

		/**
		 * Only the registry id is compared. Count and components are ignored.
		 */
		private boolean isWhitelisted(ItemStack stack) {
			try {
				return this.whitelistIds.contains(getItemId(stack));
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить whitelist FD для {}", stack, exception);
				throw exception;
			}
		}

		private boolean isBlacklisted(ItemStack stack) {
			try {
				return this.blacklistIds.contains(getItemId(stack));
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить blacklist FD для {}", stack, exception);
				throw exception;
			}
		}

		/**
		 * A blacklisted input or output always wins. With a whitelist present, listing either the
		 * input or the output is enough. Example: whitelisting the cooked result lets the rat cook
		 * any source of it that is not blacklisted.
		 */
		private boolean allowsProcessing(ItemStack input, ItemStack output) {
			try {
				if (this.isBlacklisted(input) || this.isBlacklisted(output)) {
					return false;
				}
				if (!this.whitelistPresent) {
					return true;
				}
				return this.isWhitelisted(output) || this.isWhitelisted(input);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить обработку FD для входа {} и выхода {}", input, output, exception);
				throw exception;
			}
		}

		/**
		 * outputTargeted lets a whitelisted result allow any ingredient that is not blacklisted.
		 */
		private boolean allowsIngredient(ItemStack stack, boolean outputTargeted) {
			try {
				if (this.isBlacklisted(stack)) {
					return false;
				}
				return !this.whitelistPresent || outputTargeted || this.isWhitelisted(stack);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить ингредиент FD {}", stack, exception);
				throw exception;
			}
		}

		/**
		 * For a pot recipe the whitelist has already been applied to the result, so ingredients
		 * only need to avoid the blacklist.
		 */
		private boolean allowsIngredientForTargetRecipe(ItemStack stack) {
			try {
				return !this.isBlacklisted(stack);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить ингредиент целевого рецепта FD {}", stack, exception);
				throw exception;
			}
		}

		private boolean allowsContainer(ItemStack stack) {
			try {
				return !this.isBlacklisted(stack);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить контейнер FD {}", stack, exception);
				throw exception;
			}
		}

		/**
		 * Dropped skillet items are judged alone, with no input to check, so a whitelist must list
		 * the result itself.
		 */
		private boolean allowsCollectedResult(ItemStack stack) {
			try {
				if (this.isBlacklisted(stack)) {
					return false;
				}
				return !this.whitelistPresent || this.isWhitelisted(stack);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить готовый результат FD {}", stack, exception);
				throw exception;
			}
		}

		private boolean allowsTool(ItemStack stack) {
			try {
				return !this.isBlacklisted(stack);
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось проверить инструмент FD {}", stack, exception);
				throw exception;
			}
		}

		/**
		 * Reads the upgrade's custom data "Items" list and collects each entry's "id" string.
		 * Blank ids are skipped, and the rest are normalised by ResourceLocation.parse, so an id
		 * without a namespace gains "minecraft:". An id that fails to parse throws, and the
		 * exception is logged and rethrown.
		 */
		private static Set<String> readFilterIds(TamedRat rat, Item upgradeItem) {
			try {
				ItemStack upgrade = RatUpgradeUtils.getUpgrade(rat, upgradeItem);
				if (upgrade.isEmpty()) {
					return Set.of();
				}
				CompoundTag tag = upgrade.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
				if (!tag.contains("Items", Tag.TAG_LIST)) {
					return Set.of();
				}
				ListTag list = tag.getList("Items", Tag.TAG_COMPOUND);
				Set<String> ids = new HashSet<>();
				for (int index = 0; index < list.size(); index++) {
					String id = list.getCompound(index).getString("id");
					if (!id.isBlank()) {
						ids.add(ResourceLocation.parse(id).toString());
					}
				}
				return ids;
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Крыса {} не смогла прочитать список улучшения {}", rat.getUUID(), upgradeItem, exception);
				throw exception;
			}
		}

		/**
		 * The item's registry key as a string, in the same form as the ids stored by
		 * readFilterIds.
		 */
		private static String getItemId(ItemStack stack) {
			try {
				return Objects.requireNonNull(BuiltInRegistries.ITEM.getKey(stack.getItem())).toString();
			} catch (RuntimeException exception) {
				RatsMod.LOGGER.error("Не удалось получить идентификатор предмета FD {}", stack, exception);
				throw exception;
			}
		}
	}
}
