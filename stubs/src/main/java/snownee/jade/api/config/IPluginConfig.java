// Stand-in for Jade's IPluginConfig: the plugin switches a player has set.
package snownee.jade.api.config;

import net.minecraft.resources.ResourceLocation;

public interface IPluginConfig {
    boolean get(ResourceLocation key);
}
