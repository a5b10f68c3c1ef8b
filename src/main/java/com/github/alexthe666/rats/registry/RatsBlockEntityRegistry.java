/*
 * Deferred register of every block entity type, attached to the mod bus in RatsMod. Each entry
 * pairs a block entity constructor with the one block it belongs to, looked up through
 * RatsBlockRegistry inside the supplier. Each type lists exactly one valid block, so a block
 * entity of that type is accepted only on that block.
 */
package com.github.alexthe666.rats.registry;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.block.entity.AutoCurdlerBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCageWheelBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCheeseFeederBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCraftingTableBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatHoleBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatHouseBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatQuarryBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatTubeBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatlantisTokenBlockEntity;
import com.github.alexthe666.rats.server.block.entity.UpgradeCombinerBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RatsBlockEntityRegistry {
    /**
     * Entries are created only when the mod bus fires registration, not when this class loads.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, RatsMod.MODID);

    /**
     * The supplier runs during registration and calls get() on the block holder, which works
     * because blocks register before block entity types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatCheeseFeederBlockEntity>> RAT_CHEESE_FEEDER = BLOCK_ENTITIES.register("rat_cheese_feeder",
            () -> BlockEntityType.Builder.of(RatCheeseFeederBlockEntity::new, RatsBlockRegistry.RAT_CHEESE_FEEDER.get()).build(null));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatHouseBlockEntity>> RAT_HOUSE = BLOCK_ENTITIES.register("rat_house",
            () -> BlockEntityType.Builder.of(RatHouseBlockEntity::new, RatsBlockRegistry.RAT_HOUSE.get()).build(null));

    /**
     * The tube type is bound only to RAT_TUBE_COLOR, so only that block counts as a valid holder
     * for tube block entities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatTubeBlockEntity>> RAT_TUBE = BLOCK_ENTITIES.register("rat_tube",
            () -> BlockEntityType.Builder.of(RatTubeBlockEntity::new, RatsBlockRegistry.RAT_TUBE_COLOR.get()).build(null));
    /**
     * Bound to the single RAT_HOLE block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatHoleBlockEntity>> RAT_HOLE = BLOCK_ENTITIES.register("rat_hole",
            () -> BlockEntityType.Builder.of(RatHoleBlockEntity::new, RatsBlockRegistry.RAT_HOLE.get()).build(null));

    /**
     * Bound to RAT_QUARRY; the quarry's place and break hooks are added in RatsMod.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatQuarryBlockEntity>> RAT_QUARRY = BLOCK_ENTITIES.register("rat_quarry",
            () -> BlockEntityType.Builder.of(RatQuarryBlockEntity::new, RatsBlockRegistry.RAT_QUARRY.get()).build(null));

    /**
     * build(null) passes no data-fixer type, so saved data for these is not run through data
     * fixing.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AutoCurdlerBlockEntity>> AUTO_CURDLER = BLOCK_ENTITIES.register("auto_curdler",
            () -> BlockEntityType.Builder.of(AutoCurdlerBlockEntity::new, RatsBlockRegistry.AUTO_CURDLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<UpgradeCombinerBlockEntity>> UPGRADE_COMBINER = BLOCK_ENTITIES.register("upgrade_combiner",
            () -> BlockEntityType.Builder.of(UpgradeCombinerBlockEntity::new, RatsBlockRegistry.UPGRADE_COMBINER.get()).build(null));
    /**
     * Bound only to RAT_CRAFTING_TABLE, the block whose recipe transfers the JEI plugin handles.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatCraftingTableBlockEntity>> RAT_CRAFTING_TABLE = BLOCK_ENTITIES.register("rat_crafting_table",
            () -> BlockEntityType.Builder.of(RatCraftingTableBlockEntity::new, RatsBlockRegistry.RAT_CRAFTING_TABLE.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatCageWheelBlockEntity>> RAT_CAGE_WHEEL = BLOCK_ENTITIES.register("rat_cage_wheel",
            () -> BlockEntityType.Builder.of(RatCageWheelBlockEntity::new, RatsBlockRegistry.RAT_CAGE_WHEEL.get()).build(null));

    /**
     * The token's block entity, drawn on the client by RatlantisTokenRenderer as registered in
     * RatsClient.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RatlantisTokenBlockEntity>> RATLANTIS_TOKEN = BLOCK_ENTITIES.register("ratlantis_token",
            () -> BlockEntityType.Builder.of(RatlantisTokenBlockEntity::new, RatsBlockRegistry.RATLANTIS_TOKEN.get()).build(null));

    /**
     * Holds only static entries and is never instantiated.
     */
    private RatsBlockEntityRegistry() {
    }
}
