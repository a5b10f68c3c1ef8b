// Stand-in for Minecraft's MinecraftServer: only named where the game passes its server along.
package net.minecraft.server;

public abstract class MinecraftServer {
}
