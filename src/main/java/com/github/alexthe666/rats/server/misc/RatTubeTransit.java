/*
 * Moves a tamed rat along a planned tube route on the server by setting its position directly, one
 * block per TICKS_PER_SEGMENT ticks, instead of leaving it to pathfinding. tryStart plans a route
 * through RatTubePathHelper and stores a Session on the rat. tick must then be called every tick
 * and dispatches on the session's Phase: walk to the entrance with the rat's navigation, step from
 * the stand position into the tube, step through each segment, step out to the exit stand
 * position, then finish. advanceBlockStep tracks the block step in progress inside the session,
 * and a null phase marks the session as ended, after which tick removes it from the rat.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;
import com.github.alexthe666.rats.server.entity.ai.navigation.navigation.RatNavigation;
import com.github.alexthe666.rats.server.entity.rat.TamedRat;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.phys.Vec3;

/**
 * Плавное перемещение крысы по трубам: по одному блоку за несколько тиков.
 */
public final class RatTubeTransit {

    /**
     * Counted only during APPROACH_ENTRY: 80 consecutive ticks on the same block abandon the
     * transit.
     */
    private static final int STUCK_TICK_LIMIT = 80;
    /**
     * With 4 ticks per block, a step's progress runs 0.25, 0.5, 0.75, 1.0.
     */
    private static final int TICKS_PER_SEGMENT = 4;
    /**
     * Squared distance, so an entrance counts as reached within about 1.32 blocks of either
     * block's bottom center.
     */
    private static final double ENTRY_REACHED_DISTANCE_SQ = 1.75;

    private RatTubeTransit() {}

    public enum Phase {
        APPROACH_ENTRY,
        ENTER_TUBE,
        TRAVERSE,
        EXIT_TUBE,
        FINISH
    }

    public static final class Session {
        private final RatTubePathHelper.TubeRoute route;
        private final Vec3 target;
        private final double speed;
        private Phase phase;
        /**
         * Index of the next segment to step into; the step starts from segment segmentIndex - 1,
         * or from the entry tube block when it is 0.
         */
        private int segmentIndex;
        private int stuckTicks;
        private BlockPos lastFeetPos;
        private BlockPos currentStepFrom;
        private BlockPos currentStepTo;
        private int currentStepTick;

        private Session(RatTubePathHelper.TubeRoute route, Vec3 target, double speed) {
            this.route = route;
            this.target = target;
            this.speed = speed;
            this.phase = Phase.APPROACH_ENTRY;
            this.segmentIndex = 0;
            this.stuckTicks = 0;
            // Starting at BlockPos.ZERO makes the first tick reset the stuck counter unless the
            // rat happens to stand on the origin block.
            this.lastFeetPos = BlockPos.ZERO;
        }

        public boolean targetsSame(Vec3 other, double tolerance) {
            // Compares squared values, so a tolerance of 1.5 accepts targets whose squared
            // distance is below 2.25.
            return this.target.distanceToSqr(other) < tolerance * tolerance;
        }

        public boolean isActive() {
            return this.phase != null;
        }

        public BlockPos entryStandPos() {
            return this.route.entry().standPos();
        }

        public double speed() {
            return this.speed;
        }

        public boolean needsVanillaApproach() {
            return this.phase == Phase.APPROACH_ENTRY;
        }
    }

    /**
     * Returns true without replanning if an active session already aims within 1.5 blocks of the
     * target. Returns false on the client or when no route exists. Errors are logged and rethrown.
     */
    public static boolean tryStart(TamedRat rat, Vec3 target, double speed) {
        try {
            if (rat.level().isClientSide()) {
                return false;
            }
            Session existing = rat.getTubeTransit();
            if (existing != null && existing.isActive() && existing.targetsSame(target, 1.5D)) {
                return true;
            }
            Optional<RatTubePathHelper.TubeRoute> planned = RatTubePathHelper.planRoute(rat.level(), rat.blockPosition(), target);
            if (planned.isEmpty()) {
                return false;
            }
            Session session = new Session(planned.get(), target, speed);
            // A rat already inside the tube skips the approach: if it stands on segment 3,
            // segmentIndex becomes 4, so the next step is segment 3 to segment 4. If its block is
            // not on the route, the session still starts at APPROACH_ENTRY.
            if (rat.isInTube()) {
                int idx = planned.get().segments().indexOf(rat.blockPosition());
                if (idx >= 0) {
                    session.segmentIndex = idx + 1;
                    session.phase = Phase.TRAVERSE;
                }
            }
            rat.setTubeTransit(session);
            RatsMod.LOGGER.debug("Крыса {} выбрала маршрут по трубе: вход {}, выход {}, сегментов {}",
                    rat.getUUID(), session.route.entry().standPos(), session.route.exit().standPos(), session.route.segments().size());
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось начать транзит по трубе для крысы {}: {}", rat.getUUID(), exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Returns whether transit still controls the rat this tick; the client side only reports true,
     * while movement happens on the server.
     */
    public static boolean tick(TamedRat rat) {
        try {
            Session session = rat.getTubeTransit();
            if (session == null || !session.isActive()) {
                return false;
            }
            if (rat.level().isClientSide()) {
                return true;
            }
            BlockPos feet = rat.blockPosition();
            if (feet.equals(session.lastFeetPos)) {
                session.stuckTicks++;
            } else {
                session.stuckTicks = 0;
                session.lastFeetPos = feet;
            }
            // The stuck check applies only while approaching; the in-tube phases are driven by
            // setPos and do not depend on navigation progress.
            if (session.stuckTicks >= STUCK_TICK_LIMIT && session.phase == Phase.APPROACH_ENTRY) {
                RatsMod.LOGGER.debug("Крыса {} зависла перед входом трубы в {}, сброс транзита", rat.getUUID(), feet);
                rat.clearTubeTransit();
                return false;
            }

            switch (session.phase) {
                case APPROACH_ENTRY -> tickApproachEntry(rat, session);
                case ENTER_TUBE -> tickEnterTube(rat, session);
                case TRAVERSE -> tickTraverse(rat, session);
                case EXIT_TUBE -> tickExitTube(rat, session);
                case FINISH -> tickFinish(rat, session);
            }

            // tickFinish nulls the phase, so the session is removed from the rat in the same tick
            // it finishes.
            if (!session.isActive()) {
                rat.clearTubeTransit();
                return false;
            }
            return true;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Ошибка тика транзита по трубе для крысы {}: {}", rat.getUUID(), exception.getMessage(), exception);
            // The session is cleared before rethrowing, so a failing state is not retried on the
            // next tick.
            rat.clearTubeTransit();
            throw exception;
        }
    }

    private static void tickApproachEntry(TamedRat rat, Session session) {
        if (isAtEntrance(rat, session.route.entry())) {
            stopPathOnly(rat);
            session.phase = Phase.ENTER_TUBE;
            session.stuckTicks = 0;
            return;
        }
        driveVanillaApproach(rat, session);
    }

    private static void tickEnterTube(TamedRat rat, Session session) {
        stopPathOnly(rat);
        rat.switchNavigator(2);
        if (advanceBlockStep(rat, session, session.route.entry().standPos(), session.route.entry().tubePos())) {
            // One past the entry tube's index in the segments, with a minimum of 1: an entry at
            // index 0 gives 1, and an entry missing from the list (indexOf -1) also gives 1.
            session.segmentIndex = Math.max(1, session.route.segments().indexOf(session.route.entry().tubePos()) + 1);
            session.phase = Phase.TRAVERSE;
            clearCurrentStep(session);
        }
    }

    private static void tickTraverse(TamedRat rat, Session session) {
        // Once every segment has been entered, this tick only switches to EXIT_TUBE without moving
        // the rat.
        if (session.segmentIndex >= session.route.segments().size()) {
            session.phase = Phase.EXIT_TUBE;
            clearCurrentStep(session);
            return;
        }
        BlockPos from = session.segmentIndex == 0
                ? session.route.entry().tubePos()
                : session.route.segments().get(session.segmentIndex - 1);
        BlockPos to = session.route.segments().get(session.segmentIndex);
        if (advanceBlockStep(rat, session, from, to)) {
            session.segmentIndex++;
            clearCurrentStep(session);
        }
    }

    private static void tickExitTube(TamedRat rat, Session session) {
        stopPathOnly(rat);
        BlockPos from = session.route.exit().tubePos();
        BlockPos to = session.route.exit().standPos();
        if (advanceBlockStep(rat, session, from, to)) {
            session.phase = Phase.FINISH;
            clearCurrentStep(session);
        }
    }

    private static void tickFinish(TamedRat rat, Session session) {
        session.phase = null;
        // Clears the climbing flags left by faceToward so the rat is no longer marked as climbing
        // after leaving.
        rat.climbingTube = false;
        rat.setTubeClimbDirection(0);
    }

    /**
     * A from/to pair that differs from the stored step starts a new step at tick 0. Each call
     * places the rat at the interpolation between the two blocks' bottom centers and returns true
     * on the call that reaches TICKS_PER_SEGMENT.
     */
    private static boolean advanceBlockStep(TamedRat rat, Session session, BlockPos from, BlockPos to) {
        try {
            stopPathOnly(rat);
        if (session.currentStepFrom == null
                || session.currentStepTo == null
                || !session.currentStepFrom.equals(from)
                || !session.currentStepTo.equals(to)) {
            session.currentStepFrom = from;
            session.currentStepTo = to;
            session.currentStepTick = 0;
            faceToward(rat, from, to);
        }

        // The min clamp keeps progress at 1.0 if called again after completion. Example: the first
        // call gives nextTick 1 and progress 0.25, so x moving from 10.5 to 11.5 becomes 10.75.
        int nextTick = Math.min(TICKS_PER_SEGMENT, session.currentStepTick + 1);
        double progress = nextTick / (double) TICKS_PER_SEGMENT;
        Vec3 fromCenter = Vec3.atBottomCenterOf(from);
        Vec3 toCenter = Vec3.atBottomCenterOf(to);
        double x = Mth.lerp(progress, fromCenter.x(), toCenter.x());
        double y = Mth.lerp(progress, fromCenter.y(), toCenter.y());
        double z = Mth.lerp(progress, fromCenter.z(), toCenter.z());

        faceToward(rat, from, to);
        // Zeroing motion and fall distance keeps gravity and momentum from pulling the rat off the
        // interpolated line and prevents fall damage from accumulating during vertical steps.
        rat.setDeltaMovement(Vec3.ZERO);
        rat.fallDistance = 0.0F;
        rat.setPos(x, y, z);
        session.currentStepTick = nextTick;
        return session.currentStepTick >= TICKS_PER_SEGMENT;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось выполнить шаг крысы {} по трубе {} -> {}: {}", rat.getUUID(), from, to, exception.getMessage(), exception);
            throw exception;
        }
    }

    /**
     * Forgetting the step makes the next advanceBlockStep start fresh at tick 0, even if the next
     * pair happens to equal the last one.
     */
    private static void clearCurrentStep(Session session) {
        session.currentStepFrom = null;
        session.currentStepTo = null;
        session.currentStepTick = 0;
    }

    private static void driveVanillaApproach(TamedRat rat, Session session) {
        PathNavigation navigation = rat.getNavigation();
        if (navigation instanceof RatNavigation ratNavigation) {
            BlockPos stand = session.entryStandPos();
            // The path is reissued when navigation has finished or is stuck, and otherwise every
            // 20 ticks, so it keeps aiming at the stand position.
            if (navigation.isDone() || navigation.isStuck() || rat.tickCount % 20 == 0) {
                // Aims at the center of the stand block horizontally, at its floor height.
                ratNavigation.moveToWithoutTubePlanning(stand.getX() + 0.5, stand.getY(), stand.getZ() + 0.5, session.speed());
            }
        }
    }

    private static boolean isAtEntrance(TamedRat rat, RatTubePathHelper.TubeEntrance entrance) {
        // Standing inside the tube block counts as arrived, regardless of the distance checks
        // below.
        if (rat.blockPosition().equals(entrance.tubePos())) {
            return true;
        }
        Vec3 standCenter = Vec3.atBottomCenterOf(entrance.standPos());
        Vec3 tubeCenter = Vec3.atBottomCenterOf(entrance.tubePos());
        return rat.position().distanceToSqr(standCenter) <= ENTRY_REACHED_DISTANCE_SQ
                || rat.position().distanceToSqr(tubeCenter) <= ENTRY_REACHED_DISTANCE_SQ;
    }

    private static void stopPathOnly(TamedRat rat) {
        PathNavigation navigation = rat.getNavigation();
        // RatNavigation gets its stopPathOnly; any other navigation gets a full stop.
        if (navigation instanceof RatNavigation ratNavigation) {
            ratNavigation.stopPathOnly();
        } else {
            navigation.stop();
        }
    }

    private static void faceToward(TamedRat rat, BlockPos from, BlockPos to) {
        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        int dy = to.getY() - from.getY();
        // A purely vertical step keeps the current yaw and only marks climbing, with direction 1
        // for up and -1 for down.
        if (dx == 0.0D && dz == 0.0D) {
            if (dy != 0) {
                rat.climbingTube = true;
                rat.setTubeClimbDirection(dy > 0 ? 1 : -1);
            }
            return;
        }
        // 57.2957... is 180/π, converting radians to degrees; subtracting 90 matches Minecraft's
        // yaw, where 0 faces +Z. For dx=1, dz=0, atan2 gives 0 and yaw is -90, facing +X.
        float yaw = (float) (Mth.atan2(dz, dx) * 57.2957763671875D) - 90.0F;
        rat.setYRot(yaw);
        rat.yBodyRot = yaw;
        rat.yHeadRot = yaw;
        // Setting the previous rotation as well makes the turn snap instead of interpolating from
        // the old yaw.
        rat.yRotO = yaw;
        // On a step with horizontal movement, climbing is set only when the rat is in a tube and
        // the step also changes height.
        rat.climbingTube = rat.isInTube() && dy != 0;
        if (rat.climbingTube) {
            rat.setTubeClimbDirection(dy > 0 ? 1 : -1);
        } else {
            rat.setTubeClimbDirection(0);
        }
    }
}
