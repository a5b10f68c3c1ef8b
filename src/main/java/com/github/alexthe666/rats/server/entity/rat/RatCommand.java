package com.github.alexthe666.rats.server.entity.rat;

import java.util.Locale;

/**
 * What its owner has told a rat to do; the ordinal travels in RatCommandPacket.
 */
public enum RatCommand {
    // No order: the rat is free to roam.
    WANDER,
    // Stays put; TamedRat.setCommand orders it to sit.
    SIT,
    // Works with its upgrades at its work, pickup and deposit positions.
    HARVEST;

    public String getTranslateName() {
        return "entity.rats.command." + name().toLowerCase(Locale.ROOT);
    }

    public String getTranslateDescription() {
        return getTranslateName() + ".desc";
    }
}
