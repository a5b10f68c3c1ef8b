/*
 * Starts a zombie villager's conversion through a reflected handle on
 * ZombieVillager.startConverting(UUID, int). The handle is looked up once when the class loads and
 * reused by every call. If that lookup failed, every call returns false without trying.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.world.entity.monster.ZombieVillager;

public final class ZombieVillagerConversionHelper {
    private static final Method START_CONVERTING = findStartConvertingMethod();

    private ZombieVillagerConversionHelper() {
    }

    private static Method findStartConvertingMethod() {
        try {
            final Method method = ZombieVillager.class.getDeclaredMethod("startConverting", UUID.class, int.class);
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException e) {
            RatsMod.LOGGER.error("Failed to find ZombieVillager.startConverting: {}", e.toString());
            return null;
        }
    }

    /**
     * Returns true only when the reflective call completed. Exceptions thrown inside the target
     * arrive as InvocationTargetException, a ReflectiveOperationException, so they are logged and
     * reported as false.
     */
    public static boolean startConverting(ZombieVillager zombie, UUID ownerId, int delay) {
        if (START_CONVERTING == null) {
            return false;
        }

        try {
            START_CONVERTING.invoke(zombie, ownerId, delay);
            return true;
        } catch (ReflectiveOperationException e) {
            RatsMod.LOGGER.error("Failed to invoke ZombieVillager.startConverting: {}", e.toString());
            return false;
        }
    }
}
