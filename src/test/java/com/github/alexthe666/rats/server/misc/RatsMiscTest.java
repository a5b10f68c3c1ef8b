/*
 * Checks several small server helpers against a booted level: the rats' day-schedule phases and
 * how the diurnal setting changes them, the list of removed content, starting a zombie villager's
 * conversion, releasing a beehive's bees into the level, and item stack custom data with its save
 * and parse. The diurnal case sets the static RatConfig.diurnalRats and resets it in a finally
 * block, because that flag is shared state.
 */
package com.github.alexthe666.rats.server.misc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.registry.RatlantisItemRegistry;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import org.junit.jupiter.api.Test;
import standin.Host;

class RatsMiscTest {
    @Test
    void daySchedulePhases() {
        ServerLevel level = Host.boot();
        // A day time past 24000 still gives a phase, here DAY_SLEEP, during which shouldSleep is
        // true.
        level.setDayTime(30_000L);
        assertEquals(RatDaySchedule.Phase.DAY_SLEEP, RatDaySchedule.getPhase(level));
        assertTrue(RatDaySchedule.shouldSleep(level));
        level.setDayTime(3_999L);
        assertEquals(RatDaySchedule.Phase.MORNING_WORK, RatDaySchedule.getPhase(level));
        level.setDayTime(8_000L);
        assertEquals(RatDaySchedule.Phase.EVENING_WORK, RatDaySchedule.getPhase(level));
        level.setDayTime(17_000L);
        assertEquals(RatDaySchedule.Phase.NIGHT_WORK, RatDaySchedule.getPhase(level));
        // With the default setting, rats may work during night work.
        assertTrue(RatDaySchedule.canWork(level));
        RatConfig.diurnalRats = true;
        // The finally block puts the static flag back even if an assertion fails, so later code
        // sees the default.
        try {
            // With diurnal rats, 17000 no longer allows work.
            assertFalse(RatDaySchedule.canWork(level));
            level.setDayTime(5_000L);
            // The default sleep window is no longer sleep in this mode.
            assertEquals(RatDaySchedule.Phase.NIGHT_WORK, RatDaySchedule.getPhase(level));
            assertTrue(RatDaySchedule.canWork(level));
        } finally {
            RatConfig.diurnalRats = false;
        }
        // Ticking the level moves its day time on.
        level.setDayTime(3_999L);
        level.tick();
        assertTrue(RatDaySchedule.shouldSleep(level));
    }

    @Test
    void removedContentIsListedByRegistryId() {
        Host.boot();
        // isRemoved takes both items and blocks. It finds items from both item registries and a
        // listed block, while an unlisted mod item and a vanilla block are not removed.
        assertTrue(RatsRemovedContent.isRemoved(RatsItemRegistry.RAT_ARROW.get()));
        assertTrue(RatsRemovedContent.isRemoved(RatlantisItemRegistry.RAT_UPGRADE_ARCHEOLOGIST.get()));
        assertTrue(RatsRemovedContent.isRemoved(RatsBlockRegistry.UPGRADE_SEPARATOR.get()));
        // A listed block's item shares its id, so it counts as removed too.
        assertTrue(RatsRemovedContent.isRemoved(RatsBlockRegistry.RAT_TRAP.get().asItem()));
        assertFalse(RatsRemovedContent.isRemoved(RatsItemRegistry.RAT_NUGGET_ORE.get()));
        assertFalse(RatsRemovedContent.isRemoved(Blocks.STONE));
    }

    @Test
    void zombieVillagerStartsConverting() {
        ServerLevel level = Host.boot();
        ZombieVillager zombie = EntityType.ZOMBIE_VILLAGER.create(level);
        UUID player = UUID.randomUUID();
        // startConverting returns true once conversion starts with the given player UUID and
        // duration 3600. The zombie then reports that it is converting and names that player as
        // the starter.
        assertTrue(ZombieVillagerConversionHelper.startConverting(zombie, player, 3600));
        assertTrue(zombie.isConverting());
        assertEquals(player, zombie.getConversionStarter());
    }

    @Test
    void beehiveReleasesItsBees() {
        ServerLevel level = Host.boot();
        BlockPos pos = new BlockPos(2, 1, 2);
        // The beehive block is placed, and then a hive block entity is built and set at the same
        // position by hand.
        level.setBlock(pos, Blocks.BEEHIVE.defaultBlockState(), 3);
        BeehiveBlockEntity hive = new BeehiveBlockEntity(pos, Blocks.BEEHIVE.defaultBlockState());
        level.setBlockEntity(hive);
        Bee bee = EntityType.BEE.create(level);
        // The bee is added to the level before it enters the hive.
        level.addFreshEntity(bee);
        hive.addOccupant(bee);

        // An emergency release returns the single bee with its UUID kept. The returned entity is
        // the one the level holds under its id.
        List<Entity> released = BeehiveReleaseHelper.releaseAllOccupants(hive, hive.getBlockState(), BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY);
        assertEquals(1, released.size());
        assertEquals(bee.getUUID(), released.get(0).getUUID());
        assertSame(released.get(0), level.getEntity(released.get(0).getId()));
        assertTrue(hive.isEmpty());
        // A second release on the now-empty hive returns an empty list.
        assertTrue(BeehiveReleaseHelper.releaseAllOccupants(hive, hive.getBlockState(), BeehiveBlockEntity.BeeReleaseStatus.EMERGENCY).isEmpty());
    }

    @Test
    void itemStackCustomDataAndSaving() {
        ServerLevel level = Host.boot();
        ItemStack stack = new ItemStack(Items.IRON_INGOT, 5);
        assertFalse(RatsItemStackData.hasTag(stack));
        CompoundTag tag = RatsItemStackData.getOrCreateTag(stack);
        // An empty tag is stored, but counts as no tag.
        assertFalse(RatsItemStackData.hasTag(stack));
        tag.putString("Ore", "minecraft:iron_ore");
        // Editing the tag that getOrCreateTag returned still does not count as a tag; only setTag
        // makes one.
        assertFalse(RatsItemStackData.hasTag(stack));
        RatsItemStackData.setTag(stack, tag);
        // Edits to the tag from getTag do not reach the stack, so getTag does not hand out the
        // stored tag itself.
        RatsItemStackData.getTag(stack).putString("Ore", "changed");
        assertEquals("minecraft:iron_ore", RatsItemStackData.getTag(stack).getString("Ore"));

        // save writes the item id, and parse reads it back into a stack that matches in item,
        // count and data.
        CompoundTag saved = RatsItemStackData.save(level.registryAccess(), stack);
        assertEquals("minecraft:iron_ingot", saved.getString("id"));
        ItemStack parsed = RatsItemStackData.parse(level.registryAccess(), saved);
        assertTrue(ItemStack.matches(stack, parsed));

        // An empty stack saves to an empty compound. A compound with no id, or with an id no item
        // is registered under, parses to the shared ItemStack.EMPTY.
        assertTrue(RatsItemStackData.save(level.registryAccess(), ItemStack.EMPTY).isEmpty());
        assertSame(ItemStack.EMPTY, RatsItemStackData.parse(level.registryAccess(), new CompoundTag()));
        CompoundTag idless = new CompoundTag();
        idless.putInt("count", 3);
        assertSame(ItemStack.EMPTY, RatsItemStackData.parse(level.registryAccess(), idless));
        CompoundTag unknown = new CompoundTag();
        unknown.putString("id", "rats:no_such_item");
        assertSame(ItemStack.EMPTY, RatsItemStackData.parse(level.registryAccess(), unknown));
    }
}
