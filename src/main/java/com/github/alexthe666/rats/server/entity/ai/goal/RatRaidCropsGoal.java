/*
 * Lets an unowned rat with an empty main hand walk to farmland, harvest the grown crop on top and
 * run off with one item of the loot. canUse and canContinueToUse gate the goal on an empty main
 * hand, so it ends once the rat holds its prize. The move-to-block base class picks targets
 * through isValidTarget and reports arrival through isReachedTarget. The harvest in tick breaks
 * the crop, spawns the other drops, sets a flee position and starts a 200-tick raid cooldown that
 * blocks the next raid.
 */
package com.github.alexthe666.rats.server.entity.ai.goal;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.server.entity.rat.DiggingRat;
import com.github.alexthe666.rats.server.misc.RatPathingHelper;
import com.github.alexthe666.rats.server.misc.RatUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.neoforged.neoforge.event.EventHooks;

public class RatRaidCropsGoal extends RatMoveToBlockGoal {

    private final DiggingRat rat;

    public RatRaidCropsGoal(DiggingRat rat) {
        super(rat, 1.0, 16);
        this.rat = rat;
    }

    @Override
    public boolean canUse() {
        // A rat already carrying something never starts a raid, because tick puts the stolen item
        // in this same hand.
        if (!rat.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            return false;
        }
        // The goal runs only for rats with no owner and only when the config allows crop breaking;
        // the griefing event check runs before the base class's own target search.
        if(rat.canMove() && rat.raidCooldown <= 0 && RatConfig.ratsBreakCrops && rat.getOwner() == null) {
            return EventHooks.canEntityGrief(rat.level(), rat) && super.canUse();
        }
         return false;
    }

    @Override
    public boolean canContinueToUse() {
        // The raid ends as soon as the main hand holds something, normally right after tick hands
        // the rat its item.
        return super.canContinueToUse() && rat.getItemInHand(InteractionHand.MAIN_HAND).isEmpty();
    }

    @Override
    public void tick() {
        super.tick();
        // The target is the farmland block, so the crop being harvested is the block one above it.
        if(isReachedTarget()) {
            BlockPos cropsPos = blockPos.above();
            BlockState cropState = rat.level().getBlockState(cropsPos);
            double distance = rat.distanceToSqr(cropsPos.getX(), cropsPos.getY(), cropsPos.getZ());
            // This is a squared distance, so the rat must be within about 1.87 blocks of the
            // crop's corner coordinates.
            if(distance < 3.5) {
                // Drops are rolled as if the block were broken by hand, with no tool and luck 1.
                var builder = new LootParams.Builder((ServerLevel) rat.level())
                        .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                        .withParameter(LootContextParams.ORIGIN, rat.position())
                        .withLuck(1.0f);
                List<ItemStack> drops = cropState.getDrops(builder);
                // When the crop yields nothing, the goal stops without breaking the block or
                // starting the cooldown.
                if(drops.isEmpty()){
                    this.stop();
                    return;
                }
                int count = 0;
                for (ItemStack stack : drops) {
                    // Only the first drop stack feeds the hand. For example, with drops of wheat
                    // x1 and seeds x2, the rat holds 1 wheat, the wheat stack drops to 0 and only
                    // the 2 seeds are spawned.
                    if (count == 0) {
                        ItemStack duplicate = stack.copy();
                        duplicate.setCount(1);
                        if (!rat.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
                            if (!rat.level().isClientSide()) {
                                rat.spawnAtLocation(rat.getItemInHand(InteractionHand.MAIN_HAND), 0.0F);
                            }
                        }
                        rat.setItemInHand(InteractionHand.MAIN_HAND, duplicate);
                        // Only the one item held leaves the stack; the rest spawns with the drops.
                        stack.shrink(1);
                    }
                    count++;
                }
                // The block is destroyed with its own drops off, because the list rolled above is
                // spawned by hand just below; without that, the loot would appear twice.
                rat.level().destroyBlock(cropsPos, false);
                drops.forEach(drop -> rat.spawnAtLocation(drop, 0.0F));
                // The rat is set to flee from the harvested spot, and raidCooldown must tick back
                // down to 0 before canUse allows another raid.
                rat.setFleePos(cropsPos);
                rat.raidCooldown = 200;
            }
        }
    }

    /**
     * A target is the farmland position itself, and the crop above must be in view or reachable by
     * digging.
     */
    protected boolean isValidTarget(LevelReader reader, BlockPos pos) {
        BlockState state = reader.getBlockState(pos);
        BlockState cropState = reader.getBlockState(pos.above());
        if (state.getBlock() instanceof FarmBlock) {
            if(!RatPathingHelper.canSeeOrDigToBlock(rat, pos.above())) {
                return false;
            }
            // A CropBlock counts only when fully grown; a young one returns false here and never
            // reaches the tag check below.
            if(cropState.getBlock() instanceof CropBlock crop) {
                return crop.isMaxAge(cropState);
            }
            // Other blocks tagged as crops count when they are not stems and the rat is allowed to
            // break them.
            if(cropState.is(BlockTags.CROPS) && !(cropState.getBlock() instanceof StemBlock)) {
                return RatUtils.canRatBreakBlock(rat.level(), pos.above(), rat);
            }
        }
        return false;
    }

}
