/*
 * Exercises a tamed rat through the server-side paths a player uses: taming by hand-feeding,
 * saving and reloading through entity NBT, and the command, rename and upgrade-visibility packets
 * passed directly to their handlers. The three static helpers at the top spawn a rat, add a player
 * to the level, and tame a rat by right-clicking with two cheese; the network tests in the message
 * package reuse them. Each test first boots its own level through Host.boot() and then builds its
 * players and rats on that level.
 */
package com.github.alexthe666.rats.server.entity.rat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.alexthe666.rats.registry.RatsEntityRegistry;
import com.github.alexthe666.rats.registry.RatsItemRegistry;
import com.github.alexthe666.rats.server.message.RatCommandPacket;
import com.github.alexthe666.rats.server.message.RatUpgradeVisibilityPacket;
import com.github.alexthe666.rats.server.message.SetRatNamePacket;
import com.github.alexthe666.rats.server.misc.RatUtils;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Host;
import standin.PlayerPayloadContext;

public class TamedRatTest {
    /**
     * Spawns through the registered entity type with the spawn-egg reason. The first test shows
     * that a rat spawned this way is not yet tame.
     */
    public static TamedRat spawnRat(ServerLevel level, BlockPos pos) {
        return RatsEntityRegistry.TAMED_RAT.get().spawn(level, pos, MobSpawnType.SPAWN_EGG);
    }

    /**
     * Gives each player a random UUID, so two players with the same name are still different
     * owners. The player is then added to the level as a fresh entity.
     */
    public static ServerPlayer player(ServerLevel level, String name) {
        ServerPlayer player = new ServerPlayer(level, new GameProfile(UUID.randomUUID(), name));
        level.addFreshEntity(player);
        return player;
    }

    /**
     * Tames through the same interaction a player would use: two cheese in the main hand and one
     * interact call. As the first test shows, this uses up one cheese and makes the player the
     * owner.
     */
    public static TamedRat tamedRat(ServerLevel level, ServerPlayer owner, BlockPos pos) {
        TamedRat rat = spawnRat(level, pos);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RatsItemRegistry.CHEESE.get(), 2));
        rat.interact(owner, InteractionHand.MAIN_HAND);
        return rat;
    }

    /**
     * Wheat is offered first to show it does not tame the rat; cheese then does. The rat is then
     * given a command, a held stack, a feet-slot upgrade, a hidden slot, deposit and anchor
     * positions, a facing and a name, so that one save and load checks all of them.
     */
    @Test
    void ratIsTamedWithCheeseAndSavedWhole() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        TamedRat rat = spawnRat(level, new BlockPos(0, 1, 0));
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WHEAT));
        rat.interact(owner, InteractionHand.MAIN_HAND);
        assertFalse(rat.isTame());
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RatsItemRegistry.CHEESE.get(), 2));
        rat.interact(owner, InteractionHand.MAIN_HAND);
        assertTrue(rat.isOwnedBy(owner));
        // Taming takes one cheese from the stack of two.
        assertEquals(1, owner.getMainHandItem().getCount());

        rat.setCommand(RatCommand.HARVEST);
        rat.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT, 5));
        rat.setItemSlot(EquipmentSlot.FEET, new ItemStack(RatsItemRegistry.RAT_UPGRADE_ENCHANTER.get()));
        rat.setSlotVisibility(EquipmentSlot.FEET, false);
        rat.setDepositPos(GlobalPos.of(Level.OVERWORLD, new BlockPos(3, 1, -2)));
        rat.setWorkAnchorPoint(GlobalPos.of(Level.OVERWORLD, new BlockPos(-7, 2, 9)));
        rat.depositFacing = Direction.WEST;
        rat.setRatGivenName("Remy");
        CompoundTag saved = new CompoundTag();
        rat.save(saved);

        // The rat is rebuilt from the saved compound alone and cast back to TamedRat.
        TamedRat loaded = (TamedRat) Entity.create(saved, level).orElseThrow();
        assertTrue(loaded.isOwnedBy(owner));
        assertEquals(RatCommand.HARVEST, loaded.getCommand());
        assertTrue(ItemStack.matches(new ItemStack(Items.IRON_INGOT, 5), loaded.getMainHandItem()));
        // The upgrade put in the FEET equipment slot is read back from inventory slot 5, so that
        // slot holds the feet item.
        assertTrue(loaded.getInventory().getItem(5).is(RatsItemRegistry.RAT_UPGRADE_ENCHANTER.get()));
        assertFalse(loaded.isSlotVisible(EquipmentSlot.FEET));
        // CHEST was never hidden, so it still reads as visible; hiding FEET does not affect other
        // slots.
        assertTrue(loaded.isSlotVisible(EquipmentSlot.CHEST));
        assertEquals(rat.getDepositPos(), loaded.getDepositPos());
        // The work anchor comes back as the search center, which is its block position (-7, 2, 9)
        // without the dimension.
        assertEquals(new BlockPos(-7, 2, 9), loaded.getSearchCenter());
        assertEquals(Direction.WEST, loaded.depositFacing);
        // The test never sets sex, speed gene or model scale, so it compares them with the
        // original rat rather than with fixed values. Whatever the rat held before saving must
        // come back unchanged.
        assertEquals(rat.isMale(), loaded.isMale());
        assertEquals(rat.getRatSpeedGeneForDisplay(), loaded.getRatSpeedGeneForDisplay());
        assertEquals(rat.getRatModelScaleFromGenes(), loaded.getRatModelScaleFromGenes());
        assertEquals("Remy", loaded.getCustomName().getString());
    }

    @Test
    void commandsComeFromTheOwnerAndWrap() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        ServerPlayer stranger = player(level, "stranger");
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The SIT packet is encoded and decoded through the stream codec before it is handled, so
        // the wire form is covered too; later packets go straight to the handler.
        RatCommandPacket.STREAM_CODEC.encode(buf, new RatCommandPacket(rat.getId(), RatCommand.SIT.ordinal()));
        RatCommandPacket.Handler.handle(RatCommandPacket.STREAM_CODEC.decode(buf), new PlayerPayloadContext(owner));
        assertEquals(RatCommand.SIT, rat.getCommand());
        // A sitting rat cannot move.
        assertFalse(rat.canMove());
        // The stranger's HARVEST command is ignored, and the rat keeps SIT.
        RatCommandPacket.Handler.handle(new RatCommandPacket(rat.getId(), RatCommand.HARVEST.ordinal()), new PlayerPayloadContext(stranger));
        assertEquals(RatCommand.SIT, rat.getCommand());

        // wrapCommand wraps an ordinal around the command list: -1 gives the last command and
        // values().length gives the first.
        RatCommand[] commands = RatCommand.values();
        assertEquals(commands[commands.length - 1], RatUtils.wrapCommand(-1));
        assertEquals(commands[0], RatUtils.wrapCommand(commands.length));
    }

    @Test
    void onlyTheOwnerRenamesTheRat() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        ServerPlayer stranger = player(level, "stranger");
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));

        // The owner's rename sets the custom name.
        SetRatNamePacket.Handler.handle(new SetRatNamePacket(rat.getId(), "Remy"), new PlayerPayloadContext(owner));
        assertEquals("Remy", rat.getCustomName().getString());
        // Naming also marks the rat as persistent.
        assertTrue(rat.isPersistenceRequired());
        // The stranger's rename leaves "Remy" in place and sends the stranger exactly one message.
        SetRatNamePacket.Handler.handle(new SetRatNamePacket(rat.getId(), "Thief"), new PlayerPayloadContext(stranger));
        assertEquals("Remy", rat.getCustomName().getString());
        assertEquals(1, stranger.shownMessages().size());
        // A name made only of spaces clears the custom name instead of setting a blank one.
        SetRatNamePacket.Handler.handle(new SetRatNamePacket(rat.getId(), "  "), new PlayerPayloadContext(owner));
        assertNull(rat.getCustomName());
    }

    @Test
    void ownerHidesAndShowsUpgrades() {
        ServerLevel level = Host.boot();
        ServerPlayer owner = player(level, "owner");
        TamedRat rat = tamedRat(level, owner, new BlockPos(0, 1, 0));

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The hide request goes through the codec and back before it is handled.
        RatUpgradeVisibilityPacket.STREAM_CODEC.encode(buf, new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.LEGS, false));
        RatUpgradeVisibilityPacket.Handler.handle(RatUpgradeVisibilityPacket.STREAM_CODEC.decode(buf), new PlayerPayloadContext(owner));
        assertFalse(rat.isSlotVisible(EquipmentSlot.LEGS));
        // A new stranger is created inline just for this request, which must not show the slot
        // again.
        RatUpgradeVisibilityPacket.Handler.handle(new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.LEGS, true), new PlayerPayloadContext(player(level, "stranger")));
        assertFalse(rat.isSlotVisible(EquipmentSlot.LEGS));
        // Only the owner's own request makes LEGS visible again.
        RatUpgradeVisibilityPacket.Handler.handle(new RatUpgradeVisibilityPacket(rat.getId(), EquipmentSlot.LEGS, true), new PlayerPayloadContext(owner));
        assertTrue(rat.isSlotVisible(EquipmentSlot.LEGS));
    }
}
