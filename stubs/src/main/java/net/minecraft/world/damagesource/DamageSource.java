// Stand-in for Minecraft's DamageSource: what hurt an entity; the stand-in has one plain kind.
package net.minecraft.world.damagesource;

public class DamageSource {
}
