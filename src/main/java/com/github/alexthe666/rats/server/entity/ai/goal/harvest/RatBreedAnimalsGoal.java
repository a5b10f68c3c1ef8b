/*
 * Has a tamed rat feed breeding food to nearby adult animals so they enter love mode. canUse fills
 * the rat's main hand from its pickup container and collects eligible animals around the search
 * center into a list sorted by distance. tick walks that list by index, moves to the next animal
 * that accepts the held food, and feeds it when in range, refilling the hand whenever it runs
 * empty. The targets list, targetIndex and the rat's main hand are shared across these calls; stop
 * clears the list and index, and any exception in tick is logged and ends the goal.
 */
package com.github.alexthe666.rats.server.entity.ai.goal.harvest;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

public class RatBreedAnimalsGoal extends BaseRatHarvestGoal {

    private final TamedRat rat;
    private final List<Animal> targets = new ArrayList<>();
    /**
     * Position in targets where the next search starts; it only moves forward until resetTargets
     * or stop sets it back to zero.
     */
    private int targetIndex;

    public RatBreedAnimalsGoal(TamedRat rat) {
        super(rat);
        this.rat = rat;
        // Only the MOVE flag is claimed, so goals that use other flags can run at the same time.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (super.canUse() && this.checkTheBasics(false, false)) {
            // This also pulls up to 64 food items into the hand, so each successful check can take
            // items out of the pickup container.
            this.resetTargets();
            return !targets.isEmpty();
        }
        return false;
    }

    @Override
    public void tick() {
        try {
            if (targets.isEmpty()) {
                this.stop();
                return;
            }
            // An empty hand is refilled with one item; if the container has nothing usable, the
            // goal ends.
            if (rat.getMainHandItem().isEmpty() && !this.tryTakeFoodFromPickupChest()) {
                this.stop();
                return;
            }
            Animal target = this.findNextFeedTarget(rat.getMainHandItem());
            if (target == null) {
                this.stop();
                return;
            }
            rat.moveSmoothlyTo(target, rat.getHungerAdjustedWorkSpeed(1.25D));
            // Feeding happens only within harvest distance; until then the rat keeps moving toward
            // the target on each tick.
            if (rat.distanceToSqr(target) < rat.getRatHarvestDistance(1.0D)) {
                ItemStack food = rat.getMainHandItem();
                if (!food.isEmpty() && target.isFood(food)) {
                    // No player is passed, so no player is credited with the breeding.
                    target.setInLove(null);
                    food.shrink(1);
                    rat.gameEvent(GameEvent.ENTITY_INTERACT);
                    // Moving the index past the fed animal stops it from being chosen again.
                    targetIndex++;
                    if (rat.getMainHandItem().isEmpty()) {
                        this.tryTakeFoodFromPickupChest();
                    }
                }
            }
        } catch (Exception e) {
            RatsMod.LOGGER.error("RatBreedAnimalsGoal.tick: {}", e.getMessage(), e);
            this.stop();
        }
    }

    @Override
    public void stop() {
        super.stop();
        targets.clear();
        targetIndex = 0;
    }

    private Animal findNextFeedTarget(ItemStack food) {
        try {
            if (food.isEmpty()) {
                return null;
            }
            // The search resumes at targetIndex, so animals before it are not checked again. The
            // found index is saved, so the same animal is returned on later ticks until the rat
            // reaches it.
            for (int i = targetIndex; i < targets.size(); i++) {
                Animal animal = targets.get(i);
                if (animal.isAlive() && !animal.isBaby() && animal.getAge() == 0 && !animal.isInLove() && animal.isFood(food)) {
                    targetIndex = i;
                    return animal;
                }
            }
            return null;
        } catch (RuntimeException exception) {
            // The error is logged with the rat's UUID and rethrown, so the catch in tick stops the
            // goal.
            RatsMod.LOGGER.error("Не удалось найти животное для кормления у крысы {}", rat.getUUID(), exception);
            throw exception;
        }
    }

    private boolean tryTakeFoodFromPickupChest() {
        return tryTakeFoodFromPickupChest(1);
    }

    private boolean tryTakeFoodFromPickupChest(int amount) {
        Optional<BlockPos> pickup = rat.getPickupPos().map(GlobalPos::pos);
        if (pickup.isEmpty() || amount <= 0) {
            return false;
        }
        BlockEntity be = rat.level().getBlockEntity(pickup.get());
        if (!(be instanceof Container container)) {
            return false;
        }
        ItemStack hand = rat.getMainHandItem();
        // For example, with amount 64 and 10 items in hand, needed is 54. With amount 1 and any
        // held item, the method returns true without touching the container.
        int needed = amount - (hand.isEmpty() ? 0 : hand.getCount());
        if (needed <= 0) return true;
        for (int i = 0; i < container.getContainerSize() && needed > 0; i++) {
            ItemStack stack = container.getItem(i);
            if (stack.isEmpty() || !isBreedingFood(stack)) continue;
            int take = Math.min(needed, stack.getCount());
            // split removes the items from the slot's own stack, so the container loses them.
            ItemStack taken = stack.split(take);
            if (hand.isEmpty()) {
                rat.setItemInHand(InteractionHand.MAIN_HAND, taken);
                hand = rat.getMainHandItem();
            } else if (ItemStack.isSameItemSameComponents(hand, taken)) {
                hand.grow(taken.getCount());
            } else {
                // Food that doesn't stack with the held item goes back into its slot
                stack.grow(taken.getCount());
                // Returned items do not reduce needed, so the search goes on for a matching stack.
                continue;
            }
            // For example, if needed is 54 and the slot holds 30, take is 30, needed drops to 24,
            // and the loop goes on to the next slot.
            needed -= take;
            container.setChanged();
        }
        // The result is true whenever the hand holds anything, even if fewer than amount items
        // were found.
        return !rat.getMainHandItem().isEmpty();
    }

    /**
     * A stack counts as food only if an eligible non-rat animal in the search box accepts it; the
     * box is scanned again for each non-empty slot.
     */
    private boolean isBreedingFood(ItemStack stack) {
        int radius = rat.getRadius();
        // The box reaches radius blocks along each axis from the search center.
        AABB bb = new AABB(-radius, -radius, -radius, radius, radius, radius).move(rat.getSearchCenter());
        List<Animal> animals = rat.level().getEntitiesOfClass(Animal.class, bb, a -> !(a instanceof AbstractRat) && !a.isBaby() && a.getAge() == 0 && !a.isInLove());
        for (Animal animal : animals) {
            if (animal.isFood(stack)) return true;
        }
        return false;
    }

    private void resetTargets() {
        targets.clear();
        targetIndex = 0;
        this.tryTakeFoodFromPickupChest(64);

        int radius = rat.getRadius();
        AABB bb = new AABB(-radius, -radius, -radius, radius, radius, radius).move(rat.getSearchCenter());
        List<Animal> list = rat.level().getEntitiesOfClass(Animal.class, bb,
                entity -> !(entity instanceof AbstractRat)
                        && !entity.isBaby()
                        && entity.getAge() == 0
                        && !entity.isInLove());
        Map<EntityType<?>, List<Animal>> byType = list.stream().collect(Collectors.groupingBy(Entity::getType));
        for (List<Animal> group : byType.values()) {
            group.sort(Comparator.comparingDouble(rat::distanceToSqr));
            targets.addAll(group);
        }
        // Sorting by squared distance to the rat puts all targets nearest first, whatever their
        // type, and tick feeds them in this order.
        targets.sort(Comparator.comparingDouble(rat::distanceToSqr));
    }
}
