/*
 * Drives a tamed rat inside tubes; outside a tube it clears the climbing state and defers to the
 * normal rat control. Inside, it strafes with a wall check, treats jumping as upward climbing, and
 * handles MOVE_TO by turning toward the target and adding a small vertical velocity when the
 * height differs. The non-strafe branches set or clear climbingTube and the climb direction.
 * Runtime errors are logged with the rat's UUID and rethrown.
 */
package com.github.alexthe666.rats.server.entity.ai.navigation.control;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

public class RatTubeMoveControl extends RatMoveControl {
    private final TamedRat rat;
    private static final float TUBE_SPEED_MULTIPLIER = 3.0F;

    public RatTubeMoveControl(TamedRat rat) {
        super(rat);
        this.speedModifier = TUBE_SPEED_MULTIPLIER;
        this.rat = rat;
    }

    @Override
    public void tick() {
        try {
            if (!this.rat.isInTube()) {
                this.rat.climbingTube = false;
                this.rat.setTubeClimbDirection(0);
                super.tick();
                return;
            }
            if (this.operation == MoveControl.Operation.STRAFE) {
                // Base tube speed is the movement-speed attribute times 3. With an attribute of
                // 0.25 and a speedModifier of 3, speed is 0.75 and strafeSpeed is 2.25.
                float speed = (float) this.rat.getAttribute(Attributes.MOVEMENT_SPEED).getValue() * TUBE_SPEED_MULTIPLIER;
                float strafeSpeed = (float) this.speedModifier * speed;
                float forward = this.strafeForwards;
                float right = this.strafeRight;
                float length = Mth.sqrt(forward * forward + right * right);
                // Only inputs longer than one unit are scaled down; for example, forward 3 and
                // right 4 give a length of 5, and each input is multiplied by strafeSpeed / 5.
                if (length < 1.0F) {
                    length = 1.0F;
                }

                length = strafeSpeed / length;
                forward *= length;
                right *= length;
                float sin = Mth.sin(this.rat.getYRot() * (float) (Math.PI / 180.0));
                float cos = Mth.cos(this.rat.getYRot() * (float) (Math.PI / 180.0));
                // Rotates the scaled inputs by the yaw into world X/Z offsets. These offsets only
                // probe the block being strafed into; the rat receives the unscaled strafe fields.
                float moveX = forward * cos - right * sin;
                float moveZ = right * cos + forward * sin;
                PathNavigation navigation = this.rat.getNavigation();
                NodeEvaluator nodeEvaluator = navigation.getNodeEvaluator();
                // If that block is solid, sideways strafing is replaced by straight forward
                // movement at the base tube speed.
                if (nodeEvaluator != null && this.rat.level().getBlockState(BlockPos.containing(this.rat.getX() + moveX, this.rat.getY(), this.rat.getZ() + moveZ)).isSolid()) {
                    this.strafeForwards = 1.0F;
                    this.strafeRight = 0.0F;
                    strafeSpeed = speed;
                }

                this.rat.setSpeed(strafeSpeed);
                this.rat.setZza(this.strafeForwards);
                this.rat.setXxa(this.strafeRight);
                // Resetting to WAIT applies the strafe once; it must be requested again on the
                // next tick.
                this.operation = MoveControl.Operation.WAIT;
                return;
            }
            if (this.operation != MoveControl.Operation.MOVE_TO) {
                if (this.operation == MoveControl.Operation.JUMPING) {
                    this.rat.setSpeed((float) (this.speedModifier * this.rat.getAttribute(Attributes.MOVEMENT_SPEED).getValue()));
                    this.rat.climbingTube = true;
                    this.rat.setTubeClimbDirection(1);
                    if (this.rat.onGround()) {
                        this.operation = MoveControl.Operation.WAIT;
                    }
                    return;
                }
                // The only remaining operation is WAIT, which stops forward input and clears the
                // climbing state.
                this.rat.setZza(0.0F);
                this.rat.climbingTube = false;
                this.rat.setTubeClimbDirection(0);
                return;
            }
            // Resetting to WAIT first means the target must be set again each tick for the rat to
            // keep moving.
            this.operation = MoveControl.Operation.WAIT;
            double dx = this.getWantedX() - this.mob.getX();
            double dz = this.getWantedZ() - this.mob.getZ();
            double dy = this.getWantedY() - this.mob.getY();
            double distanceSquared = dx * dx + dy * dy + dz * dz;
            // The threshold is 0.0005 squared, so the rat stops once it is within about 0.0005
            // blocks.
            if (distanceSquared < 2.5000003E-7F) {
                this.mob.setZza(0.0F);
                this.rat.climbingTube = false;
                this.rat.setTubeClimbDirection(0);
                return;
            }

            // Subtracting 90 degrees from atan2(dz, dx) gives the game's yaw, and rotlerp limits
            // turning to 90 degrees per tick.
            float yaw = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0F;
            this.mob.setYRot(this.rotlerp(this.mob.getYRot(), yaw, 90.0F));
            float speed = (float) (this.speedModifier * this.mob.getAttribute(Attributes.MOVEMENT_SPEED).getValue());
            this.mob.setSpeed(speed);
            if (Math.abs(dy) > 0.05) {
                this.rat.climbingTube = true;
                this.rat.setTubeClimbDirection(dy > 0 ? 1 : -1);
                // dy is clamped to ±0.35 and scaled by 0.15, so at most 0.0525 is added per tick:
                // dy = 1 adds 0.0525, and dy = 0.2 adds 0.03.
                this.mob.setDeltaMovement(this.mob.getDeltaMovement().add(0.0, Mth.clamp(dy, -0.35, 0.35) * 0.15, 0.0));
            } else {
                this.rat.climbingTube = false;
                this.rat.setTubeClimbDirection(0);
            }
        } catch (RuntimeException e) {
            RatsMod.LOGGER.error("Ошибка движения крысы {} в трубе: {}", this.rat.getUUID(), e.getMessage(), e);
            throw e;
        }
    }
}
