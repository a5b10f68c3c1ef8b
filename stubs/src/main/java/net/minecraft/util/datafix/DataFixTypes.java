// Stand-in for Minecraft's DataFixTypes: the stand-in runs no data fixers, so no type is listed.
package net.minecraft.util.datafix;

public enum DataFixTypes {
}
