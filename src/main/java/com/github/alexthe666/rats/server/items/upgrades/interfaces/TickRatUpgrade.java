package com.github.alexthe666.rats.server.items.upgrades.interfaces;

import com.github.alexthe666.rats.server.entity.rat.TamedRat;

/**
 * An upgrade that works every tick while it sits in one of the rat's upgrade slots.
 */
public interface TickRatUpgrade {
    void tick(TamedRat rat);
}
