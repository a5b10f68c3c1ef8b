// Stand-in for Minecraft's ServerPlayerGameMode: a player breaking blocks on the server.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    // The break is told to the game bus first, then the block goes with its drops.
    public boolean destroyBlock(BlockPos pos) {
        NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.level(), pos, player.level().getBlockState(pos), player));
        return player.level().destroyBlock(pos, !player.getAbilities().instabuild);
    }
}
