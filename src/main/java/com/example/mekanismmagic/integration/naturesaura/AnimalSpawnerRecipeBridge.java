/*
 * Reads Nature's Aura animal spawner recipes from a recipe manager into validated, immutable
 * views, caches them per manager, and matches machine input slots against them. readRecipes drops
 * unsupported or malformed recipes and sorts the rest by id text. scan keeps one catalog per
 * RecipeManager and rebuilds it whenever NatureAuraRecipeScanner.version reports a different
 * number. Each view matches a slot list by building an ingredient-to-slot table for
 * BoundedSlotMatcher, then turns the assignment into InputUse entries and a MachineRecipeResult
 * that carries the aura cost. A SHA-256 signature of entity, costs and ingredient contents gives
 * recipes with equal content an equal key whatever their ids.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.common.recipe.BoundedSlotMatcher;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.Helper;
import de.ellpeck.naturesaura.recipes.AnimalSpawnerRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public final class AnimalSpawnerRecipeBridge {

    /**
     * Upper bound shared by recipe ingredients and input slots: views with more ingredients are
     * rejected, and match returns empty for longer slot lists.
     */
    public static final int INPUT_SLOT_COUNT = 6;

    public record AnimalSpawnerRecipeView(
            ResourceLocation id,
            EntityType<?> entityType,
            List<Ingredient> ingredients,
            List<Integer> inputAmounts,
            int auraCost,
            int time,
            String signature) {
        /**
         * The empty signature passed here never survives, because the compact constructor always
         * overwrites the signature with a computed one.
         */
        public AnimalSpawnerRecipeView(
                ResourceLocation id,
                EntityType<?> type,
                List<Ingredient> ingredients,
                List<Integer> amounts,
                int aura,
                int time) {
            this(id, type, ingredients, amounts, aura, time, "");
        }

        /**
         * Ingredient i pairs with inputAmounts entry i, so both lists must be the same length and
         * in the same order. Failing any rule throws rather than producing a partial view. The
         * lists are copied before the signature is computed, so the hash reflects exactly what the
         * view holds.
         */
        public AnimalSpawnerRecipeView {
            if (id == null || entityType == null || ingredients == null || inputAmounts == null
                    || ingredients.isEmpty() || ingredients.size() > INPUT_SLOT_COUNT
                    || ingredients.size() != inputAmounts.size() || auraCost < 0 || time <= 0
                    || ingredients.stream().anyMatch(i -> i == null || i.isEmpty())
                    || inputAmounts.stream().anyMatch(a -> a == null || a <= 0)) {
                throw new IllegalArgumentException("Invalid animal spawner recipe");
            }
            ingredients = List.copyOf(ingredients);
            inputAmounts = List.copyOf(inputAmounts);
            signature = signatureOf(entityType, ingredients, inputAmounts, auraCost, time);
        }

        public ResourceLocation entityId() {
            return BuiltInRegistries.ENTITY_TYPE.getKey(entityType);
        }

        public ItemStack outputEgg() {
            return AnimalSpawnEggs.forType(entityType);
        }

        /**
         * Succeeds only when the number of occupied slots equals the number of ingredients, so a
         * stray extra item fails the match. For example, two ingredients with slots [seeds, empty,
         * wheat] pass this count, but [seeds, dirt, wheat] does not. Null or oversized lists
         * return empty.
         */
        public Optional<List<InputUse>> match(List<ItemStack> stacks) {
            if (stacks == null || stacks.size() > INPUT_SLOT_COUNT) {
                return Optional.empty();
            }
            long nonEmpty = stacks.stream().filter(stack -> stack != null && !stack.isEmpty()).count();
            if (nonEmpty != ingredients.size()) {
                return Optional.empty();
            }
            boolean[][] allowed = new boolean[ingredients.size()][stacks.size()];
            int[] capacities = new int[stacks.size()];
            for (int slot = 0; slot < stacks.size(); slot++) {
                ItemStack stack = stacks.get(slot);
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                // Occupied slots get capacity 1 and empty ones keep 0, so BoundedSlotMatcher may
                // not assign an ingredient to an empty slot.
                capacities[slot] = 1;
                for (int i = 0; i < ingredients.size(); i++) {
                    // A slot qualifies only if the ingredient accepts the item and the stack holds
                    // at least the required amount; an amount of 4 against a stack of 3 is false.
                    allowed[i][slot] = stack.getCount() >= inputAmounts.get(i)
                            && ingredients.get(i).test(stack);
                }
            }
            Optional<BoundedSlotMatcher.Assignment> assignment =
                    BoundedSlotMatcher.assign(allowed, capacities);
            if (assignment.isEmpty()) {
                return Optional.empty();
            }
            // The assignment is indexed by ingredient and holds a slot index, so each InputUse
            // records which slot pays which amount.
            int[] assigned = assignment.get().ingredientSlots();
            List<InputUse> uses = new ArrayList<>(assigned.length);
            for (int i = 0; i < assigned.length; i++) {
                uses.add(new InputUse(assigned[i], inputAmounts.get(i)));
            }
            return Optional.of(List.copyOf(uses));
        }

        public MachineRecipeResult toMachineRecipe(List<InputUse> inputs) {
            // The aura cost travels as a resource entry keyed by AURA_RESOURCE rather than as a
            // fixed field.
            return new MachineRecipeResult(id, outputEgg(), time, inputs, -1, -1, null, null,
                    Map.of(NatureAuraMachineConfig.AURA_RESOURCE, auraCost));
        }
    }

    private AnimalSpawnerRecipeBridge() {
    }

    /**
     * Recipes that would make the view constructor throw, or whose entity has no supported spawn
     * egg, are skipped instead. Amounts come from Helper.getIngredientAmount for each ingredient.
     * Sorting by id text keeps the list order stable between reloads. A null manager yields an
     * empty list.
     */
    public static List<AnimalSpawnerRecipeView> readRecipes(RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        List<AnimalSpawnerRecipeView> recipes = new ArrayList<>();
        for (RecipeHolder<AnimalSpawnerRecipe> holder :
                manager.getAllRecipesFor(ModRecipes.ANIMAL_SPAWNER_TYPE)) {
            AnimalSpawnerRecipe recipe = holder.value();
            if (!AnimalSpawnEggs.supported(recipe.entity)
                    || recipe.ingredients == null || recipe.ingredients.isEmpty()
                    || recipe.ingredients.size() > INPUT_SLOT_COUNT
                    || recipe.aura < 0
                    || recipe.time <= 0
                    || recipe.ingredients.stream().anyMatch(i -> i == null || i.isEmpty()
                    || Helper.getIngredientAmount(i) <= 0)) {
                continue;
            }
            recipes.add(new AnimalSpawnerRecipeView(holder.id(), recipe.entity,
                    recipe.ingredients, recipe.ingredients.stream()
                    .map(Helper::getIngredientAmount).toList(), recipe.aura, recipe.time));
        }
        recipes.sort(Comparator.comparing(view -> view.id().toString()));
        return List.copyOf(recipes);
    }

    private record Catalog(long version, List<AnimalSpawnerRecipeView> recipes) {
    }

    /**
     * Weak keys let a manager's catalog disappear once the manager itself is no longer referenced.
     * Access goes through the synchronized scan.
     */
    private static final Map<RecipeManager, Catalog> CATALOGS = new WeakHashMap<>();

    /**
     * Returns the cached list while the manager's version is unchanged; otherwise it re-reads all
     * recipes and replaces the cached list.
     */
    public static synchronized List<AnimalSpawnerRecipeView> scan(RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        long version = NatureAuraRecipeScanner.version(manager);
        Catalog catalog = CATALOGS.get(manager);
        if (catalog == null || catalog.version() != version) {
            catalog = new Catalog(version, readRecipes(manager));
            CATALOGS.put(manager, catalog);
        }
        return catalog.recipes();
    }

    /**
     * With no level, every non-empty stack counts as an input. With a level, the stack must
     * satisfy at least one ingredient of at least one scanned recipe.
     */
    static boolean isInput(Level level, ItemStack stack) {
        return stack != null && !stack.isEmpty() && (level == null
                || scan(level.getRecipeManager()).stream().anyMatch(r -> r.ingredients().stream()
                .anyMatch(ingredient -> ingredient.test(stack))));
    }

    public static List<AnimalSpawnerRecipeView> matching(RecipeManager manager, List<ItemStack> stacks) {
        // Keeps scan order, so results come back sorted by recipe id.
        return scan(manager).stream().filter(recipe -> recipe.match(stacks).isPresent()).toList();
    }

    private static String signatureOf(EntityType<?> type, List<Ingredient> ingredients,
            List<Integer> amounts, int aura, int time) {
        StringBuilder value = new StringBuilder(BuiltInRegistries.ENTITY_TYPE.getKey(type)
                + "|aura=" + aura + "|time=" + time);
        for (int i = 0; i < ingredients.size(); i++) {
            String variants = Arrays.stream(ingredients.get(i).getItems())
                    .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + "@"
                            + stack.getCount() + "|" + stack.getComponentsPatch())
                    .sorted()
                    .collect(Collectors.joining(","));
            value.append("|ingredient=").append(variants).append("@amount=")
                    .append(amounts.get(i));
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(value.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            // Every Java platform is required to provide SHA-256, so this branch is not expected
            // to run.
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }
}
