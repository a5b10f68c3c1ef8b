// Stand-in for the game's screen: what would be drawn is kept here instead, vertices by render type and whole blocks, block entities and items as calls.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import org.joml.Matrix4f;

public final class RecordingBuffers implements MultiBufferSource {
    public final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();
    public final List<Call> calls = new ArrayList<>();

    @Override
    public VertexConsumer getBuffer(RenderType type) {
        List<Vertex> list = vertices.computeIfAbsent(type, key -> new ArrayList<>());
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                list.add(new Vertex(x, y, z, -1));
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                Vertex last = list.removeLast();
                list.add(new Vertex(last.x(), last.y(), last.z(), argb));
                return this;
            }
        };
    }

    // A whole block, block entity or item drawn at a pose, by its dispatcher.
    public static void record(MultiBufferSource buffer, Object drawn, Object how, Matrix4f pose) {
        if (buffer instanceof RecordingBuffers recording) {
            recording.calls.add(new Call(drawn, how, new Matrix4f(pose)));
        }
    }

    public record Vertex(float x, float y, float z, int color) {
    }

    public record Call(Object drawn, Object how, Matrix4f pose) {
    }
}
