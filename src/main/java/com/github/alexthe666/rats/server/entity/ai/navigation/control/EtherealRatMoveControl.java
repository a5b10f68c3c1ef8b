/*
 * Moves an ethereal rat through the air by nudging its velocity toward the wanted point each tick.
 * While it is still farther away than its own width, it also gets a vertical push and turns to
 * face its motion. Strafe and jump requests are dropped.
 */
package com.github.alexthe666.rats.server.entity.ai.navigation.control;

import com.github.alexthe666.rats.server.entity.rat.AbstractRat;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.phys.Vec3;

public class EtherealRatMoveControl extends RatMoveControl {

    public EtherealRatMoveControl(AbstractRat rat) {
        super(rat);
    }

    public void tick() {
        if(this.operation == MoveControl.Operation.MOVE_TO) {
            final Vec3 toTarget = new Vec3(this.wantedX - this.rat.getX(), this.wantedY - this.rat.getY(), this.wantedZ - this.rat.getZ());
            double distance = toTarget.length();
            // Adds speedModifier * 0.025 along the unit vector to the target, so a modifier of 1
            // grows the velocity by 0.025 per tick. The operation stays MOVE_TO, so the push
            // repeats every tick.
            this.rat.setDeltaMovement(rat.getDeltaMovement().add(toTarget.scale(this.speedModifier * 0.025 / distance)));
            double yAdd = this.wantedY - this.rat.getY();
            if(distance > rat.getBbWidth()){
                // Vertical push is the rat's speed times the height difference clamped to ±1,
                // times 0.6.
                this.rat.setDeltaMovement(rat.getDeltaMovement().add(0.0, (rat.getSpeed() * Mth.clamp(yAdd, -1, 1)) * 0.6F, 0.0));
                Vec3 motion = rat.getDeltaMovement();
                this.rat.setYRot(-((float) Mth.atan2(motion.x, motion.z)) * (180F / (float) Math.PI));
                this.rat.yBodyRot = this.rat.getYRot();
            }

        }else if(this.operation == MoveControl.Operation.STRAFE || this.operation == MoveControl.Operation.JUMPING){
            this.operation = MoveControl.Operation.WAIT;
        }

    }
}
