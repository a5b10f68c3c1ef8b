// Stand-in for Minecraft's DifficultyInstance; the stand-in has one, normal, difficulty.
package net.minecraft.world;

public class DifficultyInstance {
}
