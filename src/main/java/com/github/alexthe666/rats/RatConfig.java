package com.github.alexthe666.rats;

/**
 * Plain defaults; the code reads these fields directly.
 */
public final class RatConfig {
    // Rats sleep at night (16000–19999) instead of by day.
    public static boolean diurnalRats = false;
    public static boolean ratsBreakCrops = true;
    // Furthest a rat paths to its house or work point, in blocks.
    public static int pathfindHomeWorkDistance = 32;
    // Search radius around a rat for cheese feeders, in blocks.
    public static int pathfindFeederDistance = 16;
    // Hardest block a rat may dig.
    public static float ratStrengthThreshold = 3.0F;

    private RatConfig() {
    }
}
