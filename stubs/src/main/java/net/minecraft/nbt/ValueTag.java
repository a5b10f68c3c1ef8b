// Stand-in for Minecraft's numeric, string and array NBT tags: one immutable value with its type id.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

final class ValueTag implements Tag {
    final byte id;
    final Object value;

    ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public Tag copy() {
        return switch (value) {
            case long[] longs -> new ValueTag(id, longs.clone());
            case int[] ints -> new ValueTag(id, ints.clone());
            default -> this;
        };
    }

    boolean isNumeric() {
        return id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    @Override
    public String getAsString() {
        // Numbers print bare here; the game's byte, short, long, float and double tags add an SNBT
        // suffix, as in 5b.
        return switch (value) {
            case long[] longs -> Arrays.toString(longs);
            case int[] ints -> Arrays.toString(ints);
            default -> String.valueOf(value);
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueTag other && id == other.id && Objects.deepEquals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, value instanceof long[] l ? Arrays.hashCode(l) : value instanceof int[] i ? Arrays.hashCode(i) : value);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
