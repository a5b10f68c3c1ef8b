package com.github.alexthe666.rats.client.model.entity;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;

/**
 * A rat's model; what it wears on its head is drawn from its head's place.
 */
public abstract class AbstractRatModel<T extends AbstractRat> extends EntityModel<T> {
    // Moves the pose to the head's pivot; the head's turn is left to what is drawn there.
    public abstract void translateToHead(PoseStack poseStack);
}
