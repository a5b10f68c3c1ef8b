package com.github.alexthe666.rats.server.entity.ai.navigation.control;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;

import net.minecraft.world.entity.ai.control.MoveControl;

/**
 * A rat's walking move control; the flying, ethereal and tube controls build on it.
 */
public class RatMoveControl extends MoveControl {
    protected final AbstractRat rat;

    public RatMoveControl(AbstractRat rat) {
        super(rat);
        this.rat = rat;
    }
}
