/*
 * Steers a flying tamed rat by adding velocity toward the wanted point each tick until it is
 * within its bounding-box size. At that point it halves its velocity and waits. It faces its
 * attack target when it has one, otherwise its direction of travel.
 */
package com.github.alexthe666.rats.server.entity.ai.navigation.control;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public class RatFlightMoveControl extends RatMoveControl {
    private final TamedRat rat;

    public RatFlightMoveControl(TamedRat rat, float speedModifier) {
        super(rat);
        this.rat = rat;
        this.speedModifier = speedModifier;
    }

    public void tick() {
        if (this.operation == MoveControl.Operation.MOVE_TO) {
            final Vec3 toTarget = new Vec3(this.wantedX - this.rat.getX(), this.wantedY - this.rat.getY(), this.wantedZ - this.rat.getZ());
            double distance = toTarget.length();
            // Arrival uses the box's mean edge length, so the rat settles about one body length
            // from the point; halving the velocity damps its motion rather than stopping it.
            if (distance < this.rat.getBoundingBox().getSize()) {
                this.operation = MoveControl.Operation.WAIT;
                this.rat.setDeltaMovement(rat.getDeltaMovement().scale(0.5));
            } else {
                // Example: with a modifier of 1 and a target offset of (3, 4, 0), the distance is
                // 5, so (0.03, 0.04, 0) is added to the velocity.
                this.rat.setDeltaMovement(rat.getDeltaMovement().add(toTarget.scale(speedModifier * 0.05 / distance)));
                if (this.rat.getTarget() == null) {
                    Vec3 motion = rat.getDeltaMovement();
                    this.rat.setYRot(-((float) Mth.atan2(motion.x, motion.z)) * (180F / (float) Math.PI));
                } else {
                    double targetDeltaX = this.rat.getTarget().getX() - this.rat.getX();
                    double targetDeltaZ = this.rat.getTarget().getZ() - this.rat.getZ();
                    this.rat.setYRot(-((float) Mth.atan2(targetDeltaX, targetDeltaZ)) * (180F / (float) Math.PI));
                }
                this.rat.yBodyRot = this.rat.getYRot();
            }
        } else if (this.operation == MoveControl.Operation.STRAFE) {
            this.operation = MoveControl.Operation.WAIT;
        }

    }
}
