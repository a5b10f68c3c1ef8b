/*
 * Exercises the rat house block end to end. An owner binds the rat riding on their shoulder; bound
 * rats are stored in the house and later let out at its entry. A dead bound rat respawns after a
 * countdown that survives a save and reload. A sleeping rat can be taken out or unbound, and it is
 * released when the block breaks. The tests also check the Jade tooltip lines. Interaction goes
 * through the block's useWithoutItem and the block entity, and each action's result is checked
 * through the last message shown to the player.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static com.github.alexthe666.rats.server.entity.rat.RatWorkTest.tickUntil;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.player;
import static com.github.alexthe666.rats.server.entity.rat.TamedRatTest.tamedRat;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.server.block.entity.RatHouseBlockEntity;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Jade;

class RatHouseTest {
    private static final BlockPos HOUSE = new BlockPos(6, 1, 2);
    // The house faces north by default, so rats come and go one block north of it.
    private static final Vec3 ENTRY = new Vec3(6.5, 1.5, 1.5);

    /**
     * Places a house with update flags 3 and returns its block entity. The cast relies on setBlock
     * having just created it.
     */
    private static RatHouseBlockEntity house(ServerLevel level, BlockPos pos) {
        level.setBlock(pos, RatsBlockRegistry.RAT_HOUSE.get().defaultBlockState(), 3);
        return (RatHouseBlockEntity) level.getBlockEntity(pos);
    }

    /**
     * Simulates an empty-handed use of the block, hitting its centre from the top face.
     */
    private static void use(ServerLevel level, BlockPos pos, ServerPlayer player) {
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /**
     * Returns the newest message shown to the player as text. It fails if no message has been
     * shown yet.
     */
    private static String lastMessage(ServerPlayer player) {
        List<?> messages = player.shownMessages();
        return messages.get(messages.size() - 1).toString();
    }

    // A rat of the owner's, carried to the house on the shoulder and bound there.
    private static TamedRat boundRat(ServerLevel level, ServerPlayer owner, BlockPos pos, String name) {
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));
        // Emptying the owner's hand makes the click at the house an empty-handed use.
        owner.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        rat.setRatGivenName(name);
        rat.setCommand(RatCommand.HARVEST);
        // Forced riding puts the rat on the owner, which is what the house click binds.
        // Dismounting afterwards lets the rat walk on its own.
        rat.startRiding(owner, true);
        use(level, pos, owner);
        rat.stopRiding();
        return rat;
    }

    /**
     * Finds tamed rats within one block of the point. The tests use it to pick up rats that appear
     * at ENTRY.
     */
    private static List<TamedRat> ratsNear(ServerLevel level, Vec3 pos) {
        return level.getEntitiesOfClass(TamedRat.class, new AABB(pos, pos).inflate(1.0));
    }

    @Test
    void ownerBindsTheRatOnTheShoulderAndASecondIsRefused() {
        ServerLevel level = Host.boot();
        house(level, HOUSE);
        ServerPlayer owner = player(level, "owner");
        TamedRat rat = boundRat(level, owner, HOUSE, "Remy");
        assertEquals(Optional.of(GlobalPos.of(Level.OVERWORLD, HOUSE)), rat.getBoundHousePos());
        assertEquals("Remy now lives in this house", lastMessage(owner));
        // A second rat bound to the same house is refused and keeps no binding.
        TamedRat second = boundRat(level, owner, HOUSE, "Emile");
        assertTrue(second.getBoundHousePos().isEmpty());
        assertEquals("Another rat already lives in this house", lastMessage(owner));
    }

    @Test
    void boundRatsSleepInTheirHouseAndWakeAtTheEntry() {
        ServerLevel level = Host.boot();
        RatHouseBlockEntity house = house(level, HOUSE);
        ServerPlayer owner = player(level, "owner");
        TamedRat rat = boundRat(level, owner, HOUSE, "Remy");
        // A second house is placed, has a rat bound to it, and is then removed, leaving that rat
        // bound to a house that no longer exists.
        BlockPos goneHouse = new BlockPos(-6, 1, 2);
        house(level, goneHouse);
        TamedRat homeless = boundRat(level, owner, goneHouse, "Emile");
        level.removeBlock(goneHouse, false);
        TamedRat traveller = tamedRat(level, owner, new BlockPos(0, 1, -4));
        GlobalPos netherHouse = GlobalPos.of(ResourceKey.create(Level.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether")), goneHouse);
        // The traveller is bound to a house position in another dimension, which this level cannot
        // check.
        traveller.setBoundHousePos(netherHouse);

        // At day time 4000 the bound rat enters its house and leaves the world, and the rat whose
        // house is gone loses its binding. The traveller keeps its binding and stays out.
        level.setDayTime(4_000L);
        assertTrue(tickUntil(level, 300, l -> house.hasStoredRat() && homeless.getBoundHousePos().isEmpty()));
        assertTrue(rat.isRemoved());
        assertEquals("Remy", house.getStoredRatName());
        assertEquals(Optional.of(netherHouse), traveller.getBoundHousePos());
        assertFalse(traveller.isRemoved());

        // At 8000 a single tick empties the house. The rat that appears at the entry keeps its
        // command, name, owner and binding.
        level.setDayTime(8_000L);
        level.tick();
        assertFalse(house.hasStoredRat());
        TamedRat woken = ratsNear(level, ENTRY).get(0);
        assertEquals(RatCommand.HARVEST, woken.getCommand());
        assertEquals("Remy", woken.getCustomName().getString());
        assertTrue(woken.isOwnedBy(owner));
        assertEquals(Optional.of(GlobalPos.of(Level.OVERWORLD, HOUSE)), woken.getBoundHousePos());
    }

    @Test
    void deadRatComesBackAtItsHouseAfterTheCountdownEvenAcrossASave() {
        ServerLevel level = Host.boot();
        RatHouseBlockEntity house = house(level, HOUSE);
        ServerPlayer owner = player(level, "owner");
        TamedRat rat = boundRat(level, owner, HOUSE, "Remy");
        // Killing the bound rat starts a pending respawn. After 100 ticks the remaining count is
        // read so it can be compared across the reload.
        rat.setHealth(2.0F);
        rat.kill();
        assertTrue(house.hasPendingRespawn());
        tickUntil(level, 100, l -> false);
        int left = house.getPendingRespawnTicks();

        // The house is saved with full metadata and loaded into the block entity of a freshly
        // booted level, which must resume with the same remaining ticks.
        ServerLevel reloaded = Host.boot();
        reloaded.setBlock(HOUSE, level.getBlockState(HOUSE), 3);
        RatHouseBlockEntity loaded = (RatHouseBlockEntity) reloaded.getBlockEntity(HOUSE);
        loaded.loadWithComponents(house.saveWithFullMetadata(level.registryAccess()), reloaded.registryAccess());
        assertEquals(left, loaded.getPendingRespawnTicks());
        // Running exactly the remaining ticks still leaves no rat. One more tick spawns it at full
        // health and still owned; for example, with 500 left, tick 501 brings it back.
        tickUntil(reloaded, left, l -> false);
        assertTrue(ratsNear(reloaded, ENTRY).isEmpty());
        reloaded.tick();
        TamedRat back = ratsNear(reloaded, ENTRY).get(0);
        assertEquals(back.getMaxHealth(), back.getHealth());
        assertTrue(back.isOwnedBy(owner));
    }

    @Test
    void sleepingRatIsTakenOutUnboundOrReleasedWhenTheHouseBreaks() {
        ServerLevel level = Host.boot();
        RatHouseBlockEntity house = house(level, HOUSE);
        ServerPlayer owner = player(level, "owner");
        // Moving the owner off the origin keeps them clear of where the rat returns to sleep.
        owner.setPos(2, 1, 0);
        boundRat(level, owner, HOUSE, "Remy");
        level.setDayTime(4_000L);
        assertTrue(tickUntil(level, 300, l -> house.hasStoredRat()));

        // Three cows riding the owner fill every shoulder place, so taking the rat out is refused
        // and it stays stored.
        List<Cow> cows = List.of(EntityType.COW.spawn(level, HOUSE, MobSpawnType.SPAWN_EGG), EntityType.COW.spawn(level, HOUSE, MobSpawnType.SPAWN_EGG), EntityType.COW.spawn(level, HOUSE, MobSpawnType.SPAWN_EGG));
        cows.forEach(cow -> cow.startRiding(owner, true));
        use(level, HOUSE, owner);
        assertEquals("There is no room left on your shoulders", lastMessage(owner));
        assertTrue(house.hasStoredRat());
        cows.forEach(Cow::stopRiding);
        // With the cows off, the same click puts the rat on the owner's shoulder.
        use(level, HOUSE, owner);
        TamedRat carried = assertInstanceOf(TamedRat.class, owner.getPassengers().get(0));
        assertEquals("Remy climbs onto your shoulder", lastMessage(owner));
        ServerPlayer other = player(level, "other");
        // The house is now empty, so another player's click reports that no rat is sleeping there.
        use(level, HOUSE, other);
        assertEquals("No rat is sleeping in this house", lastMessage(other));

        // Using the house while sneaking unbinds the rat the owner is carrying.
        owner.setShiftKeyDown(true);
        use(level, HOUSE, owner);
        assertTrue(carried.getBoundHousePos().isEmpty());
        assertEquals("Remy no longer lives in this house", lastMessage(owner));

        owner.setShiftKeyDown(false);
        // A normal click binds the carried rat again. Once dismounted, it goes back in to sleep,
        // and removing the block lets it out at the entry, unbound but still owned.
        use(level, HOUSE, owner);
        carried.stopRiding();
        assertTrue(tickUntil(level, 300, l -> house.hasStoredRat()));
        level.removeBlock(HOUSE, false);
        TamedRat released = ratsNear(level, ENTRY).get(0);
        assertTrue(released.getBoundHousePos().isEmpty());
        assertTrue(released.isOwnedBy(owner));
    }

    @Test
    void jadeShowsWhatTheHouseHolds() {
        ServerLevel level = Host.boot();
        RatHouseBlockEntity house = house(level, HOUSE);
        // An empty house shows the single line Empty.
        assertEquals(List.of("Empty"), Jade.lookAt(level, HOUSE, true));
        TamedRat rat = boundRat(level, player(level, "owner"), HOUSE, "Remy");
        level.setDayTime(4_000L);
        assertTrue(tickUntil(level, 300, l -> house.hasStoredRat()));
        assertEquals(List.of("Sleeping: Remy"), Jade.lookAt(level, HOUSE, true));

        // Before the server's data arrives the client's own copy of the house is read.
        ClientLevel client = new ClientLevel();
        // The client copy receives the house's update packet through onDataPacket before it is
        // read.
        client.setBlock(HOUSE, level.getBlockState(HOUSE), 3);
        client.getBlockEntity(HOUSE).onDataPacket(new Connection(), house.getUpdatePacket(), client.registryAccess());
        assertEquals(List.of("Sleeping: Remy"), Jade.lookAt(client, HOUSE, false));

        ServerLevel other = Host.boot();
        RatHouseBlockEntity waiting = house(other, HOUSE);
        // A 21-tick countdown is 1.05 seconds but shows as 2 s, so the remaining time is rounded
        // up to whole seconds.
        waiting.beginRespawn(rat, 21);
        assertEquals(List.of("Back in 2 s"), Jade.lookAt(other, HOUSE, true));
    }
}
