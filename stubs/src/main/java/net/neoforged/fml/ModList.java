// Stand-in for FML's ModList: a mod counts as loaded when its stand-in classes are on the classpath.
package net.neoforged.fml;

import java.util.Map;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    // One class of each other mod's stand-in; the mods themselves are not bundled.
    private static final Map<String, String> MARKERS = Map.of(
            "create", "com.simibubi.create.content.kinetics.belt.BeltHelper",
            "farmersdelight", "vectorwing.farmersdelight.common.registry.ModRecipeTypes");

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        String marker = MARKERS.get(modId);
        if (marker == null) {
            return false;
        }
        try {
            Class.forName(marker, false, ModList.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
