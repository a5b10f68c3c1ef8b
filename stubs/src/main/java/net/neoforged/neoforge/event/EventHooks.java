// Stand-in for NeoForge's EventHooks.
package net.neoforged.neoforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class EventHooks {
    private EventHooks() {
    }

    // The stand-in has no game rules and no grief event listeners: mob griefing is on, its default.
    public static boolean canEntityGrief(Level level, Entity entity) {
        return true;
    }
}
