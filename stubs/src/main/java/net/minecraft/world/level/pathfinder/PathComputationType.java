// Stand-in for Minecraft's PathComputationType: the kind of mob a block is asked about.
package net.minecraft.world.level.pathfinder;

public enum PathComputationType {
    LAND
}
