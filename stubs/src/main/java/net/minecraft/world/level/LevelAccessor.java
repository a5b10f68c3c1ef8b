// Stand-in for Minecraft's LevelAccessor: a level as blocks see it when their neighbours change.
package net.minecraft.world.level;

public interface LevelAccessor extends LevelReader {
}
