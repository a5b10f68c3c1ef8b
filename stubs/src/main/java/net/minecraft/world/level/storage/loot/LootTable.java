// Stand-in for Minecraft's LootTable: only its key is used, to mark unopened loot containers.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
