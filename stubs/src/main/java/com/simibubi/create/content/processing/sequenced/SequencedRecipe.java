// Stand-in for Create's SequencedRecipe: one step of a sequenced assembly.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.crafting.Recipe;

public record SequencedRecipe<T extends Recipe<?>>(T getRecipe) {
}
