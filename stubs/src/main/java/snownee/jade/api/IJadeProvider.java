// Stand-in for Jade's IJadeProvider: a provider's id, which is also its config switch.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

public interface IJadeProvider {
    ResourceLocation getUid();
}
