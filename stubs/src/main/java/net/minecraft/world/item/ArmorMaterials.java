// Stand-in for Minecraft's ArmorMaterials: the vanilla materials the stand-in's armour uses.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ArmorMaterials {
    public static final Holder<ArmorMaterial> LEATHER = register("leather");
    public static final Holder<ArmorMaterial> IRON = register("iron");

    private ArmorMaterials() {
    }

    private static Holder<ArmorMaterial> register(String name) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(name);
        // Every material gets one layer here; vanilla leather has two, a base and an overlay.
        return Registry.registerForHolder(BuiltInRegistries.ARMOR_MATERIAL, id, new ArmorMaterial(List.of(new ArmorMaterial.Layer(id))));
    }
}
