/*
 * Drives the mod's packet channel end to end: Host.boot() registers the payloads,
 * RatsNetworkHandler.CHANNEL sends them, and Network.DELIVERED records each delivery with its
 * payload and receiver. Server-bound sends act for whichever player is set in
 * Minecraft.getInstance().player, so the tests switch that field to choose the sender.
 * Client-bound sends name either a receiving player or a target built by RatsNetworkHandler. The
 * tests check the registration table, the rule that only the owner's requests take effect in both
 * directions, and which players each kind of target reaches.
 */
package com.github.alexthe666.rats.server.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.client.RatsClient;
import com.github.alexthe666.rats.client.gui.RatScreen;
import com.github.alexthe666.rats.registry.RatsBlockRegistry;
import com.github.alexthe666.rats.registry.RatsCapabilityRegistry;
import com.github.alexthe666.rats.server.block.entity.AutoCurdlerBlockEntity;
import com.github.alexthe666.rats.server.block.entity.RatCraftingTableBlockEntity;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;
import com.github.alexthe666.rats.server.entity.rat.TamedRatTest;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.Network;

class RatsNetworkTest {
    /**
     * Wraps the shared player helper and then moves the player, for tests where position decides
     * who a packet reaches.
     */
    private static ServerPlayer player(ServerLevel level, String name, BlockPos pos) {
        ServerPlayer player = TamedRatTest.player(level, name);
        player.setPos(pos.getX(), pos.getY(), pos.getZ());
        return player;
    }

    private static TamedRat tamedRat(ServerLevel level, ServerPlayer owner) {
        return TamedRatTest.tamedRat(level, owner, new BlockPos(0, 1, 0));
    }

    /**
     * Filters the recorded deliveries by payload class and keeps their receivers in delivery
     * order. Anything sent earlier in the same test is counted unless the test clears DELIVERED
     * first.
     */
    private static List<Player> receivers(Class<? extends CustomPacketPayload> type) {
        return Network.DELIVERED.stream().filter(delivery -> type.isInstance(delivery.payload())).map(Network.Delivery::receiver).toList();
    }

    @Test
    void bootRegistersTwentyOnePayloadsUnderVersionOne() {
        Host.boot();
        assertEquals(21, Network.registrations().size());
        assertTrue(Network.registrations().values().stream().allMatch(registration -> registration.version().equals("1")));
        assertEquals(9, Network.registrations().values().stream().filter(Network.Registration::toClient).count());
        assertTrue(Network.registrations().get(OpenRatScreenPacket.TYPE.id()).toClient());
        assertFalse(Network.registrations().get(SyncRatStaffPacket.TYPE.id()).toClient());
    }

    @Test
    void serverBoundPacketsActForTheOwnerOnly() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner", BlockPos.ZERO);
        ServerPlayer stranger = player(level, "stranger", BlockPos.ZERO);
        TamedRat rat = tamedRat(level, owner);
        TamedRat vehicle = TamedRatTest.spawnRat(level, new BlockPos(2, 1, 0));
        BlockPos table = new BlockPos(3, 1, 3);
        level.setBlock(table, RatsBlockRegistry.RAT_CRAFTING_TABLE.get().defaultBlockState(), 3);
        RatCraftingTableBlockEntity crafting = (RatCraftingTableBlockEntity) level.getBlockEntity(table);
        // Slot 1 of the table gets wheat so that clearing the recipe has something to empty.
        crafting.getItemHandler(null).insertItem(1, new ItemStack(Items.WHEAT), false);

        // A stranger's requests, and one for an id that is no rat, change nothing.
        Minecraft.getInstance().player = stranger;
        // The rat is made to ride another rat, so the dismount request has a visible effect.
        rat.startRiding(vehicle, true);
        RatsNetworkHandler.CHANNEL.sendToServer(new DismountRatPacket(rat.getId()));
        RatsNetworkHandler.CHANNEL.sendToServer(new SetDancingRatPacket(rat.getId(), true));
        RatsNetworkHandler.CHANNEL.sendToServer(new SyncRatTagPacket(rat.getId(), "thief"));
        assertSame(vehicle, rat.getVehicle());
        assertFalse(rat.isDancing());
        assertEquals("", rat.getRatTag());
        Minecraft.getInstance().player = owner;
        RatsNetworkHandler.CHANNEL.sendToServer(new SetDancingRatPacket(stranger.getId(), true));
        // Both dancing requests so far were delivered: the stranger's, and this one at a player's
        // id. They fail when handled, not when sent.
        assertEquals(2, receivers(SetDancingRatPacket.class).size());

        RatsNetworkHandler.CHANNEL.sendToServer(new DismountRatPacket(rat.getId()));
        RatsNetworkHandler.CHANNEL.sendToServer(new SetDancingRatPacket(rat.getId(), true));
        RatsNetworkHandler.CHANNEL.sendToServer(new SyncArmSwingPacket(rat.getId()));
        RatsNetworkHandler.CHANNEL.sendToServer(new SyncRatTagPacket(rat.getId(), "scout"));
        RatsNetworkHandler.CHANNEL.sendToServer(new UpdateMobFilterPacket(rat.getId(), EntityType.COW));
        assertNull(rat.getVehicle());
        assertTrue(rat.isDancing());
        // SyncArmSwingPacket makes the rat swing its main hand.
        assertSame(InteractionHand.MAIN_HAND, rat.swingingArm);
        assertEquals("scout", rat.getRatTag());
        assertSame(EntityType.COW, rat.getMobFilter());

        // The staff sets the selected rat's positions, with the facing where the rat keeps one.
        RatsCapabilityRegistry.getSelectedRatCapability(owner).setSelectedRat(rat);
        RatsNetworkHandler.CHANNEL.sendToServer(new SyncRatStaffPacket(new BlockPos(4, 1, 4), Direction.EAST, SyncRatStaffPacket.PICKUP));
        RatsNetworkHandler.CHANNEL.sendToServer(new SyncRatStaffPacket(new BlockPos(5, 1, 5), Direction.WEST, SyncRatStaffPacket.ANCHOR));
        RatsNetworkHandler.CHANNEL.sendToServer(new SyncRatStaffPacket(new BlockPos(6, 1, 6), Direction.WEST, 9));
        // PICKUP stores the position with the level's dimension and keeps the sent facing EAST.
        // For ANCHOR only the position is checked.
        assertEquals(GlobalPos.of(level.dimension(), new BlockPos(4, 1, 4)), rat.getPickupPos().orElseThrow());
        assertSame(Direction.EAST, rat.pickupFacing);
        assertEquals(new BlockPos(5, 1, 5), rat.getWorkAnchorPoint().orElseThrow().pos());
        // After the third packet, sent with mode 9, the rat still has no bound house.
        assertTrue(rat.getBoundHousePos().isEmpty());

        // Two forward cycles and one backward cycle leave the recipe index at 1.
        RatsNetworkHandler.CHANNEL.sendToServer(new CycleRatRecipePacket(table, true));
        RatsNetworkHandler.CHANNEL.sendToServer(new CycleRatRecipePacket(table, true));
        RatsNetworkHandler.CHANNEL.sendToServer(new CycleRatRecipePacket(table, false));
        assertEquals(1, crafting.getRecipeIndex());
        // Clearing resets the index to 0 and empties slot 1, where the wheat was.
        RatsNetworkHandler.CHANNEL.sendToServer(new ClearRatRecipePacket(table));
        assertEquals(0, crafting.getRecipeIndex());
        assertTrue(crafting.getItemHandler(null).getStackInSlot(1).isEmpty());
        // A backward cycle from index 0 leaves the index at 0 here.
        RatsNetworkHandler.CHANNEL.sendToServer(new CycleRatRecipePacket(table, false));
        assertEquals(0, crafting.getRecipeIndex());
        // A packet goes only the way it was registered.
        assertThrows(UnsupportedOperationException.class, () -> RatsNetworkHandler.CHANNEL.sendToServer(new SyncPlaguePacket(rat.getId(), true)));
    }

    @Test
    void clientBoundPacketsUpdateTheClient() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner", BlockPos.ZERO);
        ServerPlayer stranger = player(level, "stranger", BlockPos.ZERO);
        TamedRat rat = tamedRat(level, owner);
        BlockPos curdlerPos = new BlockPos(2, 1, 2);
        level.setBlock(curdlerPos, RatsBlockRegistry.AUTO_CURDLER.get().defaultBlockState(), 3);
        Minecraft.getInstance().player = owner;
        // Clears any open screen, so the later null check sees only what these packets do.
        Minecraft.getInstance().setScreen(null);

        RatsNetworkHandler.CHANNEL.send(owner, new ChangeRatlantisStatusPacket(true));
        RatsNetworkHandler.CHANNEL.send(owner, new SyncPlaguePacket(rat.getId(), true));
        RatsNetworkHandler.CHANNEL.send(owner, new SyncThrownBlockPacket(rat.getId(), Blocks.STONE));
        RatsNetworkHandler.CHANNEL.send(owner, new UpdateRatFluidPacket(rat.getId(), new FluidStack(Fluids.WATER, 250)));
        RatsNetworkHandler.CHANNEL.send(owner, new UpdateCurdlerFluidPacket(curdlerPos, new FluidStack(Fluids.WATER, 1000)));
        assertTrue(RatsClient.isRatlantisEnabled());
        assertTrue(rat.isPlagued());
        assertSame(Blocks.STONE, rat.getThrownBlock());
        assertEquals(250, rat.getHeldFluid().getAmount());
        // The curdler's fluid is read from the block entity that setBlock created at curdlerPos.
        assertEquals(1000, ((AutoCurdlerBlockEntity) level.getBlockEntity(curdlerPos)).getFluidHandler().getFluid().getAmount());
        // An empty fluid stack clears the rat's held fluid.
        RatsNetworkHandler.CHANNEL.send(owner, new UpdateRatFluidPacket(rat.getId(), FluidStack.EMPTY));
        assertTrue(rat.getHeldFluid().isEmpty());

        // Selecting and opening act only for the rat's owner.
        RatsNetworkHandler.CHANNEL.send(stranger, new UpdateSelectedRatPacket(rat.getId()));
        RatsNetworkHandler.CHANNEL.send(stranger, new ManageRatStaffPacket(rat.getId()));
        assertNull(RatsCapabilityRegistry.getSelectedRatCapability(stranger).getSelectedRat());
        RatsNetworkHandler.CHANNEL.send(owner, new UpdateSelectedRatPacket(rat.getId()));
        assertSame(rat, RatsCapabilityRegistry.getSelectedRatCapability(owner).getSelectedRat());
        // The selection is reset so the effect of ManageRatStaffPacket can be told apart from the
        // earlier UpdateSelectedRatPacket.
        RatsCapabilityRegistry.getSelectedRatCapability(owner).setSelectedRat(null);
        RatsNetworkHandler.CHANNEL.send(owner, new ManageRatStaffPacket(rat.getId()));
        assertSame(rat, RatsCapabilityRegistry.getSelectedRatCapability(owner).getSelectedRat());
        // A player's id is not a rat, so no screen opens.
        RatsNetworkHandler.CHANNEL.send(owner, new OpenRatScreenPacket(owner.getId(), 7));
        assertNull(Minecraft.getInstance().screen);
        RatsNetworkHandler.CHANNEL.send(owner, new OpenRatScreenPacket(rat.getId(), 7));
        // The opened screen's menu carries the rat's id and the container id 7 from the packet.
        RatScreen screen = assertInstanceOf(RatScreen.class, Minecraft.getInstance().screen);
        assertEquals(rat.getId(), screen.getMenu().getRatEntityId());
        assertEquals(7, screen.getMenu().containerId);
    }

    @Test
    void channelReachesEachKindOfTarget() {
        ServerLevel level = Host.boot();
        ServerPlayer near = player(level, "near", new BlockPos(3, 1, 3));
        ServerPlayer far = player(level, "far", new BlockPos(400, 1, 400));
        TamedRat rat = tamedRat(level, near);
        RatsNetworkHandler.CHANNEL.send(RatsNetworkHandler.allTarget(), new ChangeRatlantisStatusPacket(false));
        // The all-players target delivers in the order the players were added: near, then far.
        assertEquals(List.of(near, far), receivers(ChangeRatlantisStatusPacket.class));
        Network.DELIVERED.clear();
        RatsNetworkHandler.CHANNEL.send(RatsNetworkHandler.playerTarget(() -> far), new ChangeRatlantisStatusPacket(false));
        assertEquals(List.of(far), receivers(ChangeRatlantisStatusPacket.class));
        Network.DELIVERED.clear();
        RatsNetworkHandler.CHANNEL.send(RatsNetworkHandler.trackingEntityTarget(() -> rat), new ChangeRatlantisStatusPacket(false));
        // Only the near player tracks the rat; the far player is 400 blocks away on each axis.
        assertEquals(List.of(near), receivers(ChangeRatlantisStatusPacket.class));
        Network.DELIVERED.clear();
        RatsNetworkHandler.CHANNEL.send(RatsNetworkHandler.trackingEntityAndSelfTarget(() -> far), new ChangeRatlantisStatusPacket(false));
        RatsNetworkHandler.CHANNEL.sendToTrackingEntityAndSelf(near, new ChangeRatlantisStatusPacket(false));
        // Each tracking-and-self send reaches only its own player, because the two are too far
        // apart to track each other. The list is therefore far, then near.
        assertEquals(List.of(far, near), receivers(ChangeRatlantisStatusPacket.class));
        Network.DELIVERED.clear();
        // Chunk (25, 25) covers block x and z from 400 to 415 (25 × 16 = 400), so only the far
        // player tracks it.
        RatsNetworkHandler.CHANNEL.send(RatsNetworkHandler.trackingChunkTarget(() -> level.getChunk(25, 25)), new ChangeRatlantisStatusPacket(false));
        assertEquals(List.of(far), receivers(ChangeRatlantisStatusPacket.class));

        // A null target throws NullPointerException, and a target of an unknown kind, such as a
        // string, throws IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> RatsNetworkHandler.CHANNEL.send(null, new ChangeRatlantisStatusPacket(false)));
        assertThrows(IllegalArgumentException.class, () -> RatsNetworkHandler.CHANNEL.send("everyone", new ChangeRatlantisStatusPacket(false)));
    }
}
