package com.github.alexthe666.rats.server.entity.ai.goal.harvest;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.RatQuarryBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Works the quarry the rat is anchored to: takes the targets the quarry hands out, stands where
 * the quarry says, places supports, seals fluids or mines, and brings what it mined back to the
 * quarry.
 */
public class RatQuarryGoal extends BaseRatHarvestGoal {
    // A target the rat cannot reach in this time goes back to the quarry.
    private static final int MAX_WALK_TICKS = 200;
    private final TamedRat rat;
    @Nullable
    private BlockPos target;
    @Nullable
    private BlockPos stand;
    private int walkTicks;

    public RatQuarryGoal(TamedRat rat) {
        super(rat);
        this.rat = rat;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return super.canUse() && this.checkTheBasics(false, false) && this.getQuarry() != null;
    }

    @Override
    public void stop() {
        super.stop();
        this.target = null;
    }

    @Override
    public void tick() {
        try {
            RatQuarryBlockEntity quarry = this.getQuarry();
            if (quarry == null) {
                return;
            }
            Level level = this.rat.level();
            if (!this.rat.getMainHandItem().isEmpty()) {
                this.deposit(quarry);
                return;
            }
            if (this.target == null) {
                this.target = quarry.claimNextTarget(level, this.rat.getUUID(), this.rat.blockPosition());
                if (this.target == null) {
                    return;
                }
                // The quarry throws for a target with no stand, so that is asked first.
                if (!quarry.isSupportTarget(this.target) && !quarry.hasReachableStandForTarget(level, this.target)) {
                    quarry.abandonTarget(level, this.rat.getUUID(), this.target);
                    this.target = null;
                    return;
                }
                this.stand = quarry.getStandPosForTarget(level, this.target, this.rat.blockPosition());
                this.walkTicks = 0;
            }
            if (!this.walkTo(this.stand)) {
                if (++this.walkTicks > MAX_WALK_TICKS) {
                    quarry.abandonTarget(level, this.rat.getUUID(), this.target);
                    this.target = null;
                }
                return;
            }
            // The quarry drops a claim on a cell a player has built in meanwhile, so it is asked again.
            if (!this.target.equals(quarry.claimNextTarget(level, this.rat.getUUID(), this.rat.blockPosition()))) {
                this.target = null;
                return;
            }
            if (quarry.isSupportTarget(this.target)) {
                quarry.placeSupport(level, this.target);
            } else if (quarry.isFluidSealTarget(level, this.target)) {
                quarry.sealFluidBlock(level, this.target);
            } else {
                this.mine(quarry, this.target);
            }
            quarry.completeTarget(this.rat.getUUID(), this.target);
            this.target = null;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Крыса {} не смогла работать в карьере у цели {}", this.rat.getUUID(), this.target, e);
            throw e;
        }
    }

    @Nullable
    private RatQuarryBlockEntity getQuarry() {
        return this.rat.getWorkAnchorPoint()
                .filter(anchor -> anchor.dimension().equals(this.rat.level().dimension()))
                .map(GlobalPos::pos)
                .map(pos -> this.rat.level().getBlockEntity(pos))
                .filter(RatQuarryBlockEntity.class::isInstance)
                .map(RatQuarryBlockEntity.class::cast)
                .orElse(null);
    }

    // True once the rat stands in the cell; a new path is only asked for when the last one ended.
    private boolean walkTo(BlockPos pos) {
        if (this.rat.blockPosition().equals(pos)) {
            return true;
        }
        Vec3 center = Vec3.atBottomCenterOf(pos);
        if (this.rat.getNavigation().isDone()) {
            this.rat.moveSmoothlyTo(center.x, center.y, center.z, this.rat.getHungerAdjustedWorkSpeed(1.0D));
        }
        return false;
    }

    // The block's drops go into the rat's hand; anything that does not stack with the first falls.
    private void mine(RatQuarryBlockEntity quarry, BlockPos pos) {
        Level level = this.rat.level();
        List<ItemStack> drops = level.getBlockState(pos).getDrops(new LootParams.Builder((ServerLevel) level)
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos)));
        level.removeBlock(pos, false);
        for (ItemStack drop : drops) {
            if (this.rat.getMainHandItem().isEmpty()) {
                this.rat.setItemInHand(InteractionHand.MAIN_HAND, drop);
            } else if (ItemStack.isSameItemSameComponents(this.rat.getMainHandItem(), drop)) {
                this.rat.getMainHandItem().grow(drop.getCount());
            } else {
                this.rat.spawnAtLocation(drop, 0.0F);
            }
        }
        quarry.sealExposedFluidsAfterMining(level, pos);
    }

    private void deposit(RatQuarryBlockEntity quarry) {
        Level level = this.rat.level();
        if (!quarry.isValidQuarryDepositStand(level, this.rat.blockPosition())) {
            this.walkTo(quarry.getQuarryDepositStandPos(level));
            return;
        }
        this.rat.setItemInHand(InteractionHand.MAIN_HAND, ItemHandlerHelper.insertItem(quarry.getItemHandler(Direction.UP), this.rat.getMainHandItem(), false));
    }
}
