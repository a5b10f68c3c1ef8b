/*
 * Maps the world's time of day, taken modulo 24,000 ticks, to one of four rat work phases, and
 * derives the sleep and work checks from that phase. canWork calls shouldSleep, which calls
 * getPhase. Each of them logs before rethrowing a RuntimeException, so a failure in getPhase is
 * logged once at each level.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatConfig;
import com.github.alexthe666.rats.RatsMod;

import net.minecraft.world.level.Level;

public final class RatDaySchedule {
    public static final int MORNING_WORK_START = 0;
    public static final int DAY_SLEEP_START = 4_000;
    public static final int DAY_SLEEP_END = 8_000;
    public static final int EVENING_WORK_END = 12_000;

    private RatDaySchedule() {
    }

    public static Phase getPhase(Level level) {
        try {
            // Example: a day time of 30,500 gives 30,500 % 24,000 = 6,500, which falls inside the
            // default 4,000–8,000 sleep window.
            int dayTime = (int) (level.getDayTime() % 24_000L);
            boolean sleepTime = dayTime >= DAY_SLEEP_START && dayTime < DAY_SLEEP_END;
            // Diurnal rats sleep during the night instead of the day
            if (RatConfig.diurnalRats) {
                // In diurnal mode, 6,500 misses this window and the morning and evening ranges, so
                // it reaches NIGHT_WORK.
                sleepTime = dayTime >= 16_000 && dayTime < 20_000;
            }
            if (sleepTime) {
                return Phase.DAY_SLEEP;
            }
            if (dayTime >= MORNING_WORK_START && dayTime < DAY_SLEEP_START) {
                return Phase.MORNING_WORK;
            }
            if (dayTime >= DAY_SLEEP_END && dayTime < EVENING_WORK_END) {
                return Phase.EVENING_WORK;
            }
            // Reached for 12,000–23,999 outside the sleep window, for 4,000–7,999 in diurnal mode,
            // and for any negative remainder produced by a negative day time.
            return Phase.NIGHT_WORK;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось определить фазу распорядка крыс", exception);
            throw exception;
        }
    }

    public static boolean shouldSleep(Level level) {
        try {
            return getPhase(level) == Phase.DAY_SLEEP;
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить окно сна крыс", exception);
            throw exception;
        }
    }

    public static boolean canWork(Level level) {
        try {
            return !shouldSleep(level);
        } catch (RuntimeException exception) {
            RatsMod.LOGGER.error("Не удалось проверить рабочее окно крыс", exception);
            throw exception;
        }
    }

    public enum Phase {
        MORNING_WORK,
        DAY_SLEEP,
        EVENING_WORK,
        NIGHT_WORK
    }
}
