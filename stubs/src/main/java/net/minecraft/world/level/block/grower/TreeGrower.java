// Stand-in for Minecraft's TreeGrower: names the tree a sapling grows into.
package net.minecraft.world.level.block.grower;

public final class TreeGrower {
    public static final TreeGrower JUNGLE = new TreeGrower("jungle");

    private final String name;

    public TreeGrower(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
