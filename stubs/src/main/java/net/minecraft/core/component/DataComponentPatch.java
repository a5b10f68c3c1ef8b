// Stand-in for Minecraft's DataComponentPatch: the components a stack holds beyond its item's own.
package net.minecraft.core.component;

import java.util.Map;

public record DataComponentPatch(Map<DataComponentType<?>, Object> entries) {
}
