/*
 * Calls the beehive's releaseAllOccupants method through reflection and returns the entities it
 * releases. The Method is resolved once, when the class initializes, and cached in a static field.
 * If that lookup failed, every call returns an empty list without attempting anything; invocation
 * failures are logged and also yield an empty list.
 */
package com.github.alexthe666.rats.server.misc;

import com.github.alexthe666.rats.RatsMod;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BeehiveBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BeehiveReleaseHelper {
    // Looked up reflectively because the method is not publicly accessible
    private static final Method RELEASE_ALL_OCCUPANTS = findReleaseMethod();

    private BeehiveReleaseHelper() {
    }

    private static Method findReleaseMethod() {
        try {
            Method method = BeehiveBlockEntity.class
                    .getDeclaredMethod("releaseAllOccupants", BlockState.class, BeehiveBlockEntity.BeeReleaseStatus.class);
            // Without setAccessible, invoke would throw IllegalAccessException, which the caller's
            // catch turns into an empty list.
            method.setAccessible(true);
            return method;
        } catch (ReflectiveOperationException e) {
            RatsMod.LOGGER.error("Failed to find BeehiveBlockEntity.releaseAllOccupants: {}", e.toString());
            return null;
        }
    }

    public static List<Entity> releaseAllOccupants(BeehiveBlockEntity beehive, BlockState state, BeehiveBlockEntity.BeeReleaseStatus status) {
        if (RELEASE_ALL_OCCUPANTS == null) {
            return Collections.emptyList();
        }
        try {
            //noinspection unchecked
            return (List<Entity>) RELEASE_ALL_OCCUPANTS.invoke(beehive, state, status);
        } catch (ReflectiveOperationException e) {
            RatsMod.LOGGER.error("Failed to invoke BeehiveBlockEntity.releaseAllOccupants: {}", e.toString());
            return Collections.emptyList();
        }
    }
}
