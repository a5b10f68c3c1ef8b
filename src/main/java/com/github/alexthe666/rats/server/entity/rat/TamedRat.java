/*
 * Holds a rat's state, whether wild or tamed: a six-slot inventory behind its equipment slots,
 * genes rolled on first spawn, work positions with dimensions, cheese hunger, and links to tubes
 * and a house. On the server, each tick resets the daily cheese count when the day changes. It
 * then lets RatTubeTransit run a tube trip, or else picks a flight, ethereal, tube or walking move
 * control, and ticks the upgrade items in slots 3–5. Goals read the positions, search centre and
 * hunger checks, and moveSmoothlyTo goes through RatNavigation so a tamed rat may take the tubes.
 * Save and load use the same tag keys, with held items and upgrades in separate lists.
 */
package com.github.alexthe666.rats.server.entity.rat;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.data.tags.RatsItemTags;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.block.RatCageBlock;
import com.github.alexthe666.rats.server.block.RatTubeBlock;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatHouseBlockEntity;
import com.github.alexthe666.rats.server.entity.ai.goal.CreateWorkerGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.FarmersDelightChefGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.RatFleePositionGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.RatRaidCropsGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.RatReturnToHouseGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.RatSeekCheeseGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.harvest.RatBreedAnimalsGoal;
import com.github.alexthe666.rats.server.entity.ai.goal.harvest.RatQuarryGoal;
import com.github.alexthe666.rats.server.entity.ai.navigation.control.EtherealRatMoveControl;
import com.github.alexthe666.rats.server.entity.ai.navigation.control.RatFlightMoveControl;
import com.github.alexthe666.rats.server.entity.ai.navigation.control.RatMoveControl;
import com.github.alexthe666.rats.server.entity.ai.navigation.control.RatTubeMoveControl;
import com.github.alexthe666.rats.server.entity.ai.navigation.navigation.RatNavigation;
import com.github.alexthe666.rats.server.inventory.RatMenu;
import com.github.alexthe666.rats.server.items.upgrades.interfaces.TickRatUpgrade;
import com.github.alexthe666.rats.server.message.RatsNetworkHandler;
import com.github.alexthe666.rats.server.message.UpdateRatMusicPacket;
import com.github.alexthe666.rats.server.misc.RatDaySchedule;
import com.github.alexthe666.rats.server.misc.RatPersistenceHelper;
import com.github.alexthe666.rats.server.misc.RatTubeTransit;
import com.github.alexthe666.rats.server.misc.RatUpgradeUtils;
import com.github.alexthe666.rats.server.misc.RatsItemStackData;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * The rat. With no owner it is a wild rat; a player tames it with cheese.
 */
public class TamedRat extends DiggingRat {
    // Slots 0–2 hold the main hand, head and off hand; 3–5 are the upgrade slots.
    public static final int FIRST_UPGRADE_SLOT = 3;
    /**
     * The index in this array is the inventory slot for that equipment slot, and slotIndex maps
     * back. CHEST, LEGS and FEET sit at 3–5, so those equipment slots are the upgrade slots. Any
     * equipment slot not listed has no storage.
     */
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    // Navigator modes for switchNavigator.
    public static final int WALK_NAVIGATOR = 0;
    public static final int FLIGHT_NAVIGATOR = 1;
    public static final int TUBE_NAVIGATOR = 2;
    public static final int ETHEREAL_NAVIGATOR = 3;
    /**
     * The fixed radius that getRadius returns for every rat.
     */
    private static final int SEARCH_RADIUS = 16;
    // A rat eats this much cheese a day and carries up to MAX_CHEESE_RESERVE more for later.
    private static final int DAILY_CHEESE_REQUIREMENT = 2;
    /**
     * Also sets the refill point: shouldRefillCheeseReserve is true below 4 / 2 = 2.
     */
    private static final int MAX_CHEESE_RESERVE = 4;
    /**
     * getHungerAdjustedWorkSpeed multiplies by this while fewer than DAILY_CHEESE_REQUIREMENT
     * cheeses are eaten today, so a base of 1.0 becomes 0.75.
     */
    private static final double HUNGRY_WORK_SPEED = 0.75D;
    // How long a rat that died is kept in its house before it comes back.
    private static final int HOUSE_RESPAWN_TICKS = 600;

    public int cookingProgress;
    public boolean isCurrentlyWorking;
    /**
     * The sides used when reaching into the block at each position; tryDepositItemInContainers
     * passes depositFacing to the capability lookup. All three are saved as 3D data values.
     */
    public Direction pickupFacing = Direction.UP;
    public Direction depositFacing = Direction.UP;
    public Direction createWorkFacing = Direction.UP;
    public boolean climbingTube;

    // Every way into the main hand (setItemSlot, the rat's menu, its item handler) goes through setItem.
    private final SimpleContainer inventory = new SimpleContainer(SLOTS.length) {
        @Override
        public void setItem(int slot, ItemStack stack) {
            super.setItem(slot, stack);
            // A DJ rat plays the record it takes to the players around it.
            if (SLOTS[slot] == EquipmentSlot.MAINHAND && !TamedRat.this.level().isClientSide() && stack.is(Tags.Items.MUSIC_DISCS) && RatUpgradeUtils.hasUpgrade(TamedRat.this, RatsItemRegistry.RAT_UPGRADE_DJ.get())) {
                RatsNetworkHandler.CHANNEL.send(RatsNetworkHandler.trackingEntityTarget(() -> TamedRat.this), new UpdateRatMusicPacket(TamedRat.this.getId(), stack.getItem()));
            }
        }
    };
    private final IItemHandler itemHandler = new InvWrapper(this.inventory);
    /**
     * Holds one flag per upgrade slot, indexed by slot minus FIRST_UPGRADE_SLOT. All start
     * visible, and loading keeps a missing flag visible.
     */
    private final boolean[] upgradeVisible = {true, true, true};
    private RatCommand command = RatCommand.WANDER;
    /**
     * -1 matches no mode, so the constructor's switchNavigator(WALK_NAVIGATOR) call builds the
     * controls instead of returning early.
     */
    private int navigatorType = -1;
    /**
     * Guards finalizeSpawn so genes are rolled at most once. It is saved and loaded along with the
     * genes.
     */
    private boolean genesRolled;
    private boolean male;
    private double speedGene = 1.0D;
    private double damageGene = 1.0D;
    private double armorGene = 1.0D;
    private double regenGene = 1.0D;
    private float modelScaleGene = 1.0F;
    /**
     * Each position carries its dimension. die, getSearchCenter and tryDepositItemInContainers
     * ignore a position that lies in a different dimension from the rat's.
     */
    private Optional<GlobalPos> boundHousePos = Optional.empty();
    private Optional<GlobalPos> pickupPos = Optional.empty();
    private Optional<GlobalPos> depositPos = Optional.empty();
    private Optional<GlobalPos> createWorkPos = Optional.empty();
    private Optional<GlobalPos> workAnchorPoint = Optional.empty();
    @Nullable
    private String lastPathFailure;
    /**
     * Counts down by one each server tick until it reaches zero, and is saved.
     */
    private int respawnCountdown;
    private int cheeseEatenToday;
    private int cheeseReserve;
    /**
     * Index of the in-game day (day time divided by 24000) that cheeseEatenToday belongs to.
     */
    private long cheeseDay;
    // -1 climbing down a tube, 1 up, 0 not climbing.
    private int tubeClimbDirection;
    @Nullable
    private RatTubeTransit.Session tubeTransit;
    // Values the network sets and nothing here acts on yet.
    private boolean dancing;
    private boolean plagued;
    private String ratTag = "";
    private Block thrownBlock = Blocks.AIR;
    @Nullable
    private EntityType<?> mobFilter;
    private FluidStack heldFluid = FluidStack.EMPTY;

    public TamedRat(EntityType<? extends TamedRat> type, Level level) {
        super(type, level);
        // Runs after the superclass constructor has already set a navigation through
        // createNavigation. It replaces both the move control and the navigation with walking
        // ones.
        this.switchNavigator(WALK_NAVIGATOR);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values shared by every rat. In this class the gene fields are only stored and
        // returned by getters.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.25D)
                .add(Attributes.ATTACK_DAMAGE, 1.0D)
                .add(Attributes.ARMOR, 0.0D);
    }

    @Override
    protected void registerGoals() {
        // When goals compete for the same controls, the lower number wins. Fleeing outranks
        // returning home and seeking cheese, these two outrank crop raids, and crop raids outrank
        // the four work goals at priority 4.
        this.goalSelector.addGoal(1, new RatFleePositionGoal(this));
        this.goalSelector.addGoal(2, new RatReturnToHouseGoal(this, 1.0D));
        this.goalSelector.addGoal(2, new RatSeekCheeseGoal(this));
        this.goalSelector.addGoal(3, new RatRaidCropsGoal(this));
        this.goalSelector.addGoal(4, new RatBreedAnimalsGoal(this));
        this.goalSelector.addGoal(4, new RatQuarryGoal(this));
        this.goalSelector.addGoal(4, new CreateWorkerGoal(this));
        this.goalSelector.addGoal(4, new FarmersDelightChefGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Every rat gets RatNavigation, so its moveTo can start tube trips for tamed rats.
        return new RatNavigation(this, level);
    }

    /**
     * Genes are rolled once, when the rat first enters the world; a loaded rat keeps its own.
     */
    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnGroupData) {
        if (!this.genesRolled) {
            this.genesRolled = true;
            this.male = this.getRandom().nextBoolean();
            // Each stat gene is uniform in [0.8, 1.2); a draw of 0.5 gives 0.8 + 0.5 × 0.4 = 1.0.
            this.speedGene = 0.8D + this.getRandom().nextDouble() * 0.4D;
            this.damageGene = 0.8D + this.getRandom().nextDouble() * 0.4D;
            this.armorGene = 0.8D + this.getRandom().nextDouble() * 0.4D;
            this.regenGene = 0.8D + this.getRandom().nextDouble() * 0.4D;
            // Scale is uniform in [0.85, 1.15); a draw of 0.5 gives 0.85 + 0.5 × 0.3 = 1.0.
            this.modelScaleGene = 0.85F + this.getRandom().nextFloat() * 0.3F;
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnGroupData);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        try {
            ItemStack stack = player.getItemInHand(hand);
            // Only an untamed rat is tamed here, by tagged cheese or by creative cheese. A tame
            // rat offered cheese falls through to the checks below.
            if (!this.isTame() && (stack.is(RatsItemTags.CHEESE_ITEMS) || stack.is(RatsItemRegistry.CREATIVE_CHEESE.get()))) {
                if (!player.getAbilities().instabuild) {
                    // A player in creative mode keeps the cheese.
                    stack.shrink(1);
                }
                if (!this.level().isClientSide()) {
                    // Taming happens only on the server. SUCCESS is returned on both sides, so the
                    // client also treats the click as used.
                    this.tame(player);
                    RatsMod.LOGGER.info("Игрок {} приручил крысу {}", player.getGameProfile().getName(), this.getUUID());
                }
                return InteractionResult.SUCCESS;
            }
            // Only the owner, crouching, opens the menu. Anyone else, or an owner standing up,
            // gets the inherited interaction.
            if (this.isOwnedBy(player) && player.isShiftKeyDown()) {
                if (!this.level().isClientSide()) {
                    // The rat's entity id is written into the opening buffer, so the client side
                    // can find the same rat for its menu.
                    player.openMenu(new SimpleMenuProvider((id, inventory, opener) -> new RatMenu(id, inventory, this), this.getDisplayName()), buf -> buf.writeVarInt(this.getId()));
                }
                return InteractionResult.SUCCESS;
            }
            return super.mobInteract(player, hand);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось обработать взаимодействие игрока с крысой {}", this.getUUID(), e);
            throw e;
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Everything below is server-only: the cheese day, the choice of move control and the
        // upgrade ticks.
        if (this.level().isClientSide()) {
            return;
        }
        try {
            if (this.respawnCountdown > 0) {
                this.respawnCountdown--;
            }
            // A new day starts the count of cheese eaten afresh.
            long day = this.level().getDayTime() / 24_000L;
            if (day != this.cheeseDay) {
                this.cheeseDay = day;
                this.cheeseEatenToday = 0;
            }
            // A trip through the tubes keeps its navigator until it ends. Otherwise flight wins
            // over ethereal when the rat carries both.
            if (!RatTubeTransit.tick(this)) {
                // switchNavigator returns early when the mode is unchanged, so choosing the mode
                // on every tick rebuilds the controls only when the mode changes.
                if (RatUpgradeUtils.hasUpgrade(this, RatsItemRegistry.RAT_UPGRADE_FLIGHT.get())) {
                    this.switchNavigator(FLIGHT_NAVIGATOR);
                } else if (RatUpgradeUtils.hasUpgrade(this, RatsItemRegistry.RAT_UPGRADE_ETHEREAL.get())) {
                    this.switchNavigator(ETHEREAL_NAVIGATOR);
                } else {
                    // Standing in a tube block without flight or ethereal selects the tube
                    // control, and stepping out switches back to walking.
                    this.switchNavigator(this.isInTube() ? TUBE_NAVIGATOR : WALK_NAVIGATOR);
                }
            }
            // Only slots 3–5 are scanned, so a TickRatUpgrade item in the hand or on the head is
            // not ticked.
            for (int slot = FIRST_UPGRADE_SLOT; slot < this.inventory.getContainerSize(); slot++) {
                if (this.inventory.getItem(slot).getItem() instanceof TickRatUpgrade upgrade) {
                    upgrade.tick(this);
                }
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось обновить крысу {}", this.getUUID(), e);
            throw e;
        }
    }

    // A rat bound to a house in this level waits there to come back.
    @Override
    public void die(DamageSource damageSource) {
        // super.die runs first. The house is then given this rat and 600 ticks. A bound house in
        // another dimension, or a position whose block entity is no longer a rat house, does
        // nothing.
        super.die(damageSource);
        try {
            if (!this.level().isClientSide() && this.boundHousePos.isPresent() && this.boundHousePos.get().dimension().equals(this.level().dimension())
                    && this.level().getBlockEntity(this.boundHousePos.get().pos()) instanceof RatHouseBlockEntity house) {
                house.beginRespawn(this, HOUSE_RESPAWN_TICKS);
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось отправить погибшую крысу {} в домик", this.getUUID(), e);
            throw e;
        }
    }

    /**
     * Picks the move control for walking, flying or passing through blocks; the path planning
     * stays the same.
     */
    public void switchNavigator(int type) {
        try {
            // An unchanged mode rebuilds nothing, so the current path survives repeated calls.
            if (this.navigatorType == type) {
                return;
            }
            // Any unknown type falls to the walking control, and so does WALK_NAVIGATOR.
            this.moveControl = switch (type) {
                case FLIGHT_NAVIGATOR -> new RatFlightMoveControl(this, 1.0F);
                case ETHEREAL_NAVIGATOR -> new EtherealRatMoveControl(this);
                case TUBE_NAVIGATOR -> new RatTubeMoveControl(this);
                default -> new RatMoveControl(this);
            };
            // The fresh navigation has no path, so any path in progress is dropped on every
            // switch. The old navigation's stop is not called, so a stored tube trip is not
            // cleared here.
            this.navigation = new RatNavigation(this, this.level());
            // The type is recorded only after both objects are built. If building throws, the old
            // mode stays recorded and the next call tries again.
            this.navigatorType = type;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось переключить навигацию крысы {} на режим {}", this.getUUID(), type, e);
            throw e;
        }
    }

    public RatCommand getCommand() {
        return this.command;
    }

    public void setCommand(RatCommand command) {
        this.command = command;
        // Only SIT sets the sit order. WANDER or HARVEST clears it, which makes canMove true
        // again.
        this.setOrderedToSit(command == RatCommand.SIT);
    }

    public Container getInventory() {
        return this.inventory;
    }

    public IItemHandler getItemHandler() {
        return this.itemHandler;
    }

    /**
     * Scans the six entries in order. It returns -1 for any equipment slot not in SLOTS, which
     * getItemBySlot treats as empty and setItemSlot ignores.
     */
    private static int slotIndex(EquipmentSlot slot) {
        for (int i = 0; i < SLOTS.length; i++) {
            if (SLOTS[i] == slot) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int index = slotIndex(slot);
        return index < 0 ? ItemStack.EMPTY : this.inventory.getItem(index);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int index = slotIndex(slot);
        if (index >= 0) {
            this.inventory.setItem(index, stack);
        }
    }

    // Only the upgrade slots can be hidden; everything else always shows.
    public boolean isSlotVisible(EquipmentSlot slot) {
        // MAINHAND gives 0 - 3 = -3, and an unlisted slot gives -1 - 3 = -4; both count as
        // visible. CHEST gives 3 - 3 = 0, the first flag.
        int index = slotIndex(slot) - FIRST_UPGRADE_SLOT;
        return index < 0 || this.upgradeVisible[index];
    }

    public void setSlotVisibility(EquipmentSlot slot, boolean visible) {
        int index = slotIndex(slot) - FIRST_UPGRADE_SLOT;
        // Reached for main hand, head, off hand and unlisted slots, since they have no flag.
        if (index < 0) {
            RatsMod.LOGGER.warn("Крыса {}: слот {} не является слотом улучшения, видимость не меняется", this.getUUID(), slot);
            return;
        }
        this.upgradeVisible[index] = visible;
    }

    /**
     * A blank name clears the rat's name.
     */
    public void setRatGivenName(String name) {
        // A name made only of spaces counts as blank.
        this.setCustomName(name.isBlank() ? null : Component.literal(name));
    }

    public boolean isDancing() {
        return this.dancing;
    }

    public void setDancing(boolean dancing) {
        this.dancing = dancing;
    }

    public boolean isPlagued() {
        return this.plagued;
    }

    public void setPlagued(boolean plagued) {
        this.plagued = plagued;
    }

    public String getRatTag() {
        return this.ratTag;
    }

    public void setRatTag(String ratTag) {
        this.ratTag = ratTag;
    }

    public Block getThrownBlock() {
        return this.thrownBlock;
    }

    public void setThrownBlock(Block thrownBlock) {
        this.thrownBlock = thrownBlock;
    }

    @Nullable
    public EntityType<?> getMobFilter() {
        return this.mobFilter;
    }

    public void setMobFilter(EntityType<?> mobFilter) {
        this.mobFilter = mobFilter;
    }

    public FluidStack getHeldFluid() {
        return this.heldFluid;
    }

    public void setHeldFluid(FluidStack heldFluid) {
        this.heldFluid = heldFluid;
    }

    public boolean isMale() {
        return this.male;
    }

    public double getRatSpeedGeneForDisplay() {
        return this.speedGene;
    }

    public double getRatDamageGeneForDisplay() {
        return this.damageGene;
    }

    public double getRatArmorGeneForDisplay() {
        return this.armorGene;
    }

    public double getRatRegenGeneForDisplay() {
        return this.regenGene;
    }

    public float getRatModelScaleFromGenes() {
        return this.modelScaleGene;
    }

    public Optional<GlobalPos> getBoundHousePos() {
        return this.boundHousePos;
    }

    public void setBoundHousePos(@Nullable GlobalPos pos) {
        this.boundHousePos = Optional.ofNullable(pos);
    }

    public Optional<GlobalPos> getPickupPos() {
        return this.pickupPos;
    }

    public void setPickupPos(@Nullable GlobalPos pos) {
        this.pickupPos = Optional.ofNullable(pos);
    }

    public Optional<GlobalPos> getDepositPos() {
        return this.depositPos;
    }

    public void setDepositPos(@Nullable GlobalPos pos) {
        this.depositPos = Optional.ofNullable(pos);
    }

    public Optional<GlobalPos> getCreateWorkPos() {
        return this.createWorkPos;
    }

    public void setCreateWorkPos(@Nullable GlobalPos pos) {
        this.createWorkPos = Optional.ofNullable(pos);
    }

    public Optional<GlobalPos> getWorkAnchorPoint() {
        return this.workAnchorPoint;
    }

    public void setWorkAnchorPoint(@Nullable GlobalPos pos) {
        this.workAnchorPoint = Optional.ofNullable(pos);
    }

    // Searches centre on the work anchor when it is in this dimension, else on the rat.
    public BlockPos getSearchCenter() {
        // An anchor in another dimension is ignored, so its coordinates are never used in this
        // level.
        return this.workAnchorPoint.filter(pos -> pos.dimension().equals(this.level().dimension())).map(GlobalPos::pos).orElse(this.blockPosition());
    }

    public int getRadius() {
        return SEARCH_RADIUS;
    }

    public boolean canWorkBySchedule() {
        return RatDaySchedule.canWork(this.level());
    }

    public void setLastPathFailure(String reason) {
        this.lastPathFailure = reason;
    }

    public void clearLastPathFailure() {
        this.lastPathFailure = null;
    }

    public boolean moveSmoothlyTo(double x, double y, double z, double speed) {
        // Goes through the rat's navigation, so for a RatNavigation the tube check in moveTo
        // applies.
        return this.getNavigation().moveTo(x, y, z, speed);
    }

    public boolean moveSmoothlyTo(Entity target, double speed) {
        // RatNavigation does not override the entity overload, so this plans a plain path and
        // never starts a tube trip.
        return this.getNavigation().moveTo(target, speed);
    }

    /**
     * The squared distance within which the rat can work on something: its width, one block,
     * and the extra reach asked for.
     */
    public double getRatHarvestDistance(double extra) {
        // Example: a width of 0.5 with extra 0 gives a reach of 1.5 and returns 2.25, so callers
        // must compare it with squared distances.
        double reach = this.getBbWidth() + 1.0D + extra;
        return reach * reach;
    }

    public boolean isInCage() {
        // Checks only the block at the rat's own position; isInTube below works the same way.
        return this.level().getBlockState(this.blockPosition()).getBlock() instanceof RatCageBlock;
    }

    // The worker upgrade lets a rat work other mods' machines.
    public boolean hasWorkerUpgrade() {
        return RatUpgradeUtils.hasUpgrade(this, RatsItemRegistry.RAT_UPGRADE_WORKER.get());
    }

    public boolean isInTube() {
        return this.level().getBlockState(this.blockPosition()).getBlock() instanceof RatTubeBlock;
    }

    public int getTubeClimbDirection() {
        return this.tubeClimbDirection;
    }

    public void setTubeClimbDirection(int direction) {
        this.tubeClimbDirection = direction;
    }

    @Nullable
    public RatTubeTransit.Session getTubeTransit() {
        return this.tubeTransit;
    }

    public void setTubeTransit(RatTubeTransit.Session session) {
        this.tubeTransit = session;
    }

    public void clearTubeTransit() {
        this.tubeTransit = null;
    }

    public static boolean isCheeseReserveItem(ItemStack stack) {
        // The reserve takes the same cheeses that a cheese feeder allows.
        return RatCheeseFeederBlockEntity.isAllowedCheese(stack);
    }

    public int getCheeseEatenToday() {
        return this.cheeseEatenToday;
    }

    public int getDailyCheeseRequirement() {
        return DAILY_CHEESE_REQUIREMENT;
    }

    public int getCheeseReserveCount() {
        return this.cheeseReserve;
    }

    public int getMaxCheeseReserve() {
        return MAX_CHEESE_RESERVE;
    }

    public boolean needsCheeseNow() {
        // True at 0 or 1 cheese eaten today and false from 2 on.
        return this.cheeseEatenToday < DAILY_CHEESE_REQUIREMENT;
    }

    public boolean hasCheeseReserveSpace() {
        return this.cheeseReserve < MAX_CHEESE_RESERVE;
    }

    // The rat goes for more only once the reserve is down to half.
    public boolean shouldRefillCheeseReserve() {
        // With a maximum of 4 this is true at 0 or 1 in reserve. Integer division rounds an odd
        // maximum down.
        return this.cheeseReserve < MAX_CHEESE_RESERVE / 2;
    }

    /**
     * Takes what fits of the stack into the reserve, shrinking it; returns the count taken.
     */
    public int addCheeseToReserve(ItemStack stack) {
        if (!isCheeseReserveItem(stack)) {
            return 0;
        }
        // Example: a reserve of 3 and a stack of 5 takes min(5, 4 - 3) = 1, leaving 4 in the
        // stack. A full reserve takes 0 and leaves the stack untouched.
        int taken = Math.min(stack.getCount(), MAX_CHEESE_RESERVE - this.cheeseReserve);
        if (taken > 0) {
            stack.shrink(taken);
            this.cheeseReserve += taken;
        }
        return taken;
    }

    // Eats one from the reserve when the rat is hungry.
    public boolean consumeCheeseFromReserve(String reason) {
        // Nothing is eaten once two cheeses are counted today, so the reserve carries over to
        // later days.
        if (!this.needsCheeseNow() || this.cheeseReserve <= 0) {
            return false;
        }
        this.cheeseReserve--;
        this.cheeseEatenToday++;
        RatsMod.LOGGER.debug("Крыса {} съела сыр: {} ({}/{})", this.getUUID(), reason, this.cheeseEatenToday, DAILY_CHEESE_REQUIREMENT);
        return true;
    }

    public boolean eatCheeseFromStack(ItemStack stack, String reason) {
        if (!isCheeseReserveItem(stack)) {
            return false;
        }
        // Unlike consumeCheeseFromReserve, this does not check hunger, so the count can pass
        // DAILY_CHEESE_REQUIREMENT. The reserve is not touched.
        stack.shrink(1);
        this.cheeseEatenToday++;
        RatsMod.LOGGER.debug("Крыса {} съела сыр: {} ({}/{})", this.getUUID(), reason, this.cheeseEatenToday, DAILY_CHEESE_REQUIREMENT);
        return true;
    }

    // A rat that has eaten nothing today is starving and does no work.
    public boolean canWorkFromHunger() {
        // One cheese today is enough to work, but needsCheeseNow stays true and work speed stays
        // cut until the second.
        return this.cheeseEatenToday > 0;
    }

    public double getHungerAdjustedWorkSpeed(double base) {
        return this.needsCheeseNow() ? base * HUNGRY_WORK_SPEED : base;
    }

    public void setRespawnCountdown(int ticks) {
        this.respawnCountdown = ticks;
    }

    /**
     * Puts the whole stack into the container at the deposit position, or nothing at all.
     */
    public boolean tryDepositItemInContainers(ItemStack stack) {
        try {
            // An empty stack, a missing deposit position, or one in another dimension returns
            // false with nothing inserted.
            if (stack.isEmpty() || this.depositPos.isEmpty() || !this.depositPos.get().dimension().equals(this.level().dimension())) {
                return false;
            }
            IItemHandler handler = this.level().getCapability(Capabilities.ItemHandler.BLOCK, this.depositPos.get().pos(), this.depositFacing);
            // The first insert is a simulation on a copy. Any remainder means the whole stack does
            // not fit, so nothing is moved.
            if (handler == null || !ItemHandlerHelper.insertItem(handler, stack.copy(), true).isEmpty()) {
                return false;
            }
            // Inserts a copy, so the caller's stack is not shrunk here; the caller must remove it
            // after a true result.
            ItemHandlerHelper.insertItem(handler, stack.copy(), false);
            return true;
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Крыса {} не смогла положить {} на склад", this.getUUID(), stack, e);
            throw e;
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        try {
            super.addAdditionalSaveData(tag);
            // The command is saved by ordinal, so reordering RatCommand's constants changes what
            // saved rats load as.
            tag.putInt("Command", this.command.ordinal());
            // Slots 0–2 and slots 3–5 go in separate lists, and each entry keeps its absolute slot
            // number.
            tag.put("Items", this.saveSlots(0, FIRST_UPGRADE_SLOT));
            tag.put("RatUpgradeSlots", this.saveSlots(FIRST_UPGRADE_SLOT, this.inventory.getContainerSize()));
            for (int i = 0; i < this.upgradeVisible.length; i++) {
                tag.putBoolean("UpgradeVisible" + i, this.upgradeVisible[i]);
            }
            tag.putBoolean("GenesRolled", this.genesRolled);
            tag.putBoolean("Male", this.male);
            tag.putDouble("SpeedGene", this.speedGene);
            tag.putDouble("DamageGene", this.damageGene);
            tag.putDouble("ArmorGene", this.armorGene);
            tag.putDouble("RegenGene", this.regenGene);
            tag.putFloat("ModelScaleGene", this.modelScaleGene);
            // An absent position writes no key, which loadPos reads back as empty.
            savePos(tag, "BoundHouse", this.boundHousePos);
            savePos(tag, "PickupPos", this.pickupPos);
            savePos(tag, "DepositPos", this.depositPos);
            savePos(tag, "CreateWorkPos", this.createWorkPos);
            savePos(tag, "WorkAnchor", this.workAnchorPoint);
            tag.putInt("PickupFacing", this.pickupFacing.get3DDataValue());
            tag.putInt("DepositFacing", this.depositFacing.get3DDataValue());
            tag.putInt("CreateWorkFacing", this.createWorkFacing.get3DDataValue());
            tag.putInt("RespawnCountdown", this.respawnCountdown);
            tag.putInt("CheeseEatenToday", this.cheeseEatenToday);
            tag.putInt("CheeseReserve", this.cheeseReserve);
            tag.putLong("CheeseDay", this.cheeseDay);
            RatPersistenceHelper.logSave(this, tag);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось сохранить крысу {}", this.getUUID(), e);
            throw e;
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        try {
            super.readAdditionalSaveData(tag);
            // floorMod keeps any stored number in range. With three commands, -1 loads as HARVEST,
            // 4 as SIT and a missing key as WANDER.
            this.command = RatCommand.values()[Math.floorMod(tag.getInt("Command"), RatCommand.values().length)];
            // Passed to RatPersistenceHelper together with hadUpgrades once loading is done.
            boolean hadItems = tag.contains("Items", Tag.TAG_LIST);
            // The list is always written, so only saved entries mean there were upgrades to load.
            boolean hadUpgrades = !tag.getList("RatUpgradeSlots", Tag.TAG_COMPOUND).isEmpty();
            // Cleared first, so slots missing from the tag end up empty rather than keeping their
            // earlier contents. Each loaded stack still goes through setItem.
            this.inventory.clearContent();
            this.loadSlots(tag.getList("Items", Tag.TAG_COMPOUND));
            this.loadSlots(tag.getList("RatUpgradeSlots", Tag.TAG_COMPOUND));
            for (int i = 0; i < this.upgradeVisible.length; i++) {
                // A missing flag loads as visible, the same as the default.
                this.upgradeVisible[i] = !tag.contains("UpgradeVisible" + i) || tag.getBoolean("UpgradeVisible" + i);
            }
            // A missing gene key loads as 0, not as the 1.0 default, because the tag getters
            // return 0 for absent keys.
            this.genesRolled = tag.getBoolean("GenesRolled");
            this.male = tag.getBoolean("Male");
            this.speedGene = tag.getDouble("SpeedGene");
            this.damageGene = tag.getDouble("DamageGene");
            this.armorGene = tag.getDouble("ArmorGene");
            this.regenGene = tag.getDouble("RegenGene");
            this.modelScaleGene = tag.getFloat("ModelScaleGene");
            this.boundHousePos = loadPos(tag, "BoundHouse");
            this.pickupPos = loadPos(tag, "PickupPos");
            this.depositPos = loadPos(tag, "DepositPos");
            this.createWorkPos = loadPos(tag, "CreateWorkPos");
            this.workAnchorPoint = loadPos(tag, "WorkAnchor");
            // from3DDataValue wraps out-of-range values. A missing key gives 0, which is DOWN
            // rather than the UP default.
            this.pickupFacing = Direction.from3DDataValue(tag.getInt("PickupFacing"));
            this.depositFacing = Direction.from3DDataValue(tag.getInt("DepositFacing"));
            this.createWorkFacing = Direction.from3DDataValue(tag.getInt("CreateWorkFacing"));
            this.respawnCountdown = tag.getInt("RespawnCountdown");
            this.cheeseEatenToday = tag.getInt("CheeseEatenToday");
            this.cheeseReserve = tag.getInt("CheeseReserve");
            this.cheeseDay = tag.getLong("CheeseDay");
            RatPersistenceHelper.logLoadResult(this, hadItems, hadUpgrades);
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Не удалось загрузить крысу {}", this.getUUID(), e);
            throw e;
        }
    }

    private ListTag saveSlots(int from, int to) {
        ListTag list = new ListTag();
        for (int slot = from; slot < to; slot++) {
            ItemStack stack = this.inventory.getItem(slot);
            if (!stack.isEmpty()) {
                CompoundTag entry = RatsItemStackData.save(this.registryAccess(), stack);
                // The slot is stored as a byte, and loadSlots reads it back with & 255 so it never
                // comes out negative.
                entry.putByte("Slot", (byte) slot);
                list.add(entry);
            }
        }
        return list;
    }

    private void loadSlots(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            int slot = entry.getByte("Slot") & 255;
            // Entries whose slot lies outside the six-slot inventory are skipped. A later entry
            // for the same slot overwrites an earlier one.
            if (slot < this.inventory.getContainerSize()) {
                this.inventory.setItem(slot, RatsItemStackData.parse(this.registryAccess(), entry));
            }
        }
    }

    private static void savePos(CompoundTag tag, String key, Optional<GlobalPos> pos) {
        pos.ifPresent(global -> {
            CompoundTag saved = new CompoundTag();
            // The dimension is stored as its resource location string, and the position is packed
            // into one long by BlockPos.asLong.
            saved.putString("Dimension", global.dimension().location().toString());
            saved.putLong("Pos", global.pos().asLong());
            tag.put(key, saved);
        });
    }

    private static Optional<GlobalPos> loadPos(CompoundTag tag, String key) {
        // A missing key, or one of another type, gives an empty result. A malformed dimension
        // string makes ResourceLocation.parse throw, and readAdditionalSaveData then logs and
        // rethrows.
        if (!tag.contains(key, Tag.TAG_COMPOUND)) {
            return Optional.empty();
        }
        CompoundTag saved = tag.getCompound(key);
        ResourceKey<Level> dimension = ResourceKey.create(Level.DIMENSION, ResourceLocation.parse(saved.getString("Dimension")));
        return Optional.of(GlobalPos.of(dimension, BlockPos.of(saved.getLong("Pos"))));
    }
}
