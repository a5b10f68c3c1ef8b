package com.github.alexthe666.rats.data.tags;

import com.github.alexthe666.rats.RatsMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class RatsBlockTags {
    // Containers rats never raid for cheese.
    public static final TagKey<Block> UNRAIDABLE_CONTAINERS = create("unraidable_containers");
    // Blocks a quarry leaves in place.
    public static final TagKey<Block> QUARRY_IGNORABLES = create("quarry_ignorables");
    // Create blocks a worker rat operates, beside the ids CreateCompat lists itself.
    public static final TagKey<Block> CREATE_WORK_BLOCKS = create("create_work_blocks");
    public static final TagKey<Block> CREATE_OPERATOR_BLOCKS = create("create_operator_blocks");

    private RatsBlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath(RatsMod.MODID, name));
    }
}
