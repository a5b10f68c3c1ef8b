// Stand-in for Minecraft's RecipeManager: recipes decoded from data files through their serializers.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);
    private Map<ResourceLocation, RecipeHolder<?>> byId = Map.of();

    /**
     * Replaces all recipes; a file that fails to decode is logged and skipped, as the game does.
     */
    public void apply(Map<ResourceLocation, JsonElement> files) {
        Map<ResourceLocation, RecipeHolder<?>> loaded = new LinkedHashMap<>();
        // Every file is decoded here; NeoForge's manager skips ids whose path starts with an
        // underscore and files whose load conditions fail.
        files.forEach((id, json) -> {
            try {
                JsonObject object = json.getAsJsonObject();
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(object.get("type").getAsString()));
                if (serializer == null) {
                    throw new IllegalArgumentException("Unknown recipe serializer " + object.get("type"));
                }
                loaded.put(id, new RecipeHolder<>(id, serializer.codec().decode(object)));
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}", id, e);
            }
        });
        byId = loaded;
        LOGGER.info("Loaded {} recipes", byId.size());
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> found = new ArrayList<>();
        byId.values().stream().filter(holder -> holder.value().getType() == type).forEach(holder -> found.add((RecipeHolder<T>) holder));
        return found;
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        return getAllRecipesFor(type).stream().filter(holder -> holder.value().matches(input, level)).findFirst();
    }
}
