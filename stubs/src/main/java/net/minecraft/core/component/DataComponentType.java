// Stand-in for Minecraft's DataComponentType: a typed slot on an item stack, saved through NBT when persistent.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.nbt.Tag;

import org.jetbrains.annotations.Nullable;

public final class DataComponentType<T> {
    @Nullable
    private final Function<T, Tag> writer;
    @Nullable
    private final Function<Tag, T> reader;

    public DataComponentType(@Nullable Function<T, Tag> writer, @Nullable Function<Tag, T> reader) {
        this.writer = writer;
        this.reader = reader;
    }

    public boolean isTransient() {
        return writer == null;
    }

    public Tag write(T value) {
        return writer.apply(value);
    }

    public T read(Tag tag) {
        return reader.apply(tag);
    }
}
