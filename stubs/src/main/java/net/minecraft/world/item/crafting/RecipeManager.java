// Stand-in for Minecraft's RecipeManager: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The loaded recipes by type and by id; the host adds them as a data pack would. */
public class RecipeManager {
    private final Map<RecipeType<?>, List<RecipeHolder<?>>> byType = new LinkedHashMap<>();
    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public <T> RecipeHolder<T> addRecipe(RecipeType<T> type, RecipeHolder<T> recipe) {
        RecipeHolder<?> previous = byId.put(recipe.id(), recipe);
        if (previous != null) {
            byType.values().forEach(list -> list.remove(previous));
        }
        byType.computeIfAbsent(type, t -> new ArrayList<>()).add(recipe);
        return recipe;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return List.copyOf((List) byType.getOrDefault(type, List.of()));
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }
}
