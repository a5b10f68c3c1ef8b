// Stand-in for Minecraft's PathType: what a cell is to a walking mob, with its default cost (negative: impassable).
package net.minecraft.world.level.pathfinder;

public enum PathType {
    BLOCKED(-1.0F),
    OPEN(0.0F),
    WALKABLE(0.0F),
    WALKABLE_DOOR(0.0F),
    RAIL(0.0F),
    UNPASSABLE_RAIL(-1.0F),
    DOOR_WOOD_CLOSED(-1.0F),
    DOOR_OPEN(0.0F);

    private final float malus;

    PathType(float malus) {
        this.malus = malus;
    }

    public float getMalus() {
        return malus;
    }
}
