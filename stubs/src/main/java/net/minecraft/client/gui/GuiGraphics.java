// Stand-in for Minecraft's GuiGraphics: what a screen draws is kept as a list, and the models it draws as recorded buffers.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import standin.RecordingBuffers;

public class GuiGraphics {
    public final List<Drawn> drawn = new ArrayList<>();
    private final PoseStack pose = new PoseStack();
    private final RecordingBuffers bufferSource = new RecordingBuffers();

    public PoseStack pose() {
        return pose;
    }

    public RecordingBuffers bufferSource() {
        return bufferSource;
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        drawn.add(new Drawn("blit", texture + " " + u + "," + v + " " + width + "x" + height, x, y));
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(new Drawn("fill", Integer.toHexString(color) + " " + (maxX - minX) + "x" + (maxY - minY), minX, minY));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(new Drawn("text", text, x, y));
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public void renderTooltip(Font font, List<FormattedCharSequence> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) {
            // Lines sit at the given point, one line height apart. A real tooltip is offset from
            // the cursor, framed, and leaves a gap after its first line.
            drawn.add(new Drawn("tooltip", lines.get(i).text(), x, y + i * font.lineHeight));
        }
    }

    public List<String> texts(String kind) {
        return drawn.stream().filter(entry -> entry.kind().equals(kind)).map(Drawn::text).toList();
    }

    public record Drawn(String kind, String text, int x, int y) {
    }
}
