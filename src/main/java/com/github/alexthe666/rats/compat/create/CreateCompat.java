/*
 * Lets a tamed rat work Create machinery, reaching Create classes only by reflection and by class
 * name. The block checks decide which Create blocks a worker rat may use, and workBlock carries
 * out one action on such a block. workBlock first tries to apply the rat's held item to an item
 * lying on the addressed belt segment, trying sequenced-assembly steps and then deploying-style
 * recipes. If that fails, it replays a right-click through a fake player that holds a copy of the
 * rat's item, and seat blocks also mount the rat. Six recipe-derived caches are cleared whenever
 * the level's recipe manager instance changes, while the reflected classes, methods and fields are
 * never cleared. Most methods log a RuntimeException and rethrow it, and checked reflection
 * failures mostly surface as IllegalStateException.
 */
package com.github.alexthe666.rats.compat.create;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.data.tags.RatsBlockTags;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RecipeWrapper;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings("java:S3776")
public final class CreateCompat {

    /**
     * Three-dimensional reach: the rat is remounted only when its squared distance to the seat
     * block's center is at most 4.5 × 4.5 = 20.25. A rat 4 blocks away (16) returns; one 5 blocks
     * away (25) does not.
     */
    private static final double CREATE_SEAT_RETURN_DISTANCE = 4.5D;
    /**
     * Registry paths of Create blocks treated as work stations. Only the path is compared here,
     * because isCreateLoadedBlock checks the create namespace separately. Blocks in the
     * CREATE_WORK_BLOCKS tag qualify as well. The belt entry makes belts usable targets too.
     */
    private static final Set<String> CREATE_WORK_BLOCK_IDS = Set.of(
            "depot",
            "weighted_ejector",
            "basin",
            "mechanical_crafter",
            "deployer",
            "mechanical_press",
            "mechanical_mixer",
            "mechanical_saw",
            "mechanical_drill",
            "belt"
    );
    /**
     * Registry paths of Create control blocks a rat may operate. Like the work set, it supplements
     * the CREATE_OPERATOR_BLOCKS tag and applies only to blocks in the create namespace.
     */
    private static final Set<String> CREATE_OPERATOR_BLOCK_IDS = Set.of(
            "hand_crank",
            "valve_handle",
            "stockpile_switch",
            "factory_gauge",
            "analog_lever",
            "sequenced_gearshift",
            "gearshift",
            "clutch"
    );
    /**
     * Every seat path a rat can be mounted on. There is no tag alternative, so a seat block is
     * recognized only when its path appears here and its namespace is create.
     */
    private static final Set<String> CREATE_SEAT_BLOCK_IDS = Set.of(
            "seat",
            "white_seat",
            "orange_seat",
            "magenta_seat",
            "light_blue_seat",
            "yellow_seat",
            "lime_seat",
            "pink_seat",
            "gray_seat",
            "light_gray_seat",
            "cyan_seat",
            "purple_seat",
            "blue_seat",
            "brown_seat",
            "green_seat",
            "red_seat",
            "black_seat"
    );
    /**
     * Full namespaced item ids, compared against getItemId's string form. They give
     * isKnownApplicationItem a quick yes before any recipe is consulted, and they work even
     * without a server level.
     */
    private static final Set<String> APPLICATION_ITEM_IDS = Set.of(
            "create:andesite_alloy",
            "create:brass_ingot",
            "minecraft:copper_ingot",
            "create:sturdy_sheet"
    );
    /**
     * Recipe lists keyed by a synthetic rats: id that names a bundle of Create recipe types. This
     * lets the deploying bundle and the sequenced-assembly list share one map without clashing
     * with real type ids.
     */
    private static final Map<ResourceLocation, List<RecipeHolder<?>>> RECIPE_TYPE_CACHE = new HashMap<>();
    /**
     * Sequenced-assembly step recipes for each target, keyed by the item id plus the target's
     * component patch.
     */
    private static final Map<String, List<RecipeHolder<?>>> SEQUENCED_APPLICATION_CACHE = new HashMap<>();
    /**
     * Outcome of the full recipe search for each held/target key built by
     * getApplicationMatchCacheKey; Optional.empty() records that no recipe applies.
     */
    private static final Map<String, Optional<RecipeHolder<?>>> APPLICATION_MATCH_CACHE = new HashMap<>();
    /**
     * Reflected fields, keyed by class#field. Only successful lookups are stored, and a recipe
     * reload does not clear this map.
     */
    private static final Map<String, Field> FIELD_CACHE = new HashMap<>();
    /**
     * Reflected public methods, keyed by getMethodCacheKey. The map is kept across recipe reloads.
     */
    private static final Map<String, Method> METHOD_CACHE = new HashMap<>();
    /**
     * Keys of methods already found to be missing. Repeated probes, such as findOptionalMethod on
     * the same recipe class, then fail at once without another getMethod call.
     */
    private static final Set<String> MISSING_METHOD_CACHE = new HashSet<>();
    /**
     * Classes loaded by name. Failed loads are not stored, so they are retried on every request.
     */
    private static final Map<String, Class<?>> CLASS_CACHE = new HashMap<>();
    /**
     * For each recipe class, whether it offers both getRequiredHeldItem and getProcessedItem. It
     * is cleared on recipe reload together with the other recipe caches.
     */
    private static final Map<Class<?>, Boolean> APPLICATION_RECIPE_CLASS_CACHE = new HashMap<>();
    /**
     * For each item id, whether any application recipe accepts that item as the held item. Neither
     * components nor count are part of the key.
     */
    private static final Map<String, Boolean> APPLICATION_ITEM_CACHE = new HashMap<>();
    /**
     * Step recipes of each sequenced assembly, keyed by recipe instance identity rather than
     * equals. Two recipe objects that compare equal still get separate entries.
     */
    private static final Map<Recipe<?>, List<Recipe<?>>> SEQUENCED_STEP_RECIPE_CACHE = new IdentityHashMap<>();
    /**
     * Shared empty result returned by ApplicationResult.empty(). Its list is immutable, so nothing
     * may be added to results() of an empty outcome.
     */
    private static final ApplicationResult EMPTY_APPLICATION_RESULT = new ApplicationResult(List.of(), false, "none");
    /**
     * The recipe manager the recipe caches were built from, compared by identity in
     * ensureRecipeCachesValid. It is null until the first lookup, so the first call clears the
     * still-empty caches and records the manager.
     */
    @Nullable
    private static Object cachedRecipeManager;

    /**
     * The class holds only static helpers; the constructor throws, so no instance can be created,
     * not even reflectively.
     */
    private CreateCompat() {
        throw new IllegalStateException("????????? ????? Create ?? ????????? ????????");
    }

    /**
     * True only when Create is loaded and the block is in the create namespace and either carries
     * the CREATE_WORK_BLOCKS tag or has a path in CREATE_WORK_BLOCK_IDS. Logging resolves the id
     * through getBlockIdSafely, so a failing registry lookup cannot replace the original
     * exception.
     */
    public static boolean isCreateWorkBlock(BlockState state) {
        try {
            return isCreateLoadedBlock(state)
                    && (state.is(RatsBlockTags.CREATE_WORK_BLOCKS) || CREATE_WORK_BLOCK_IDS.contains(getBlockIdPath(state)));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????? ???? Create {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Same test as isCreateWorkBlock, but against the operator tag and path set. For example,
     * create:hand_crank qualifies by its path even when untagged.
     */
    public static boolean isCreateOperatorBlock(BlockState state) {
        try {
            return isCreateLoadedBlock(state)
                    && (state.is(RatsBlockTags.CREATE_OPERATOR_BLOCKS) || CREATE_OPERATOR_BLOCK_IDS.contains(getBlockIdPath(state)));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????????? ???? Create {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Public wrapper around isCreateSeat that only adds logging; the methods inside this class
     * call isCreateSeat directly.
     */
    public static boolean isCreateSeatBlock(BlockState state) {
        try {
            return isCreateSeat(state);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????? Create {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Public wrapper around isCreateBelt that only adds logging.
     */
    public static boolean isCreateBeltBlock(BlockState state) {
        try {
            return isCreateBelt(state);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????? Create {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Union of the three block groups a worker may act on; workBlock refuses any block outside it.
     * A belt passes through the work set.
     */
    public static boolean canWorkerUse(BlockState state) {
        try {
            return isCreateWorkBlock(state) || isCreateOperatorBlock(state) || isCreateSeat(state);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???????? ???????? Create ??? ????? {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Only belts return true here; every other Create block returns false, even one that
     * canWorkerUse accepts.
     */
    public static boolean canWorkerReachRemotely(BlockState state) {
        try {
            return isCreateBelt(state);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????????????? ????? Create {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Cheap check that needs no level. An empty stack is never known; otherwise the item id must
     * be in APPLICATION_ITEM_IDS.
     */
    public static boolean isKnownApplicationItem(ItemStack stack) {
        try {
            return !stack.isEmpty() && APPLICATION_ITEM_IDS.contains(getItemId(stack));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???????? ?????????? Create {}", stack, e);
            throw e;
        }
    }

    /**
     * Answers whether the stack could serve as the held item of some application recipe. It falls
     * back from the fixed id list to a scan of the loaded recipes.
     */
    public static boolean isKnownApplicationItem(Level level, ItemStack stack) {
        try {
            if (isKnownApplicationItem(stack)) {
                return true;
            }
            // Recipe scanning needs a server level and a loaded Create. On a client level this
            // overload answers only from the fixed list.
            if (!(level instanceof ServerLevel serverLevel) || stack.isEmpty() || !RatsMod.CREATE_LOADED) {
                return false;
            }
            // Must run before APPLICATION_ITEM_CACHE is read; otherwise answers computed against
            // an older recipe set could be returned.
            ensureRecipeCachesValid(serverLevel);
            String itemKey = getItemId(stack);
            // The cache is keyed by item id alone, so two brass ingots with different components
            // share one answer.
            Boolean cached = APPLICATION_ITEM_CACHE.get(itemKey);
            if (cached != null) {
                return cached;
            }
            // Recipes from getDeployingRecipes are checked first. Any recipe class that exposes
            // both application methods, and whose required held ingredient accepts the stack,
            // makes the item known.
            for (RecipeHolder<?> holder : getDeployingRecipes(serverLevel)) {
                Recipe<?> recipe = holder.value();
                if (hasApplicationRecipeMethods(recipe) && ingredientAccepts(getRequiredHeldItem(recipe), stack)) {
                    APPLICATION_ITEM_CACHE.put(itemKey, true);
                    return true;
                }
            }
            // Then every step of every sequenced assembly is checked the same way, because a step
            // can accept an item that no standalone recipe accepts.
            for (RecipeHolder<?> holder : getSequencedAssemblyDefinitions(serverLevel)) {
                for (Recipe<?> recipe : getSequencedAssemblyStepRecipes(holder.value())) {
                    if (hasApplicationRecipeMethods(recipe) && ingredientAccepts(getRequiredHeldItem(recipe), stack)) {
                        APPLICATION_ITEM_CACHE.put(itemKey, true);
                        return true;
                    }
                }
            }
            // Negative answers are cached too, so an item that fits no recipe costs one full scan
            // per recipe reload.
            APPLICATION_ITEM_CACHE.put(itemKey, false);
            return false;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???????? ?????????? Create {} ?? ????????", stack, e);
            throw e;
        }
    }

    /**
     * Performs one work action for the rat at pos and reports whether anything happened. It
     * returns false, not an exception, when Create is absent or the block is not usable.
     */
    public static boolean workBlock(TamedRat rat, BlockPos pos) {
        try {
            if (!RatsMod.CREATE_LOADED) {
                RatsMod.LOGGER.debug("????? {} ?? ????? ???????? ? Create ? {}: ??? Create ?? ????????", rat.getUUID(), pos);
                return false;
            }
            // Reflection on block methods and belt inventories needs server state, so a call on a
            // client level throws IllegalStateException.
            if (!(rat.level() instanceof ServerLevel serverLevel)) {
                throw new IllegalStateException("???????? Create ????????? ?????? ?? ??????? ???????");
            }
            BlockState state = serverLevel.getBlockState(pos);
            if (!canWorkerUse(state)) {
                RatsMod.LOGGER.debug("????? {} ?? ????? ???????? ? {}: ???? ?? ?????? ? ???????????? Create-?????", rat.getUUID(), getBlockIdSafely(state));
                return false;
            }
            // Belt application comes first. If the held item could be applied to an item on this
            // belt segment, the block's own right-click behavior is not attempted.
            if (applyItemOnBelt(rat, serverLevel, pos)) {
                return true;
            }
            // The level's fake player is reused between calls, so its position and main hand are
            // set again each time. It gets a copy of the rat's stack, so the rat's own stack stays
            // untouched until the copy-back below.
            FakePlayer worker = FakePlayerFactory.getMinecraft(serverLevel);
            worker.setPos(rat.getX(), rat.getY(), rat.getZ());
            worker.setItemInHand(InteractionHand.MAIN_HAND, rat.getMainHandItem().copy());
            // The hit points at the block center, on the face stored in rat.createWorkFacing, and
            // is not flagged as inside the block.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), rat.createWorkFacing, pos, false);
            // The item interaction runs first. A false result, including an empty hand (which
            // skips the call), falls through to the empty-hand interaction.
            boolean used = invokeUseItemOn(state, serverLevel, worker, hit);
            if (!used) {
                used = invokeUseWithoutItem(state, serverLevel, worker, hit);
            }
            // Copies the fake player's hand back, so whatever the block consumed, replaced or
            // changed shows up in the rat's hand. This runs even when neither interaction was
            // consumed.
            rat.setItemInHand(InteractionHand.MAIN_HAND, worker.getItemInHand(InteractionHand.MAIN_HAND).copy());
            // A seat always counts as used, whatever the interaction results were, because the rat
            // gets mounted.
            if (isCreateSeat(state)) {
                mountRatOnSeat(rat, pos);
                used = true;
            }
            if (used) {
                RatsMod.LOGGER.debug("????? {} ????????? Create-???????? ?? ????? {} ? {}", rat.getUUID(), getBlockIdSafely(state), pos);
            }
            return used;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("????? {} ?? ?????? ????????? Create-???????? ? {}", rat.getUUID(), pos, e);
            throw e;
        }
    }

    /**
     * True when the rat rides an entity whose class name marks it as a seat; merely standing near
     * a seat block does not count.
     */
    public static boolean isMountedOnCreateSeat(TamedRat rat) {
        try {
            Entity vehicle = rat.getVehicle();
            return vehicle != null && isSeatEntity(vehicle);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????? Create ??? ????? {}", rat.getUUID(), e);
            throw e;
        }
    }

    /**
     * Returns the rat to its anchored seat when the anchor lies in the rat's current dimension,
     * still holds a Create seat, and is within CREATE_SEAT_RETURN_DISTANCE. In every other case it
     * returns false and changes nothing.
     */
    public static boolean returnRatToCreateSeatIfConfigured(TamedRat rat) {
        try {
            Optional<GlobalPos> workAnchor = rat.getWorkAnchorPoint();
            // An anchor in another dimension is ignored, because its position belongs to a
            // different level.
            if (workAnchor.isEmpty() || !workAnchor.get().dimension().equals(rat.level().dimension())) {
                return false;
            }
            BlockPos seatPos = workAnchor.get().pos();
            BlockState state = rat.level().getBlockState(seatPos);
            if (!isCreateSeat(state)) {
                return false;
            }
            if (rat.distanceToSqr(Vec3.atCenterOf(seatPos)) > CREATE_SEAT_RETURN_DISTANCE * CREATE_SEAT_RETURN_DISTANCE) {
                return false;
            }
            mountRatOnSeat(rat, seatPos);
            return true;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????? ????? {} ?? ??????? Create", rat.getUUID(), e);
            throw e;
        }
    }

    /**
     * Attempts one item application on the belt segment at pos. It reads the belt's transported
     * items reflectively and picks the first item on this segment that some recipe accepts with
     * the rat's held item. It replaces that item with the recipe outputs and uses up one held item
     * unless the recipe keeps it. It returns false with no changes when pos is no belt, the hand
     * is empty, the belt is empty or nothing matches.
     */
    private static boolean applyItemOnBelt(TamedRat rat, ServerLevel level, BlockPos pos) {
        try {
            BlockEntity sourceEntity = level.getBlockEntity(pos);
            // A segment forwards to its controller, whose inventory holds the items of the whole
            // belt. The entity at pos still decides which segment is searched.
            BlockEntity beltEntity = resolveBeltBlockEntity(sourceEntity);
            if (beltEntity == null) {
                return false;
            }
            // This is the rat's own stack, not a copy, so the shrink below changes the rat's hand
            // directly.
            ItemStack held = rat.getMainHandItem();
            if (held.isEmpty()) {
                return false;
            }
            Object inventory = getBeltInventory(beltEntity);
            List<?> transportedItems = getTransportedItems(inventory);
            if (transportedItems.isEmpty()) {
                return false;
            }
            // The segment index is read from the entity at pos, which may differ from the
            // controller resolved above.
            int targetSegment = getBeltSegmentIndex(sourceEntity);
            // Iterates over a copy of the transported list. The first matching item ends the loop,
            // so one call applies at most one recipe.
            for (Object transported : new ArrayList<>(transportedItems)) {
                if (!isTransportedOnSegment(transported, targetSegment)) {
                    continue;
                }
                ItemStack beltStack = getTransportedStack(transported);
                // The search uses the full held stack; only one item of it is consumed below.
                ApplicationResult result = getApplicationResult(level, rat.getRandom(), held, beltStack);
                if (result.results().isEmpty()) {
                    continue;
                }
                // A recipe that keeps its held item leaves the held count unchanged; one that does
                // not turns a held stack of 5 into 4.
                if (!result.keepHeldItem()) {
                    held.shrink(1);
                }
                // Rewrites the belt contents, then marks the controller, and the segment entity if
                // it is a different one, as changed so the new state is saved.
                applyBeltOutputs(level, inventory, transported, beltStack, result.results());
                markBeltInventoryDirty(beltEntity);
                if (sourceEntity != null && sourceEntity != beltEntity) {
                    markBeltInventoryDirty(sourceEntity);
                }
                RatsMod.LOGGER.debug("????? {} ????????? {} ? {} ?? ????? {} ?? ??????? {}", rat.getUUID(), held, beltStack, pos, result.recipeId());
                return true;
            }
            return false;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("????? {} ?? ?????? ????????? ??????? ?? ????? Create {}", rat.getUUID(), pos, e);
            throw e;
        }
    }

    /**
     * Finds outputs for applying held to target. It tries, in order, the cached match, the
     * sequenced-assembly steps that fit the target's current stage, and then the deploying bundle.
     * The first recipe that yields output wins and is cached for the held/target key; a miss is
     * cached as Optional.empty().
     */
    private static ApplicationResult getApplicationResult(ServerLevel level, RandomSource random, ItemStack held, ItemStack target) {
        try {
            if (held.isEmpty() || target.isEmpty()) {
                return ApplicationResult.empty();
            }
            ensureRecipeCachesValid(level);
            // Built once and shared by every candidate recipe in this search. It holds copies, so
            // recipe checks cannot change the real stacks.
            RecipeWrapper wrapper = createRecipeWrapper(target, held);
            String matchKey = getApplicationMatchCacheKey(held, target);
            Optional<RecipeHolder<?>> cachedMatch = APPLICATION_MATCH_CACHE.get(matchKey);
            // A null from the map means this pair was never looked up, while a stored
            // Optional.empty() is a cached "no recipe". The key holds the item ids and the
            // target's components, so stacks that differ in count or in the held item's
            // components share an entry. A cached recipe is therefore
            // checked again here, and dropped if it no longer yields output, so the full search
            // below runs again.
            if (cachedMatch != null) {
                if (cachedMatch.isEmpty()) {
                    return ApplicationResult.empty();
                }
                ApplicationResult cachedResult = resolveApplicationRecipe(cachedMatch.get(), wrapper, level, random, held, target);
                if (!cachedResult.results().isEmpty()) {
                    return cachedResult;
                }
                APPLICATION_MATCH_CACHE.remove(matchKey);
            }
            // Sequenced steps come first, so an item in the middle of an assembly follows its
            // assembly step even when a standalone recipe would also accept the pair.
            for (RecipeHolder<?> holder : getSequencedAssemblyApplicationRecipes(level, target)) {
                if (!applicationRecipeAcceptsHeldItem(holder.value(), held)) {
                    continue;
                }
                ApplicationResult result = resolveApplicationRecipe(holder, wrapper, level, random, held, target);
                if (!result.results().isEmpty()) {
                    APPLICATION_MATCH_CACHE.put(matchKey, Optional.of(holder));
                    return result;
                }
            }
            // Candidates here keep the order of getDeployingRecipes: item application, then
            // deploying, then sandpaper polishing.
            for (RecipeHolder<?> holder : getDeployingRecipes(level)) {
                if (!applicationRecipeAcceptsHeldItem(holder.value(), held)) {
                    continue;
                }
                ApplicationResult result = resolveApplicationRecipe(holder, wrapper, level, random, held, target);
                if (!result.results().isEmpty()) {
                    APPLICATION_MATCH_CACHE.put(matchKey, Optional.of(holder));
                    return result;
                }
            }
            // Reached only when no candidate yielded output. The same pair then returns empty
            // without a scan until the recipes reload.
            APPLICATION_MATCH_CACHE.put(matchKey, Optional.empty());
            return ApplicationResult.empty();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????? ?????????? Create ??? {} ? {}", held, target, e);
            throw e;
        }
    }

    /**
     * A cheap filter before the full match: the recipe class must expose both application methods,
     * and its required held ingredient must accept held.
     */
    private static boolean applicationRecipeAcceptsHeldItem(Recipe<?> recipe, ItemStack held) {
        try {
            return hasApplicationRecipeMethods(recipe) && ingredientAccepts(getRequiredHeldItem(recipe), held);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проверить предмет применения Create {} для рецепта {}", held, recipe, e);
            throw e;
        }
    }

    /**
     * Resets the six recipe-derived caches when the recipes change. The reflection caches for
     * classes, methods, fields and missing methods are not touched here.
     */
    private static void ensureRecipeCachesValid(ServerLevel level) {
        try {
            // A new recipe manager means recipes were reloaded, so every cached lookup is stale
            Object recipeManager = level.getRecipeManager();
            if (cachedRecipeManager == recipeManager) {
                return;
            }
            cachedRecipeManager = recipeManager;
            RECIPE_TYPE_CACHE.clear();
            SEQUENCED_APPLICATION_CACHE.clear();
            APPLICATION_MATCH_CACHE.clear();
            APPLICATION_RECIPE_CLASS_CACHE.clear();
            APPLICATION_ITEM_CACHE.clear();
            SEQUENCED_STEP_RECIPE_CACHE.clear();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проверить кеш рецептов Create", e);
            throw e;
        }
    }

    /**
     * Key example: held brass ingot on andesite alloy gives
     * "create:brass_ingot|create:andesite_alloy{}". Count is not part of it, and only the
     * target's components are, since they hold the stage of a sequenced assembly.
     */
    private static String getApplicationMatchCacheKey(ItemStack held, ItemStack target) {
        try {
            return getItemId(held) + "|" + getItemId(target) + target.getComponentsPatch();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось создать ключ кеша рецепта Create для {} и {}", held, target, e);
            throw e;
        }
    }

    /**
     * Fully resolves one candidate. The class must expose the application methods, the recipe must
     * match the wrapper, and it must produce at least one output. A match that yields no output is
     * logged as an error and treated as no result.
     */
    private static ApplicationResult resolveApplicationRecipe(RecipeHolder<?> holder, RecipeWrapper wrapper, ServerLevel level, RandomSource random, ItemStack held, ItemStack target) {
        try {
            Recipe<?> recipe = holder.value();
            if (!hasApplicationRecipeMethods(recipe)) {
                return ApplicationResult.empty();
            }
            if (!recipeMatches(recipe, wrapper, level)) {
                return ApplicationResult.empty();
            }
            List<ItemStack> outputs = getRecipeOutputs(recipe, wrapper, level, random);
            if (outputs.isEmpty()) {
                RatsMod.LOGGER.error("?????? Create {} ???????, ?? ?? ????? ????????? ??? {} + {}", holder.id(), target, held);
                return ApplicationResult.empty();
            }
            // recipeId holds the holder's id as text; the belt debug message prints it.
            return new ApplicationResult(outputs, shouldKeepHeldItem(recipe), holder.id().toString());
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????? ?????????? Create {}", holder.id(), e);
            throw e;
        }
    }

    /**
     * A two-slot inventory with the target in slot 0 and the held item in slot 1, the layout that
     * the recipe's matches and assemble receive. Both stacks are copies.
     */
    private static RecipeWrapper createRecipeWrapper(ItemStack target, ItemStack held) {
        try {
            ItemStackHandler handler = new ItemStackHandler(2);
            handler.setStackInSlot(0, target.copy());
            handler.setStackInSlot(1, held.copy());
            return new RecipeWrapper(handler);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????? ???? ??????? Create ??? {} ? {}", target, held, e);
            throw e;
        }
    }

    /**
     * The raw cast lets a recipe whose input type is unknown at compile time be matched against
     * the wrapper.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean recipeMatches(Recipe<?> recipe, RecipeWrapper wrapper, ServerLevel level) {
        try {
            return ((Recipe) recipe).matches(wrapper, level);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????? Create {}", recipe, e);
            throw e;
        }
    }

    /**
     * Prefers rollResults(RandomSource) when the recipe class has it, and collects copies of every
     * non-empty stack it returns. If that yields nothing (no such method, a non-list result, or
     * only empty stacks), it falls back to a single assemble result. An empty list means the
     * recipe produced nothing.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<ItemStack> getRecipeOutputs(Recipe<?> recipe, RecipeWrapper wrapper, ServerLevel level, RandomSource random) {
        try {
            List<ItemStack> results = new ArrayList<>();
            try {
                Optional<Method> rollResults = findOptionalMethod(recipe.getClass(), "rollResults", RandomSource.class);
                if (rollResults.isPresent()) {
                    Object rolled = rollResults.get().invoke(recipe, random);
                    if (rolled instanceof List<?> list) {
                        for (Object object : list) {
                            if (object instanceof ItemStack stack && !stack.isEmpty()) {
                                results.add(stack.copy());
                            }
                        }
                    }
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("?? ??????? ???????? ????????? ?????????? ??????? Create", e);
            }
            if (results.isEmpty()) {
                ItemStack assembled = ((Recipe) recipe).assemble(wrapper, level.registryAccess());
                if (!assembled.isEmpty()) {
                    results.add(assembled.copy());
                }
            }
            return results;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????????? ??????? Create {}", recipe, e);
            throw e;
        }
    }

    /**
     * The recipe's own flag decides whether the held item is consumed. A non-Boolean return counts
     * as false, and a recipe class without the method is an error rather than a default.
     */
    private static boolean shouldKeepHeldItem(Recipe<?> recipe) {
        try {
            Method method = findMethod(recipe.getClass(), "shouldKeepHeldItem");
            Object value = method.invoke(recipe);
            return value instanceof Boolean keepHeldItem && keepHeldItem;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?????? Create ?? ??????? ?????? ?????????: " + recipe.getClass().getName(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????? ????????? ??????? Create {}", recipe, e);
            throw e;
        }
    }

    /**
     * Treats a recipe as an application recipe by its shape: public no-arg getRequiredHeldItem and
     * getProcessedItem must both exist. The answer is cached per class, so the probe runs once per
     * class per recipe reload.
     */
    private static boolean hasApplicationRecipeMethods(Recipe<?> recipe) {
        try {
            Boolean cached = APPLICATION_RECIPE_CLASS_CACHE.get(recipe.getClass());
            if (cached != null) {
                return cached;
            }
            boolean hasMethods = findOptionalMethod(recipe.getClass(), "getRequiredHeldItem").isPresent()
                    && findOptionalMethod(recipe.getClass(), "getProcessedItem").isPresent();
            APPLICATION_RECIPE_CLASS_CACHE.put(recipe.getClass(), hasMethods);
            return hasMethods;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??? ??????? Create {}", recipe, e);
            throw e;
        }
    }

    /**
     * Calls the recipe's getRequiredHeldItem reflectively. Anything other than an Ingredient, null
     * included, is an error.
     */
    private static Ingredient getRequiredHeldItem(Recipe<?> recipe) {
        try {
            Object ingredient = findMethod(recipe.getClass(), "getRequiredHeldItem").invoke(recipe);
            if (!(ingredient instanceof Ingredient typed)) {
                throw new IllegalStateException("?????? Create ?????? ???????? ??? ????????????? ???????????: " + recipe.getClass().getName());
            }
            return typed;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ???????? ???????????? ?????????? ??????? Create: " + recipe.getClass().getName(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ???????????? ?????????? ??????? Create {}", recipe, e);
            throw e;
        }
    }

    /**
     * Thin wrapper over Ingredient.test, so that a failure is logged together with the stack.
     */
    private static boolean ingredientAccepts(Ingredient ingredient, ItemStack stack) {
        try {
            return ingredient.test(stack);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????????? Create ??? {}", stack, e);
            throw e;
        }
    }

    /**
     * Merges the three Create recipe types that apply a held item to a target into one immutable
     * list, cached under a synthetic key until the recipes reload. A type missing from the
     * registry contributes nothing instead of failing.
     */
    private static List<RecipeHolder<?>> getDeployingRecipes(ServerLevel level) {
        try {
            ensureRecipeCachesValid(level);
            ResourceLocation cacheKey = ResourceLocation.fromNamespaceAndPath("rats", "create_deploying_bundle");
            List<RecipeHolder<?>> cached = RECIPE_TYPE_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }
            List<RecipeHolder<?>> recipes = new ArrayList<>();
            addRecipesForType(level, recipes, ResourceLocation.fromNamespaceAndPath("create", "item_application"));
            addRecipesForType(level, recipes, ResourceLocation.fromNamespaceAndPath("create", "deploying"));
            addRecipesForType(level, recipes, ResourceLocation.fromNamespaceAndPath("create", "sandpaper_polishing"));
            // Made immutable, so no caller can change the cached list.
            recipes = List.copyOf(recipes);
            RECIPE_TYPE_CACHE.put(cacheKey, recipes);
            return recipes;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??????? ?????????? Create", e);
            throw e;
        }
    }

    /**
     * Asks Create's SequencedAssemblyRecipe.getRecipes for the deploying-type steps that apply to
     * the target at its current stage, passing an always-true filter and a copy of the target.
     * Results are cached by item id plus components. When the deploying type is unregistered, an
     * empty list is returned without caching, so the registry is checked again next time.
     */
    @SuppressWarnings("unchecked")
    private static List<RecipeHolder<?>> getSequencedAssemblyApplicationRecipes(ServerLevel level, ItemStack target) {
        try {
            ensureRecipeCachesValid(level);
            // The target's components are part of the key: they hold how far its assembly has
            // got, and Create hands back the step for that stage only.
            String cacheKey = getItemId(target) + target.getComponentsPatch();
            List<RecipeHolder<?>> cached = SEQUENCED_APPLICATION_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }
            RecipeType<?> deployingType = BuiltInRegistries.RECIPE_TYPE.get(ResourceLocation.fromNamespaceAndPath("create", "deploying"));
            if (deployingType == null) {
                RatsMod.LOGGER.error("??? ??????? create:deploying ?? ??????, ???????????????? ?????? Create ??????????");
                return List.of();
            }
            Class<?> assemblyClass = findClass("com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe");
            Class<?> deployerRecipeClass = findClass("com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe");
            // A static method, so invoke gets null as the instance. The parameter types must match
            // the declared signature exactly for getMethod to find it.
            Method method = findMethod(assemblyClass, "getRecipes", Level.class, ItemStack.class, RecipeType.class, Class.class, Predicate.class);
            Object value = method.invoke(null, level, target.copy(), deployingType, deployerRecipeClass, (Predicate<RecipeHolder>) holder -> true);
            if (!(value instanceof List<?> list)) {
                throw new IllegalStateException("Create ?????? ??????????? ?????? ????? ???????????????? ??????: " + value);
            }
            // Unchecked cast: the elements are taken to be RecipeHolder instances as returned by
            // getRecipes.
            List<RecipeHolder<?>> recipes = List.copyOf((List<RecipeHolder<?>>) list);
            SEQUENCED_APPLICATION_CACHE.put(cacheKey, recipes);
            return recipes;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ???????? ???? ???????????????? ?????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??? ???????????????? ?????? Create ??? {}", target, e);
            throw e;
        }
    }

    /**
     * All sequenced-assembly definitions, cached like the deploying bundle but under their own
     * synthetic key; isKnownApplicationItem uses them to discover held items.
     */
    private static List<RecipeHolder<?>> getSequencedAssemblyDefinitions(ServerLevel level) {
        try {
            ensureRecipeCachesValid(level);
            ResourceLocation cacheKey = ResourceLocation.fromNamespaceAndPath("rats", "create_sequenced_assembly");
            List<RecipeHolder<?>> cached = RECIPE_TYPE_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }
            List<RecipeHolder<?>> recipes = new ArrayList<>();
            addRecipesForType(level, recipes, ResourceLocation.fromNamespaceAndPath("create", "sequenced_assembly"));
            recipes = List.copyOf(recipes);
            RECIPE_TYPE_CACHE.put(cacheKey, recipes);
            return recipes;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??????? ???????????????? ?????? Create", e);
            throw e;
        }
    }

    /**
     * Unwraps a sequenced assembly into the recipes of its steps. getSequence must return a list,
     * and each step's getRecipe result is kept only if it is a Recipe. A non-list sequence caches
     * an empty list; any result is cached per recipe instance.
     */
    private static List<Recipe<?>> getSequencedAssemblyStepRecipes(Recipe<?> recipe) {
        try {
            List<Recipe<?>> cached = SEQUENCED_STEP_RECIPE_CACHE.get(recipe);
            if (cached != null) {
                return cached;
            }
            Method getSequence = findMethod(recipe.getClass(), "getSequence");
            Object sequence = getSequence.invoke(recipe);
            if (!(sequence instanceof List<?> list)) {
                SEQUENCED_STEP_RECIPE_CACHE.put(recipe, List.of());
                return List.of();
            }
            List<Recipe<?>> recipes = new ArrayList<>();
            for (Object step : list) {
                // Looked up per step class, so steps of different classes each resolve their own
                // getRecipe.
                Method getRecipe = findMethod(step.getClass(), "getRecipe");
                Object inner = getRecipe.invoke(step);
                if (inner instanceof Recipe<?> innerRecipe) {
                    recipes.add(innerRecipe);
                }
            }
            recipes = List.copyOf(recipes);
            SEQUENCED_STEP_RECIPE_CACHE.put(recipe, recipes);
            return recipes;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ????????? ???? ???????????????? ?????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???? ???????????????? ?????? Create {}", recipe, e);
            throw e;
        }
    }

    /**
     * Adds every recipe of the given type to recipes. The raw cast is needed because
     * getAllRecipesFor is typed by the recipe class, which is not known here. An unregistered type
     * is logged and skipped.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void addRecipesForType(ServerLevel level, List<RecipeHolder<?>> recipes, ResourceLocation recipeTypeId) {
        try {
            RecipeType<?> recipeType = BuiltInRegistries.RECIPE_TYPE.get(recipeTypeId);
            if (recipeType == null) {
                RatsMod.LOGGER.error("??? ???????? {} ?? ??????, ??????? Create ??????????", recipeTypeId);
                return;
            }
            recipes.addAll(level.getRecipeManager().getAllRecipesFor((RecipeType) recipeType));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??????? Create ???? {}", recipeTypeId, e);
            throw e;
        }
    }

    /**
     * Replaces the processed entry on the belt with a result built from the outputs. It calls the
     * inventory's applyToEachWithin at the item's belt position with a 0.01 range. Outputs must be
     * non-empty; an empty list throws IllegalArgumentException.
     */
    private static void applyBeltOutputs(ServerLevel level, Object inventory, Object transported, ItemStack beltStack, List<ItemStack> outputs) {
        try {
            if (outputs.isEmpty()) {
                throw new IllegalArgumentException("?????????? ??????? ?????, ????????? ? ????? Create ??????");
            }
            Object transportedResult = createTransportedResult(transported, beltStack, outputs);
            float beltPosition = getTransportedBeltPosition(transported);
            Method method = findMethod(inventory.getClass(), "applyToEachWithin", float.class, float.class, Function.class);
            // Only the processed item is replaced; every other item near that position is left untouched
            method.invoke(inventory, beltPosition, 0.01F, (Function<Object, Object>) candidate -> candidate == transported ? transportedResult : null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ???????? ????????? ??????? ? ????????? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??????? ?? ????? Create", e);
            throw e;
        }
    }

    /**
     * Builds the result object that the belt inventory takes. Each non-empty output becomes a copy
     * of the original transported entry carrying that stack. A belt stack of one is converted
     * fully; a larger stack leaves its remainder on the belt.
     */
    private static Object createTransportedResult(Object transported, ItemStack beltStack, List<ItemStack> outputs) {
        try {
            List<Object> transportedOutputs = new ArrayList<>();
            for (ItemStack output : outputs) {
                if (!output.isEmpty()) {
                    transportedOutputs.add(copyTransportedWithStack(transported, output.copy()));
                }
            }
            Class<?> resultClass = findClass("com.simibubi.create.content.kinetics.belt.behaviour.TransportedItemStackHandlerBehaviour$TransportedResult");
            // With 1 item on the belt, convertTo replaces it with the outputs alone.
            if (beltStack.getCount() <= 1) {
                Method convertTo = findMethod(resultClass, "convertTo", List.class);
                return convertTo.invoke(null, transportedOutputs);
            }
            // With 4 items on the belt, one is processed, and a copy holding 3 stays at the same
            // spot next to the outputs.
            ItemStack remaining = beltStack.copy();
            remaining.shrink(1);
            Object heldOutput = copyTransportedWithStack(transported, remaining);
            // getMethod needs the exact parameter class, so the runtime class of the transported
            // entry serves as that parameter type.
            Method convertToAndLeaveHeld = findMethod(resultClass, "convertToAndLeaveHeld", List.class, transported.getClass());
            return convertToAndLeaveHeld.invoke(null, transportedOutputs, heldOutput);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ??????? ????????? ????????? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????????? ????????? ????????? ????? Create", e);
            throw e;
        }
    }

    /**
     * Copies a transported entry through its own copy method and swaps in stack, so the belt
     * position and other state carry over. The copy is unlocked and given a new angle.
     */
    private static Object copyTransportedWithStack(Object transported, ItemStack stack) {
        try {
            Object copy = findMethod(transported.getClass(), "copy").invoke(transported);
            setTransportedStack(copy, stack);
            setTransportedBoolean(copy, "locked", false);
            setTransportedAngle(copy, stack);
            return copy;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ??????????? ??????? ?? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????????? ??????? ?? ????? Create", e);
            throw e;
        }
    }

    private static void spawnResult(ServerLevel level, BlockPos pos, ItemStack stack) {
        try {
            if (!stack.isEmpty()) {
                level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5D, pos.getY() + 0.9D, pos.getZ() + 0.5D, stack));
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????????? Create ? {}", pos, e);
            throw e;
        }
    }

    /**
     * Returns null for anything that is not a belt block entity. It returns the controller when
     * getControllerBE exists and yields a block entity, and otherwise the entity itself, which
     * also covers a null controller.
     */
    @Nullable
    private static BlockEntity resolveBeltBlockEntity(@Nullable BlockEntity blockEntity) {
        try {
            if (!isBeltBlockEntity(blockEntity)) {
                return null;
            }
            try {
                Optional<Method> getController = findOptionalMethod(blockEntity.getClass(), "getControllerBE");
                if (getController.isEmpty()) {
                    return blockEntity;
                }
                Object controller = getController.get().invoke(blockEntity);
                if (!(controller instanceof BlockEntity controllerEntity)) {
                    return blockEntity;
                }
                return controllerEntity;
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException("?? ??????? ???????? ?????????? ????? Create", e);
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ?????????? block entity ????? Create", e);
            throw e;
        }
    }

    /**
     * Recognizes a belt block entity by class name alone, so no Create class has to be loaded for
     * the test; a null entity is never a belt.
     */
    private static boolean isBeltBlockEntity(@Nullable Object blockEntity) {
        try {
            return blockEntity != null && blockEntity.getClass().getName().contains("content.kinetics.belt.BeltBlockEntity");
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? block entity ????? Create", e);
            throw e;
        }
    }

    /**
     * Reads the belt's inventory through its public getInventory; the object is used only
     * reflectively afterwards.
     */
    private static Object getBeltInventory(BlockEntity beltEntity) {
        try {
            return findMethod(beltEntity.getClass(), "getInventory").invoke(beltEntity);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ???????? ????????? ????? Create ? " + beltEntity.getBlockPos(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????????? ????? Create ? {}", beltEntity.getBlockPos(), e);
            throw e;
        }
    }

    /**
     * The transported items must come back as a List. Any other type is an error, because the
     * caller iterates the list and matches entries by identity.
     */
    private static List<?> getTransportedItems(Object inventory) {
        try {
            Object items = findMethod(inventory.getClass(), "getTransportedItems").invoke(inventory);
            if (!(items instanceof List<?> list)) {
                throw new IllegalStateException("????????? ????? Create ?????? ???????? ?????? ?????????: " + inventory.getClass().getName());
            }
            return list;
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ???????? ?????? ????????? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ?????? ????????? ????? Create", e);
            throw e;
        }
    }

    /**
     * Reads the int field index, searched up the class hierarchy; isTransportedOnSegment compares
     * it with the belt positions of the transported entries.
     */
    private static int getBeltSegmentIndex(BlockEntity blockEntity) {
        try {
            Field field = findField(blockEntity.getClass(), "index");
            field.setAccessible(true);
            return field.getInt(blockEntity);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException("??? ??????? ? ?????? ??????? ????? Create ? " + blockEntity.getBlockPos(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????? ??????? ????? Create ? {}", blockEntity.getBlockPos(), e);
            throw e;
        }
    }

    /**
     * Uses the half-open range [segment, segment + 1). With segment 2, the positions 2.0 and 2.99
     * match, while 3.0 belongs to segment 3.
     */
    private static boolean isTransportedOnSegment(Object transported, int targetSegment) {
        try {
            float beltPosition = getTransportedBeltPosition(transported);
            return beltPosition >= targetSegment && beltPosition < targetSegment + 1.0F;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????? ???????? ?? ????? Create", e);
            throw e;
        }
    }

    /**
     * Reads the float field beltPosition, searched up the class hierarchy; both the segment test
     * and applyToEachWithin use it.
     */
    private static float getTransportedBeltPosition(Object transported) {
        try {
            Field field = findField(transported.getClass(), "beltPosition");
            field.setAccessible(true);
            return field.getFloat(transported);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException("??? ??????? ? ????????? ???????? ?? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????????? ???????? ?? ????? Create", e);
            throw e;
        }
    }

    /**
     * Reads the entry's stack field. A null or non-ItemStack value comes back as ItemStack.EMPTY,
     * which getApplicationResult treats as nothing to process.
     */
    private static ItemStack getTransportedStack(Object transported) {
        try {
            Field field = findField(transported.getClass(), "stack");
            field.setAccessible(true);
            Object stack = field.get(transported);
            return stack instanceof ItemStack itemStack ? itemStack : ItemStack.EMPTY;
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException("??? ??????? ? ???????? ?? ????? Create: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??????? ?? ????? Create", e);
            throw e;
        }
    }

    /**
     * Writes the stack into the entry; it is called only on copies made by
     * copyTransportedWithStack.
     */
    private static void setTransportedStack(Object transported, ItemStack stack) {
        try {
            Field field = findField(transported.getClass(), "stack");
            field.setAccessible(true);
            field.set(transported, stack);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException("??? ??????? ? ?????? ???????? ?? ????? Create: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ??????? ?? ????? Create", e);
            throw e;
        }
    }

    /**
     * Calls the block state's useItemOn with the fake player's main-hand stack, looking the method
     * up on the runtime state class. An empty hand, or a state class without that public method,
     * yields false, so workBlock can fall back.
     */
    private static boolean invokeUseItemOn(BlockState state, Level level, Player player, BlockHitResult hit) {
        try {
            ItemStack stack = player.getItemInHand(InteractionHand.MAIN_HAND);
            if (stack.isEmpty()) {
                return false;
            }
            Optional<Method> method = findOptionalMethod(
                    state.getClass(),
                    "useItemOn",
                    ItemStack.class,
                    Level.class,
                    Player.class,
                    InteractionHand.class,
                    BlockHitResult.class
            );
            if (method.isEmpty()) {
                RatsMod.LOGGER.debug("??????? ?????? Minecraft ?? ???? ?????? useItemOn ??? Create-????? {}", getBlockIdSafely(state));
                return false;
            }
            Object result = method.get().invoke(state, stack, level, player, InteractionHand.MAIN_HAND, hit);
            return consumesInteractionResult(result);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?????? ?????? useItemOn Create-?????: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????? useItemOn ??? Create-????? {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * The empty-hand interaction. Unlike with useItemOn, a missing method counts as an error and
     * is rethrown as IllegalStateException after logging.
     */
    private static boolean invokeUseWithoutItem(BlockState state, Level level, Player player, BlockHitResult hit) {
        try {
            Method method = findMethod(state.getClass(), "useWithoutItem", Level.class, Player.class, BlockHitResult.class);
            Object result = method.invoke(state, level, player, hit);
            return consumesInteractionResult(result);
        } catch (NoSuchMethodException e) {
            RatsMod.LOGGER.error("Create-???? {} ?? ????? ?????? useWithoutItem ? ??????? ?????? Minecraft", getBlockIdSafely(state), e);
            throw new IllegalStateException("??? ?????? useWithoutItem ??? Create-????? " + getBlockIdSafely(state), e);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?????? ?????? useWithoutItem Create-?????: " + e.getMessage(), e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????? useWithoutItem ??? Create-????? {}", getBlockIdSafely(state), e);
            throw e;
        }
    }

    /**
     * Turns an interaction result into a boolean. A vanilla InteractionResult answers directly,
     * any other object is asked through a public no-arg consumesAction, and null or an object
     * without that method counts as not consumed.
     */
    private static boolean consumesInteractionResult(Object result) {
        try {
            if (result instanceof InteractionResult interactionResult) {
                return interactionResult.consumesAction();
            }
            if (result == null) {
                return false;
            }
            Optional<Method> method = findOptionalMethod(result.getClass(), "consumesAction");
            if (method.isEmpty()) {
                return false;
            }
            Object consumed = method.get().invoke(result);
            return consumed instanceof Boolean value && value;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ????????? ????????? ?????????????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????????? ?????????????? Create {}", result, e);
            throw e;
        }
    }

    /**
     * Mounts the rat on a seat entity around pos, or places it on the seat block if no seat entity
     * takes it. Any sitting order is cleared first.
     */
    private static void mountRatOnSeat(TamedRat rat, BlockPos pos) {
        try {
            rat.setOrderedToSit(false);
            // The search box is the seat block grown by one block on every side, a 3×3×3 region,
            // and the rat itself is left out of the results.
            AABB area = new AABB(pos).inflate(1.0D);
            for (Entity entity : rat.level().getEntities(rat, area, CreateCompat::isSeatEntity)) {
                // Riding is forced, so the first seat-like entity that accepts the rat is used.
                // The rat is then placed 0.24 above that entity.
                if (rat.startRiding(entity, true)) {
                    rat.setPos(entity.getX(), entity.getY() + 0.24D, entity.getZ());
                    RatsMod.LOGGER.debug("????? {} ???? ?? Create-??????? {} ????? ???????? {}", rat.getUUID(), pos, entity.getClass().getName());
                    return;
                }
            }
            // No seat entity could be ridden, so the rat is just placed on top of the seat block
            rat.teleportTo(pos.getX() + 0.5D, pos.getY() + 0.78D, pos.getZ() + 0.5D);
            RatsMod.LOGGER.debug("????? {} ???? ?? Create-??????? {}, ?? ???????? ??????? ?? ???????", rat.getUUID(), pos);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????? {} ?? ??????? Create {}", rat.getUUID(), pos, e);
            throw e;
        }
    }

    /**
     * Recognizes seats by class name: either a package segment named seat or a simple name
     * containing seat, both compared in lower case. For example, any class with the simple name
     * SeatEntity matches.
     */
    private static boolean isSeatEntity(Entity entity) {
        try {
            String name = entity.getClass().getName().toLowerCase();
            String simple = entity.getClass().getSimpleName().toLowerCase();
            return name.contains(".seat.") || simple.contains("seat");
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ???????? ??????? Create {}", entity, e);
            throw e;
        }
    }

    /**
     * Both conditions must hold: Create is loaded and the block is registered under the create
     * namespace. Blocks of other mods never qualify, even when tagged.
     */
    private static boolean isCreateLoadedBlock(BlockState state) {
        try {
            return RatsMod.CREATE_LOADED && "create".equals(getBlockId(state).getNamespace());
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ?????????????? ????? ? Create", e);
            throw e;
        }
    }

    /**
     * Path part of the block id, such as hand_crank for create:hand_crank, compared against the
     * path sets above.
     */
    private static String getBlockIdPath(BlockState state) {
        try {
            return getBlockId(state).getPath();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ???? ????? {}", state, e);
            throw e;
        }
    }

    /**
     * The block's registry key, read from the built-in block registry.
     */
    private static ResourceLocation getBlockId(BlockState state) {
        try {
            return BuiltInRegistries.BLOCK.getKey(state.getBlock());
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????????????? ????? {}", state, e);
            throw e;
        }
    }

    /**
     * Used only for log messages. It never throws and gives unknown for a null state or a failing
     * lookup, so a log call inside a catch block cannot mask the original exception.
     */
    private static String getBlockIdSafely(@Nullable BlockState state) {
        try {
            return state == null ? "unknown" : getBlockId(state).toString();
        } catch (RuntimeException e) {
            return "unknown";
        }
    }

    /**
     * Sets a boolean field, found up the class hierarchy, on a transported entry;
     * copyTransportedWithStack uses it to clear locked.
     */
    private static void setTransportedBoolean(Object transported, String fieldName, boolean value) {
        try {
            Field field = findField(transported.getClass(), fieldName);
            field.setAccessible(true);
            field.setBoolean(transported, value);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException("??? ??????? ? ???? " + fieldName + " ???????? ?? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ???? {} ???????? ?? ????? Create", fieldName, e);
            throw e;
        }
    }

    /**
     * Upright items get angle 180; others get a value from 0 to 359 derived from the stack's hash
     * code. floorMod keeps negative hashes in range: a hash of -7 gives 353, where % would give
     * -7.
     */
    private static void setTransportedAngle(Object transported, ItemStack stack) {
        try {
            Field field = findField(transported.getClass(), "angle");
            field.setAccessible(true);
            field.setInt(transported, isBeltItemUpright(stack) ? 180 : Math.floorMod(stack.hashCode(), 360));
        } catch (IllegalAccessException | NoSuchFieldException e) {
            throw new IllegalStateException("??? ??????? ? ???? ???????? ?? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ???? ???????? ?? ????? Create", e);
            throw e;
        }
    }

    /**
     * Delegates to Create's static BeltHelper.isItemUpright; a non-Boolean result counts as not
     * upright.
     */
    private static boolean isBeltItemUpright(ItemStack stack) {
        try {
            Class<?> helperClass = findClass("com.simibubi.create.content.kinetics.belt.BeltHelper");
            Method method = findMethod(helperClass, "isItemUpright", ItemStack.class);
            Object value = method.invoke(null, stack);
            return value instanceof Boolean upright && upright;
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("?? ??????? ????????? ????????? ???????? ?? ????? Create", e);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????????? ???????? ?? ????? Create ??? {}", stack, e);
            throw e;
        }
    }

    /**
     * The namespaced id as text, for example minecraft:copper_ingot; every item-based cache key
     * starts from it.
     */
    private static String getItemId(ItemStack stack) {
        try {
            return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????????????? ???????? {}", stack, e);
            throw e;
        }
    }

    private static ItemStack createStack(String itemId) {
        try {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
            if (item == Items.AIR) {
                RatsMod.LOGGER.warn("?? ?????? ??????? ?????????? Create {}", itemId);
                return ItemStack.EMPTY;
            }
            return new ItemStack(item);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ??????? ??????? Create {}", itemId, e);
            throw e;
        }
    }

    /**
     * Create is loaded, the block is in the create namespace, and its path is one of
     * CREATE_SEAT_BLOCK_IDS.
     */
    private static boolean isCreateSeat(BlockState state) {
        try {
            return isCreateLoadedBlock(state) && CREATE_SEAT_BLOCK_IDS.contains(getBlockIdPath(state));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ??????? Create", e);
            throw e;
        }
    }

    /**
     * Only the create:belt block counts; it is tested by path after the namespace check.
     */
    private static boolean isCreateBelt(BlockState state) {
        try {
            return isCreateLoadedBlock(state) && "belt".equals(getBlockIdPath(state));
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????????? ????? Create", e);
            throw e;
        }
    }

    /**
     * ClassNotFoundException passes through without logging, so callers can wrap it. Only
     * successful loads are cached.
     */
    private static Class<?> findClass(String className) throws ClassNotFoundException {
        try {
            Class<?> cached = CLASS_CACHE.get(className);
            if (cached != null) {
                return cached;
            }
            Class<?> type = Class.forName(className);
            CLASS_CACHE.put(className, type);
            return type;
        } catch (ClassNotFoundException e) {
            throw e;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось найти класс Create {}", className, e);
            throw e;
        }
    }

    /**
     * Finds public methods only, inherited ones included, by exact parameter types. Hits and
     * misses are both cached under getMethodCacheKey. A missing method therefore goes through
     * getMethod once and afterwards fails straight from MISSING_METHOD_CACHE.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            String cacheKey = getMethodCacheKey(type, name, parameterTypes);
            Method cached = METHOD_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }
            if (MISSING_METHOD_CACHE.contains(cacheKey)) {
                throw new NoSuchMethodException(cacheKey);
            }
            try {
                Method method = type.getMethod(name, parameterTypes);
                method.setAccessible(true);
                METHOD_CACHE.put(cacheKey, method);
                return method;
            } catch (NoSuchMethodException e) {
                MISSING_METHOD_CACHE.add(cacheKey);
                throw e;
            }
        } catch (NoSuchMethodException e) {
            throw e;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось найти метод {} у класса {}", name, type.getName(), e);
            throw e;
        }
    }

    /**
     * Turns a missing method into Optional.empty(), for callers where absence is a normal answer
     * rather than an error.
     */
    private static Optional<Method> findOptionalMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            return Optional.of(findMethod(type, name, parameterTypes));
        } catch (NoSuchMethodException e) {
            return Optional.empty();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось проверить метод {} у класса {}", name, type.getName(), e);
            throw e;
        }
    }

    /**
     * The key is the class name, #, the method name, then each parameter type followed by a comma,
     * all inside parentheses. With type String, name x and parameter int it is
     * java.lang.String#x(int,); with no parameters it is java.lang.String#x().
     */
    private static String getMethodCacheKey(Class<?> type, String name, Class<?>... parameterTypes) {
        try {
            StringBuilder builder = new StringBuilder(type.getName()).append('#').append(name).append('(');
            for (Class<?> parameterType : parameterTypes) {
                builder.append(parameterType.getName()).append(',');
            }
            return builder.append(')').toString();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось собрать ключ метода {} у класса {}", name, type.getName(), e);
            throw e;
        }
    }

    /**
     * Searches the declared fields of any visibility on type and then on each superclass, caching
     * the first hit under class#name. A field missing from the whole chain throws
     * NoSuchFieldException and is searched again on the next call.
     */
    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        try {
            String cacheKey = type.getName() + "#" + name;
            Field cached = FIELD_CACHE.get(cacheKey);
            if (cached != null) {
                return cached;
            }
            // Walk up the hierarchy since the field may be declared in a superclass
            Class<?> current = type;
            while (current != null) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    FIELD_CACHE.put(cacheKey, field);
                    return field;
                } catch (NoSuchFieldException ignored) {
                    current = current.getSuperclass();
                }
            }
            throw new NoSuchFieldException(name);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ????? ???? {} ? {}", name, type.getName(), e);
            throw e;
        }
    }

    /**
     * Only setChanged is called, so the block entity is flagged for saving.
     */
    private static void markBeltInventoryDirty(BlockEntity blockEntity) {
        try {
            blockEntity.setChanged();
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? ????????? ????? Create ?????????? {}", blockEntity.getBlockPos(), e);
            throw e;
        }
    }

    private static void markDirty(BlockEntity blockEntity) {
        try {
            blockEntity.setChanged();
            if (blockEntity.getLevel() != null) {
                BlockState state = blockEntity.getLevel().getBlockState(blockEntity.getBlockPos());
                blockEntity.getLevel().sendBlockUpdated(blockEntity.getBlockPos(), state, state, 3);
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("?? ??????? ???????? block entity Create ?????????? {}", blockEntity.getBlockPos(), e);
            throw e;
        }
    }

    /**
     * Outcome of one application: the output stacks (empty when nothing applies), whether the held
     * item survives, and the recipe id as text, which is none for the empty result.
     */
    private record ApplicationResult(List<ItemStack> results, boolean keepHeldItem, String recipeId) {
        /**
         * Returns the shared EMPTY_APPLICATION_RESULT instead of creating a new instance.
         */
        private static ApplicationResult empty() {
            try {
                return EMPTY_APPLICATION_RESULT;
            } catch (RuntimeException e) {
                RatsMod.LOGGER.error("?? ??????? ??????? ?????? ????????? ?????????? Create", e);
                throw e;
            }
        }
    }
}
