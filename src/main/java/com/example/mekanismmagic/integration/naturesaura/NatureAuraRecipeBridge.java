/*
 * Reads Nature's Aura altar recipes into immutable AltarRecipeView records and matches machine
 * inputs and catalysts against them. Lookups go through NatureAuraRecipeScanner, which caches the
 * views built by readAltarRecipes, and the final pick is delegated to NatureAltarSelectionPolicy.
 * Pattern support works in a fixed order: createPatternContext stores a recipe id and signature in
 * a context item's custom data, markPatternInput copies both onto an input stack, and
 * patternMarkerMatchesRecipe later recomputes the recipe's signature to check the marker.
 * clearPatternRecipeMarker strips those keys so the stack can be tested against plain recipe
 * ingredients.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class NatureAuraRecipeBridge {
    private NatureAuraRecipeBridge() {}

    /**
     * Builds one view per usable altar recipe, ordered by id string. The scanner calls this once
     * per catalog, so the order here is the order that scan returns and that selectUnlockedRecipe
     * indexes into.
     */
    static List<AltarRecipeView> readAltarRecipes(RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        List<RecipeHolder<AltarRecipe>> recipes = new ArrayList<>(manager.getAllRecipesFor(ModRecipes.ALTAR_TYPE));
        // Sorting by id text makes the order independent of the manager's internal ordering, so
        // index-based selection is repeatable across loads.
        recipes.sort(Comparator.comparing(recipe -> recipe.id().toString()));
        List<AltarRecipeView> views = new ArrayList<>(recipes.size());
        for (RecipeHolder<AltarRecipe> holder : recipes) {
            AltarRecipe recipe = holder.value();
            // Null fields become empty values so the checks below can treat missing and empty the
            // same way.
            Ingredient input = recipe.input == null ? Ingredient.EMPTY : recipe.input;
            Ingredient catalyst = recipe.catalyst == null ? Ingredient.EMPTY : recipe.catalyst;
            ItemStack output = recipe.output == null ? ItemStack.EMPTY : recipe.output.copy();
            // These are the cases the AltarRecipeView constructor would reject or that can never
            // run. Skipping them keeps one malformed recipe from aborting the whole scan. For
            // example, a recipe with time 0 is dropped here instead of throwing.
            if (input.isEmpty() || output.isEmpty() || recipe.aura < 0 || recipe.time <= 0) {
                continue;
            }
            // The null signature is fine because the record constructor always recomputes it from
            // the other fields.
            views.add(new AltarRecipeView(holder.id(), input, output, catalyst, recipe.aura, recipe.time, null));
        }
        return List.copyOf(views);
    }

    /**
     * Single-catalyst convenience form: a null catalyst becomes an empty list, and no preferred
     * recipe is given.
     */
    public static Optional<AltarRecipeView> findAltarRecipe(
            Level level,
            ItemStack input,
            ItemStack catalyst,
            @Nullable ResourceLocation lockedRecipe) {
        return findAltarRecipe(level, input, catalyst == null ? List.of() : List.of(catalyst), lockedRecipe, null);
    }

    /**
     * Returns the locked recipe if it still exists and accepts the input. Otherwise it picks among
     * all cached recipes using the supplied catalysts and an optional preferred id. A null level
     * or an empty input yields no recipe.
     */
    public static Optional<AltarRecipeView> findAltarRecipe(
            Level level,
            ItemStack input,
            List<ItemStack> catalysts,
            @Nullable ResourceLocation lockedRecipe,
            @Nullable ResourceLocation preferredRecipe) {
        if (level == null || input == null || input.isEmpty()) {
            return Optional.empty();
        }
        RecipeManager manager = level.getRecipeManager();
        // A locked id that is unknown after a reload, or that no longer accepts this input, does
        // not block processing. Control falls through to normal selection.
        if (lockedRecipe != null) {
            Optional<AltarRecipeView> locked = NatureAuraRecipeScanner.find(manager, lockedRecipe)
                    .filter(recipe -> matchesLockedRecipe(recipe, input));
            if (locked.isPresent()) {
                return locked;
            }
        }
        return selectUnlockedRecipe(NatureAuraRecipeScanner.scan(manager), input, catalysts, preferredRecipe);
    }

    /**
     * Lists every recipe whose input accepts the stack and that either needs no catalyst or has
     * one of the given catalysts available. The list keeps the scanner's id order.
     */
    public static List<AltarRecipeView> matchingAltarRecipes(
            Level level,
            ItemStack input,
            List<ItemStack> catalysts) {
        if (level == null || input == null || input.isEmpty()) {
            return List.of();
        }
        return NatureAuraRecipeScanner.scan(level.getRecipeManager()).stream()
                .filter(recipe -> recipe.input().test(input))
                .filter(recipe -> !recipe.requiresCatalyst() || hasMatchingCatalyst(recipe, catalysts))
                .toList();
    }

    public static boolean hasMatchingCatalyst(AltarRecipeView recipe, List<ItemStack> catalysts) {
        // A simple catalyst ingredient with no items can never be matched.
        if (recipe == null || catalysts == null || recipe.catalyst().isSimple() && recipe.catalyst().hasNoItems()) {
            return false;
        }
        // Null and empty stacks are skipped, so a list of only empty slots never matches a
        // catalyst-requiring recipe.
        return catalysts.stream().anyMatch(stack -> stack != null
                && !stack.isEmpty()
                && recipe.catalyst().test(stack));
    }

    public static boolean isAltarInput(Level level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // A marked pattern input carries extra custom data that plain ingredients may reject, so
        // the marker is removed before testing.
        ItemStack tested = hasPatternRecipeMarker(stack) ? clearPatternRecipeMarker(stack) : stack;
        // With no level there is nothing to check against, and every non-empty stack is accepted.
        return level == null || NatureAuraRecipeScanner.scan(level.getRecipeManager()).stream()
                .anyMatch(recipe -> recipe.input().test(tested));
    }

    public static boolean isAltarCatalyst(Level level, ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        // Only recipes that need a catalyst count, and a simple catalyst ingredient listing no
        // items is skipped, matching the rule in hasMatchingCatalyst. As with isAltarInput, a null
        // level accepts any non-empty stack.
        return level == null || NatureAuraRecipeScanner.scan(level.getRecipeManager()).stream()
                .filter(AltarRecipeView::requiresCatalyst)
                .anyMatch(recipe -> (!recipe.catalyst().isSimple() || !recipe.catalyst().hasNoItems())
                        && recipe.catalyst().test(stack));
    }

    /**
     * The input test is computed here, and whether the lock still holds is decided by the
     * selection policy from two flags: whether the recipe exists and whether the input matches.
     */
    public static boolean matchesLockedRecipe(AltarRecipeView recipe, ItemStack input) {
        boolean inputMatches = recipe != null
                && input != null
                && !input.isEmpty()
                && recipe.input().test(input);
        return NatureAltarSelectionPolicy.lockedRecipeRemainsValid(recipe != null, inputMatches);
    }

    /**
     * Single-catalyst form used with an explicit recipe list. A null catalyst becomes an empty
     * list, and no preferred recipe is given.
     */
    static Optional<AltarRecipeView> selectUnlockedRecipe(
            List<AltarRecipeView> recipes,
            ItemStack input,
            ItemStack catalyst) {
        return selectUnlockedRecipe(recipes, input, catalyst == null ? List.of() : List.of(catalyst), null);
    }

    /**
     * Adapts the recipe list to the index-based selection policy. Each predicate takes a position
     * in recipes. A negative result from the policy means nothing was chosen.
     */
    static Optional<AltarRecipeView> selectUnlockedRecipe(
            List<AltarRecipeView> recipes,
            ItemStack input,
            List<ItemStack> catalysts,
            @Nullable ResourceLocation preferredRecipe) {
        if (recipes == null || input == null || input.isEmpty()) {
            return Optional.empty();
        }
        // True when at least one non-null, non-empty stack is supplied. An empty slot does not
        // count as a catalyst.
        boolean catalystPresent = catalysts != null && catalysts.stream()
                .anyMatch(stack -> stack != null && !stack.isEmpty());
        // Stays -1 when no preferred id is given or when it is not in the list. For example, a
        // preferred id found at position 2 of [a, b, c] gives 2.
        int preferredIndex = -1;
        if (preferredRecipe != null) {
            for (int index = 0; index < recipes.size(); index++) {
                if (preferredRecipe.equals(recipes.get(index).id())) {
                    preferredIndex = index;
                    break;
                }
            }
        }
        int selected = NatureAltarSelectionPolicy.select(
                recipes.size(),
                catalystPresent,
                index -> recipes.get(index).input().test(input),
                index -> recipes.get(index).requiresCatalyst(),
                index -> hasMatchingCatalyst(recipes.get(index), catalysts),
                preferredIndex);
        return selected < 0 ? Optional.empty() : Optional.of(recipes.get(selected));
    }

    /**
     * Converts a chosen recipe into the shared machine result: one item is consumed from
     * inputSlot, the output and duration come from the view, and the aura cost is reported under
     * the aura resource key.
     */
    static MachineRecipeResult toMachineRecipe(AltarRecipeView recipe, int inputSlot) {
        return new MachineRecipeResult(
                recipe.id(),
                recipe.output(),
                recipe.duration(),
                List.of(new InputUse(inputSlot, 1)),
                -1,
                -1,
                null,
                null,
                Map.of(NatureAuraMachineConfig.AURA_RESOURCE, recipe.auraCost()));
    }

    /**
     * Builds a context item for the given recipe, or returns an empty stack when the level or id
     * is missing or the recipe is unknown to the cached catalog.
     */
    public static ItemStack createPatternContext(Level level, ResourceLocation recipeId) {
        if (level == null || recipeId == null) {
            return ItemStack.EMPTY;
        }
        Optional<AltarRecipeView> recipe = NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId);
        if (recipe.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack context = new ItemStack(NaturesAuraRegistries.NATURE_ALTAR_CONTEXT_ITEM.get());
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.putString("nature_altar_recipe", recipeId.toString());
        // The signature is stored so a later check can tell whether the recipe behind this id has
        // changed.
        data.putString("nature_altar_recipe_signature", recipeSignature(recipe.get()));
        // The catalyst key is written only when the catalyst ingredient lists at least one
        // non-empty item. The pick is the same deterministic one as representativeChoice.
        representativeChoice(recipe.get().catalyst())
                .ifPresent(stack -> data.putString(
                        "nature_altar_catalyst_item",
                        BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()));
        context.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return context;
    }

    /**
     * Reads the recipe id stored on a stack. It returns null when the stack, its custom data or
     * the stored string is empty, when the string does not parse, or when the parsed id has a
     * blank path.
     */
    public static ResourceLocation patternRecipe(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null || data.isEmpty()) {
            return null;
        }
        // CompoundTag.getString returns an empty string for a missing key, so a missing key is
        // caught by the blank check below.
        String value = data.getUnsafe().getString("nature_altar_recipe");
        if (value.isBlank()) {
            return null;
        }
        ResourceLocation parsed = ResourceLocation.tryParse(value);
        return parsed == null || parsed.getPath().isBlank() ? null : parsed;
    }

    public static boolean isPatternContext(ItemStack stack) {
        return stack != null
                && !stack.isEmpty()
                && stack.is(NaturesAuraRegistries.NATURE_ALTAR_CONTEXT_ITEM.get());
    }

    /**
     * Only the recipe id key counts as a marker. Stacks carrying just the other context keys still
     * report false here.
     */
    public static boolean hasPatternRecipeMarker(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.getUnsafe().contains("nature_altar_recipe");
    }

    /**
     * Returns the input as recipes should see it: a marker-free copy for marked stacks, or the
     * same instance otherwise.
     */
    public static ItemStack recipeInputView(ItemStack stack) {
        return hasPatternRecipeMarker(stack) ? clearPatternRecipeMarker(stack) : stack;
    }

    /**
     * Marks the input with the recipe id only, without a recipe signature.
     * Prefer {@link #markPatternInput(ItemStack, ItemStack)}.
     */
    @Deprecated(forRemoval = false)
    public static ItemStack markPatternInput(ItemStack stack, ResourceLocation recipeId) {
        if (stack == null || stack.isEmpty() || recipeId == null) {
            return stack == null ? ItemStack.EMPTY : stack.copy();
        }
        ItemStack marked = stack.copy();
        CustomData.update(DataComponents.CUSTOM_DATA, marked,
                data -> data.putString("nature_altar_recipe", recipeId.toString()));
        return marked;
    }

    /**
     * Copies the recipe id and signature from a valid context item onto a copy of the stack. If
     * the context is not a pattern context, or lacks either value, an unmarked copy is returned.
     * Either way the caller gets a new stack.
     */
    public static ItemStack markPatternInput(ItemStack stack, ItemStack context) {
        if (stack == null || stack.isEmpty() || !isPatternContext(context)) {
            return stack == null ? ItemStack.EMPTY : stack.copy();
        }
        CustomData source = context.get(DataComponents.CUSTOM_DATA);
        if (source == null) {
            return stack.copy();
        }
        net.minecraft.nbt.CompoundTag sourceTag = source.getUnsafe();
        String recipe = sourceTag.getString("nature_altar_recipe");
        String signature = sourceTag.getString("nature_altar_recipe_signature");
        if (recipe.isBlank() || signature.isBlank()) {
            return stack.copy();
        }
        ItemStack marked = stack.copy();
        CustomData.update(DataComponents.CUSTOM_DATA, marked, data -> {
            data.putString("nature_altar_recipe", recipe);
            data.putString("nature_altar_recipe_signature", signature);
        });
        return marked;
    }

    /**
     * Returns a copy without any of the four context keys. Other custom data on the stack is kept.
     */
    public static ItemStack clearPatternRecipeMarker(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return stack == null ? ItemStack.EMPTY : stack.copy();
        }
        ItemStack cleared = stack.copy();
        CustomData existing = cleared.get(DataComponents.CUSTOM_DATA);
        if (existing == null) {
            return cleared;
        }
        // copyTag works on a copy, so edits below do not change the custom data of the original
        // stack.
        net.minecraft.nbt.CompoundTag data = existing.copyTag();
        boolean hasContextData = data.contains("nature_altar_recipe")
                || data.contains("nature_altar_recipe_signature")
                || data.contains("nature_altar_catalog_version")
                || data.contains("nature_altar_catalyst_item");
        if (!hasContextData) {
            return cleared;
        }
        data.remove("nature_altar_recipe");
        data.remove("nature_altar_recipe_signature");
        data.remove("nature_altar_catalog_version");
        data.remove("nature_altar_catalyst_item");
        // When the context keys were the only custom data, the component is removed entirely
        // rather than left as an empty entry.
        if (data.isEmpty()) {
            cleared.remove(DataComponents.CUSTOM_DATA);
        } else {
            cleared.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        }
        return cleared;
    }

    /**
     * Like patternMarkerMatchesRecipe, but also requires the stack to be the context item itself.
     */
    public static boolean patternContextMatchesRecipe(Level level, ItemStack context, ResourceLocation recipeId) {
        return isPatternContext(context) && patternMarkerMatchesRecipe(level, context, recipeId);
    }

    /**
     * A marker matches only if its stored id equals recipeId and its stored signature equals the
     * signature of that recipe in the current catalog. A recipe changed by a data reload therefore
     * invalidates older markers, and a stack marked by the id-only method never matches because
     * its signature is blank.
     */
    public static boolean patternMarkerMatchesRecipe(Level level, ItemStack stack, ResourceLocation recipeId) {
        if (level == null || recipeId == null || !hasPatternRecipeMarker(stack) || !recipeId.equals(patternRecipe(stack))) {
            return false;
        }
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        if (data == null) {
            return false;
        }
        String storedSignature = data.getUnsafe().getString("nature_altar_recipe_signature");
        return !storedSignature.isBlank()
                && NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId)
                .map(NatureAuraRecipeBridge::recipeSignature)
                .filter(storedSignature::equals)
                .isPresent();
    }

    /**
     * An empty string stands for a null recipe. Signature checks reject blank values, so an empty
     * string never counts as a match.
     */
    public static String recipeSignature(AltarRecipeView recipe) {
        return recipe == null ? "" : recipe.signature();
    }

    /**
     * Joins every recipe field that affects crafting into one string and returns its SHA-256
     * digest as 64 lowercase hex characters. Changing the output count, aura cost, duration or any
     * ingredient item changes the signature.
     */
    private static String computeRecipeSignature(
            Ingredient input,
            ItemStack output,
            Ingredient catalyst,
            int auraCost,
            int duration) {
        String payload = ingredientSignature(input)
                + "->"
                + stackSignature(output)
                + "|catalyst="
                + ingredientSignature(catalyst)
                + "|aura="
                + auraCost
                + "|time="
                + duration;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(digest);
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    /**
     * Item signatures are sorted before joining, so two ingredients listing the same items in a
     * different order give the same text. An empty ingredient gives an empty string.
     */
    private static String ingredientSignature(Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) {
            return "";
        }
        return java.util.Arrays.stream(ingredient.getItems())
                .filter(stack -> stack != null && !stack.isEmpty())
                .map(NatureAuraRecipeBridge::stackSignature)
                .sorted()
                .collect(java.util.stream.Collectors.joining(","));
    }

    /**
     * Item id, count and component patch together, so two stacks of the same item with different
     * data or counts give different text.
     */
    private static String stackSignature(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return "";
        }
        return BuiltInRegistries.ITEM.getKey(stack.getItem())
                + "@"
                + stack.getCount()
                + "|"
                + stack.getComponentsPatch();
    }

    public static Optional<ItemStack> representativeChoice(Ingredient ingredient) {
        if (ingredient == null || ingredient.isEmpty()) {
            return Optional.empty();
        }
        // Picks the stack with the smallest id-plus-components text, so the same ingredient always
        // yields the same representative, returned with a count of 1.
        return java.util.Arrays.stream(ingredient.getItems())
                .filter(stack -> stack != null && !stack.isEmpty())
                .min(java.util.Comparator.comparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + "|" + stack.getComponentsPatch()))
                .map(stack -> stack.copyWithCount(1));
    }


    /**
     * Immutable snapshot of one altar recipe with its precomputed signature. All lookups, pattern
     * markers and machine results in this file work on these views rather than on the mod's recipe
     * objects.
     */
    public record AltarRecipeView(
            ResourceLocation id,
            Ingredient input,
            ItemStack output,
            Ingredient catalyst,
            int auraCost,
            int duration,
            String signature) {
        /**
         * The signature argument is ignored and always replaced. This is why readAltarRecipes can
         * pass null and why a view can never carry a signature that disagrees with its fields.
         */
        public AltarRecipeView {
            Objects.requireNonNull(id, "id");
            input = input == null ? Ingredient.EMPTY : input;
            // Copying on the way in and again in output() keeps callers from changing the stored
            // stack.
            output = output == null ? ItemStack.EMPTY : output.copy();
            catalyst = catalyst == null ? Ingredient.EMPTY : catalyst;
            if (auraCost < 0) {
                throw new IllegalArgumentException("Aura cost cannot be negative");
            }
            if (duration <= 0) {
                throw new IllegalArgumentException("Recipe duration must be positive");
            }
            signature = computeRecipeSignature(input, output, catalyst, auraCost, duration);
        }

        @Override
        public ItemStack output() {
            return output.copy();
        }

        /**
         * Any non-empty catalyst ingredient counts as required, even one that lists no items.
         * Matching code handles that case separately.
         */
        public boolean requiresCatalyst() {
            return !catalyst.isEmpty();
        }
    }
}
