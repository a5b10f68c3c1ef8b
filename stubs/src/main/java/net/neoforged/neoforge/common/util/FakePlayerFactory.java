// Stand-in for NeoForge's FakePlayerFactory: one shared fake player per level.
package net.neoforged.neoforge.common.util;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    /**
     * The UUID is random on each run; NeoForge's Minecraft fake player has a fixed one.
     */
    private static final GameProfile MINECRAFT = new GameProfile(UUID.randomUUID(), "[Minecraft]");
    private static final Map<ServerLevel, FakePlayer> PLAYERS = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    public static synchronized FakePlayer getMinecraft(ServerLevel level) {
        return PLAYERS.computeIfAbsent(level, key -> new FakePlayer(key, MINECRAFT));
    }
}
