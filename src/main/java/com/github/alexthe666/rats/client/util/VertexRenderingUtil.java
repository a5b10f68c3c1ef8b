package com.github.alexthe666.rats.client.util;

import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public final class VertexRenderingUtil {
    private VertexRenderingUtil() {
    }

    // One coloured vertex at a point of the pose.
    public static void addVertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, int red, int green, int blue, int alpha) {
        consumer.addVertex(pose, x, y, z).setColor(red, green, blue, alpha);
    }
}
