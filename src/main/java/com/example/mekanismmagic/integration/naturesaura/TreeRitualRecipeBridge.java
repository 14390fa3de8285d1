/*
 * Reads Nature's Aura tree ritual recipes from a RecipeManager, drops the ones a machine with
 * eight material slots cannot run, and caches the resulting immutable views per manager until that
 * manager's version number changes. findRecipe walks the cached views in id order and asks each
 * view to assign the machine's material stacks to its ingredients. The first view that fits
 * becomes a Match, which adds the fixed sapling and gold powder costs to build a
 * MachineRecipeResult. isMaterial and isSapling use the same cache to decide what a slot may
 * accept. Each view also carries a SHA-256 signature of its contents that does not depend on
 * ingredient order.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.integration.common.recipe.BoundedSlotMatcher;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import de.ellpeck.naturesaura.recipes.ModRecipes;
import de.ellpeck.naturesaura.recipes.TreeRitualRecipe;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** 自然祭坛配方的只读来源。 */
public final class TreeRitualRecipeBridge {

    /**
     * Upper bound on ingredient count: readRecipes skips recipes needing more, the view
     * constructor rejects them, and matchMaterials refuses material lists longer than this.
     */
    public static final int MATERIAL_SLOTS = 8;
    /**
     * Gold powder taken from the gold powder slot on every operation, whatever the recipe.
     */
    public static final int GOLD_POWDER_PER_OPERATION = 16;

    /**
     * Keys are held weakly, so a manager that is no longer referenced elsewhere lets its catalog
     * be collected; the map is only read and written inside the synchronized scan.
     */
    private static final Map<RecipeManager, Catalog> CATALOGS = new WeakHashMap<>();

    private TreeRitualRecipeBridge() {
    }

    /** 读取并解释源 Mod 的原生自然祭坛配方，跳过无效配方。 */
    public static List<TreeRitualRecipeView> readRecipes(@Nullable RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        List<RecipeHolder<TreeRitualRecipe>> holders = new ArrayList<>(
                manager.getAllRecipesFor(ModRecipes.TREE_RITUAL_TYPE));
        // Sorting by id string fixes the iteration order, so when several recipes accept the same
        // inputs findRecipe always picks the same one, whatever order the manager returns.
        holders.sort(Comparator.comparing(holder -> holder.id().toString()));
        List<TreeRitualRecipeView> recipes = new ArrayList<>();
        for (RecipeHolder<TreeRitualRecipe> holder : holders) {
            TreeRitualRecipe recipe = holder.value();
            // Each condition here mirrors a check in the view constructor, so an invalid recipe is
            // skipped instead of making that constructor throw and abort the whole read.
            if (recipe.saplingType == null || recipe.saplingType.isEmpty()
                    || recipe.output == null || recipe.output.isEmpty()
                    || recipe.time <= 0
                    || recipe.ingredients == null || recipe.ingredients.isEmpty()
                    || recipe.ingredients.size() > MATERIAL_SLOTS
                    || recipe.ingredients.stream().anyMatch(ingredient -> ingredient == null
                            || ingredient.isEmpty())) {
                continue;
            }
            recipes.add(new TreeRitualRecipeView(holder.id(), recipe.saplingType, recipe.ingredients,
                    recipe.output, recipe.time));
        }
        // The returned list is unmodifiable, which lets scan hand the same cached list to every
        // caller.
        return List.copyOf(recipes);
    }

    /** 按 RecipeManager 版本缓存自然祭坛配方视图。 */
    public static synchronized List<TreeRitualRecipeView> scan(@Nullable RecipeManager manager) {
        if (manager == null) {
            return List.of();
        }
        // With no cached catalog, or a version different from the cached one, the list is rebuilt
        // by readRecipes; otherwise the earlier list is returned without reading the manager
        // again.
        long version = NatureAuraRecipeScanner.version(manager);
        Catalog catalog = CATALOGS.get(manager);
        if (catalog == null || catalog.version() != version) {
            catalog = new Catalog(version, readRecipes(manager));
            CATALOGS.put(manager, catalog);
        }
        return catalog.recipes();
    }

    /**
     * With no level there are no recipes to check against, so any non-empty stack is accepted;
     * with a level, the stack must satisfy at least one ingredient of at least one valid recipe.
     */
    static boolean isMaterial(@Nullable Level level, ItemStack stack) {
        return stack != null && !stack.isEmpty() && (level == null || scan(level.getRecipeManager()).stream()
                .anyMatch(recipe -> recipe.ingredients().stream().anyMatch(ingredient -> ingredient.test(stack))));
    }

    /**
     * Same rule as isMaterial, tested against each recipe's sapling ingredient instead of its
     * materials.
     */
    static boolean isSapling(@Nullable Level level, ItemStack stack) {
        return stack != null && !stack.isEmpty() && (level == null || scan(level.getRecipeManager()).stream()
                .anyMatch(recipe -> recipe.sapling().test(stack)));
    }

    /** 按树苗和所有材料查找，返回首个匹配的配方。 */
    public static Optional<Match> findRecipe(
            @Nullable Level level, List<ItemStack> materials, ItemStack sapling) {
        if (level == null || sapling == null || sapling.isEmpty()) {
            return Optional.empty();
        }
        // Recipes are tried in id order, and the search stops at the first one whose sapling and
        // materials all fit.
        for (TreeRitualRecipeView recipe : scan(level.getRecipeManager())) {
            Optional<List<InputUse>> uses = recipe.matchMaterials(materials, sapling);
            if (uses.isPresent()) {
                return Optional.of(new Match(recipe, uses.get()));
            }
        }
        return Optional.empty();
    }

    public record Match(TreeRitualRecipeView recipe, List<InputUse> inputs) {

        public Match {
            inputs = List.copyOf(inputs);
        }

        /** 材料使用量之外，再加上槽位 19 的树苗和槽位 20 的金粉消耗。 */
        public MachineRecipeResult machineRecipe() {
            // Appends to a fresh list so the match's own inputs stay unchanged; for example,
            // material uses (0, 1) and (3, 2) become those two plus one sapling from the sapling
            // slot and sixteen gold powder from the gold powder slot.
            List<InputUse> allInputs = new ArrayList<>(inputs);
            allInputs.add(new InputUse(TreeRitualProcessorBlockEntity.SAPLING_SLOT, 1));
            allInputs.add(new InputUse(TreeRitualProcessorBlockEntity.GOLD_POWDER_SLOT,
                    GOLD_POWDER_PER_OPERATION));
            return new MachineRecipeResult(recipe.id(), recipe.output(), recipe.time(), allInputs, -1);
        }
    }

    /** 单个自然祭坛配方的可复现只读表示。 */
    public record TreeRitualRecipeView(
            ResourceLocation id,
            Ingredient sapling,
            List<Ingredient> ingredients,
            ItemStack output,
            int time,
            String signature) {

        public TreeRitualRecipeView(
                ResourceLocation id,
                Ingredient sapling,
                List<Ingredient> ingredients,
                ItemStack output,
                int time) {
            // The canonical constructor always recomputes the signature from the contents, so the
            // value passed here has no effect.
            this(id, sapling, ingredients, output, time, "");
        }

        public TreeRitualRecipeView(
                ResourceLocation id,
                Ingredient sapling,
                List<Ingredient> ingredients,
                ItemStack output,
                int time,
                String signature) {
            Objects.requireNonNull(id, "id");
            Objects.requireNonNull(sapling, "sapling");
            Objects.requireNonNull(output, "output");
            // List.copyOf throws on a null list or a null element, and gives the record an
            // immutable list that later changes to the caller's list cannot reach.
            ingredients = List.copyOf(ingredients);
            if (sapling.isEmpty() || output.isEmpty() || time <= 0 || ingredients.isEmpty()
                    || ingredients.size() > MATERIAL_SLOTS
                    || ingredients.stream().anyMatch(Ingredient::isEmpty)) {
                throw new IllegalArgumentException("Invalid tree ritual recipe");
            }
            // The stored output is a private copy and the accessor copies again, so no caller can
            // change the count or components of the recipe result.
            output = output.copy();
            // Computed from the validated contents, so two views with the same sapling, ingredient
            // set, output and time share a signature even if their ids or ingredient order differ.
            signature = signatureOf(sapling, ingredients, output, time);
            this.id = id;
            this.sapling = sapling;
            this.ingredients = ingredients;
            this.output = output;
            this.time = time;
            this.signature = signature;
        }

        public ItemStack output() {
            return output.copy();
        }

        /**
         * Returns the per-slot consumption when the sapling matches and the matcher can cover the
         * ingredients from the given material slots; slot numbers in the result are positions in
         * the materials list.
         */
        public Optional<List<InputUse>> matchMaterials(List<ItemStack> materials, ItemStack saplingStack) {
            if (materials == null || materials.size() > MATERIAL_SLOTS
                    || saplingStack == null || saplingStack.isEmpty() || !sapling.test(saplingStack)) {
                return Optional.empty();
            }
            // One row per ingredient and one column per material slot; a null or empty slot keeps
            // capacity zero and an all-false column, so it can never be assigned.
            boolean[][] compatible = new boolean[ingredients.size()][materials.size()];
            int[] capacities = new int[materials.size()];
            for (int slot = 0; slot < materials.size(); slot++) {
                ItemStack stack = materials.get(slot);
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                // The stack size is passed to BoundedSlotMatcher as this slot's capacity.
                capacities[slot] = stack.getCount();
                for (int ingredient = 0; ingredient < ingredients.size(); ingredient++) {
                    compatible[ingredient][slot] = ingredients.get(ingredient).test(stack);
                }
            }
            // Only slots with a positive consumed count become InputUse entries, so consumed [1,
            // 0, 2] yields slot 0 taking 1 and slot 2 taking 2; if the matcher finds nothing, the
            // Optional stays empty.
            return BoundedSlotMatcher.match(compatible, capacities).map(consumed -> {
                List<InputUse> uses = new ArrayList<>();
                for (int slot = 0; slot < consumed.length; slot++) {
                    if (consumed[slot] > 0) {
                        uses.add(new InputUse(slot, consumed[slot]));
                    }
                }
                return List.copyOf(uses);
            });
        }
    }

    private static String signatureOf(
            Ingredient sapling,
            List<Ingredient> ingredients,
            ItemStack output,
            int time) {
        // Ingredient signatures are sorted before joining, so the same ingredients listed in
        // another order give the same string and therefore the same digest.
        String value = ingredientSignature(sapling) + "|"
                + ingredients.stream()
                        .map(TreeRitualRecipeBridge::ingredientSignature)
                        .sorted()
                        .collect(Collectors.joining(";")) + "|"
                + stackSignature(output) + "|" + time;
        try {
            // The hex form of a SHA-256 digest is always 64 characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            // Every standard Java platform must provide SHA-256, so this branch only turns the
            // checked exception into an unchecked one.
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    private static String ingredientSignature(Ingredient ingredient) {
        // Items within one ingredient are sorted as well, so listing the same alternatives in
        // another order does not change the signature.
        return Arrays.stream(ingredient.getItems())
                .map(TreeRitualRecipeBridge::stackSignature)
                .sorted()
                .collect(Collectors.joining(","));
    }

    private static String stackSignature(ItemStack stack) {
        // Joins the item's registry key, stack count and component patch, so stacks of the same
        // item that differ only in count or components give different signatures.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + "@" + stack.getCount()
                + "|" + stack.getComponentsPatch();
    }

    /**
     * Pairs a manager version with the list built from it, so scan can tell when the list is out
     * of date.
     */
    private record Catalog(long version, List<TreeRitualRecipeView> recipes) {
    }
}
