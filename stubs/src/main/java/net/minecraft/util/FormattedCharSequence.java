// Stand-in for Minecraft's FormattedCharSequence: a line of text ready to be drawn, kept plain.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
