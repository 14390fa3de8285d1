/*
 * Turns the upstream clibano recipes, apply-modifier smithing recipes, rituals and registry
 * definitions into the catalog's own view records, and runs upstream matching and assembly on
 * copies of the caller's stacks. read builds one LoadedCatalog whose snapshot views and
 * NativeRecipes holders come from the same recipe-manager pass, so every id in the snapshot maps
 * also keys the native maps. readDisplay builds a separate display snapshot that groups items by
 * fire medium and enhancer id. Fire levels are compared by upstream ClibanoFireType ordinal after
 * converting with nativeFire.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.residue.ResidueType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.circle.MagicCircleType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualRequirements;
import com.stal111.forbidden_arcanus.common.item.crafting.ApplyModifierRecipe;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipeInput;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerDefinition;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerHelper;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerTarget;
import com.stal111.forbidden_arcanus.common.item.enhancer.effect.EnhancerEffect;
import com.stal111.forbidden_arcanus.common.item.enhancer.effect.MultiplySoulDurationEffect;
import com.stal111.forbidden_arcanus.core.init.ModRecipeTypes;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.level.Level;

/** Confines Forbidden & Arcanus recipe API access to this optional-integration package. */
public final class ForbiddenArcanus261Bridge {
    private ForbiddenArcanus261Bridge() {}

    /**
     * Builds display data from every registered item. Clibano entries look up their enhancer items
     * and residue view from maps filled earlier in this method, so those maps must be complete
     * before the recipe loop runs.
     */
    static ForbiddenRecipeDisplayCatalog.DisplaySnapshot readDisplay(RecipeManager recipeManager,
            RegistryAccess registries) {
        // Items are sorted by registry key string so display order is stable between runs. Each
        // default instance is cut to count 1, and empty stacks such as air's default instance are
        // dropped.
        List<ItemStack> items = BuiltInRegistries.ITEM.stream()
                .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .map(item -> item.getDefaultInstance().copyWithCount(1))
                .filter(stack -> !stack.isEmpty())
                .toList();
        Map<ForbiddenArcanusRecipeCatalog.FireType, List<ItemStack>> fire = new EnumMap<>(
                ForbiddenArcanusRecipeCatalog.FireType.class);
        // Plain fire gets an empty list. Only soul fire and enchanted fire are scanned for medium
        // items.
        fire.put(ForbiddenArcanusRecipeCatalog.FireType.FIRE, List.of());
        for (ForbiddenArcanusRecipeCatalog.FireType type : List.of(
                ForbiddenArcanusRecipeCatalog.FireType.SOUL_FIRE,
                ForbiddenArcanusRecipeCatalog.FireType.ENCHANTED_FIRE)) {
            // An item whose upstream fire type maps to FIRE lands in neither list. The copy keeps
            // the lookup away from the shared stack in items.
            fire.put(type, items.stream().filter(media -> fireType(media.copy()) == type).toList());
        }
        // LinkedHashMap keeps first-seen order, which follows the sorted item order. Several items
        // can share one enhancer id, and each is appended to that id's list.
        Map<ResourceLocation, List<ItemStack>> enhancers = new LinkedHashMap<>();
        for (ItemStack stack : items) {
            enhancerId(registries, stack.copy()).ifPresent(id ->
                    enhancers.computeIfAbsent(id, ignored -> new ArrayList<>()).add(stack));
        }
        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.ResidueView> residues = new LinkedHashMap<>();
        registries.registryOrThrow(FARegistries.RESIDUE_TYPE).holders().forEach(holder -> {
            ResidueType.CombineInfo combine = holder.value().combineInfo();
            residues.put(holder.key().location(), new ForbiddenArcanusRecipeCatalog.ResidueView(
                    holder.key().location(), combine.requiredAmount(), combine.result()));
        });
        List<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> clibano = new ArrayList<>();
        // Recipes are sorted by id string here, while read keeps the recipe manager's order.
        recipeManager.getAllRecipesFor(ModRecipeTypes.CLIBANO_COMBUSTION.get()).stream()
                .sorted(Comparator.comparing(holder -> holder.id().toString()))
                .forEach(holder -> {
                    ForbiddenArcanusRecipeCatalog.ClibanoRecipeView view = clibanoView(holder, registries);
                    // A recipe with no required enhancer, or whose enhancer id matched no item,
                    // gets an empty item list.
                    List<ItemStack> enhancerItems = view.requiredEnhancer()
                            .map(id -> enhancers.getOrDefault(id, List.of())).orElse(List.of());
                    // If the residue type id is missing from the residues map, get returns null
                    // and Optional.map turns that into an empty Optional.
                    java.util.Optional<ForbiddenArcanusRecipeCatalog.ResidueView> residue = view.residue()
                            .map(chance -> residues.get(chance.type()));
                    clibano.add(new ForbiddenRecipeDisplayCatalog.ClibanoDisplay(view, enhancerItems, residue, fire,
                            ForbiddenRecipeDisplayCatalog.signature(registries, view, enhancerItems, residue, fire)));
                });
        // The second list is always empty here. Rituals come from the sibling bridge and use the
        // same sorted items and enhancer map.
        return new ForbiddenRecipeDisplayCatalog.DisplaySnapshot(clibano, List.of(),
                HephaestusForge261Bridge.readDisplayRituals(registries, items, enhancers));
    }

    /**
     * Returns empty when the id is unknown or names a recipe that is not an ApplyModifierRecipe.
     */
    public static Optional<ItemStack> previewApplyModifier(RecipeManager recipeManager, RegistryAccess registries,
            ResourceLocation recipeId, ItemStack base) {
        Optional<RecipeHolder<?>> holder = recipeManager.byKey(recipeId);
        return holder.isPresent() && holder.get().value() instanceof ApplyModifierRecipe recipe
                ? previewApplyModifier(recipe, registries, base) : Optional.empty();
    }

    /**
     * Builds a sample smithing input from the recipe's own template and addition stacks so the
     * modified result can be shown for one base item.
     */
    private static Optional<ItemStack> previewApplyModifier(ApplyModifierRecipe recipe, RegistryAccess registries,
            ItemStack base) {
        if (base.isEmpty()) {
            return Optional.empty();
        }
        // Only a single unit is checked and assembled, so the preview never depends on how many
        // items the caller holds.
        ItemStack unit = base.copyWithCount(1);
        if (!recipe.isBaseIngredient(unit)) {
            return Optional.empty();
        }
        // The first listed stack that the recipe also accepts is used. The same rule picks the
        // addition below.
        Optional<ItemStack> template = Arrays.stream(recipe.template().getItems())
                .filter(stack -> !stack.isEmpty() && recipe.isTemplateIngredient(stack.copy())).findFirst();
        Optional<ItemStack> addition = Arrays.stream(recipe.addition().getItems())
                .filter(stack -> !stack.isEmpty() && recipe.isAdditionIngredient(stack.copy())).findFirst();
        // If either ingredient lists no accepted stack, no input can be built, so there is no
        // preview.
        if (template.isEmpty() || addition.isEmpty()) {
            return Optional.empty();
        }
        ItemStack result = recipe.assemble(
                new SmithingRecipeInput(template.get().copyWithCount(1), unit, addition.get().copyWithCount(1)),
                registries);
        // Only a non-empty result with count 1 counts as a preview. An empty result or a stack of
        // several items gives empty.
        return !result.isEmpty() && result.getCount() == 1 ? Optional.of(result.copy()) : Optional.empty();
    }

    /**
     * Checks run in order: recipe present and a ClibanoRecipe, first slot filled, fire strong
     * enough, then the upstream match. A medium equal to the required fire has the same ordinal
     * and passes.
     */
    public static Optional<ItemStack> previewClibano(RecipeManager recipeManager, RegistryAccess registries,
            Level level, ResourceLocation recipeId, ItemStack first, ItemStack second,
            ForbiddenArcanusRecipeCatalog.FireType fire, ItemStack enhancer) {
        Optional<RecipeHolder<?>> holder = recipeManager.byKey(recipeId);
        if (holder.isEmpty() || !(holder.get().value() instanceof ClibanoRecipe recipe)
                || first.isEmpty() || nativeFire(fire).ordinal() < recipe.requiredFireType().ordinal()) {
            return Optional.empty();
        }
        // The input holds copies, so neither matches nor assemble can change the caller's stacks.
        ClibanoRecipeInput input = new ClibanoRecipeInput(first.copy(), second.copy());
        // An empty or non-enhancer stack becomes an empty holder set. The recipe then matches as
        // if no enhancer were present.
        if (!recipe.matches(input, level, enhancers(registries, enhancer))) {
            return Optional.empty();
        }
        ItemStack result = recipe.assemble(input, registries);
        return result.isEmpty() ? Optional.empty() : Optional.of(result.copy());
    }

    /**
     * Converts one recipe into a view. Cooking times are read for all three fire types. Enhancer
     * and residue types become ids through referenceId, which throws for a holder without a
     * registry key.
     */
    private static ForbiddenArcanusRecipeCatalog.ClibanoRecipeView clibanoView(RecipeHolder<ClibanoRecipe> holder,
                                                                               RegistryAccess registries) {
        ClibanoRecipe recipe = holder.value();
        ClibanoCookingTimes times = recipe.cookingTimes();
        return new ForbiddenArcanusRecipeCatalog.ClibanoRecipeView(holder.id(), recipe.isDoubleRecipe(),
                recipe.getIngredients().stream().map(ForbiddenArcanus261Bridge::ingredient).toList(),
                new ForbiddenArcanusRecipeCatalog.CookingTimes(times.get(ClibanoFireType.FIRE),
                        times.get(ClibanoFireType.SOUL_FIRE), times.get(ClibanoFireType.ENCHANTED_FIRE)),
                fireType(recipe.requiredFireType()), recipe.requiredEnhancer().map(ForbiddenArcanus261Bridge::referenceId),
                recipe.residueChance().map(chance -> new ForbiddenArcanusRecipeCatalog.ResidueChanceView(
                        referenceId(chance.type()), chance.chance())), recipe.experience(),
                recipe.getResultItem(registries));
    }

    /**
     * revision is passed into the Snapshot unchanged. The same holders fill both the views and the
     * NativeRecipes maps.
     */
    static LoadedCatalog read(RecipeManager recipeManager, RegistryAccess registries, long revision) {
        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.ClibanoRecipeView> clibano = new LinkedHashMap<>();
        Map<ResourceLocation, RecipeHolder<ClibanoRecipe>> nativeClibano = new LinkedHashMap<>();
        // Each id is put into both maps. A repeated id would replace the earlier entry in both.
        for (RecipeHolder<ClibanoRecipe> holder : recipeManager.getAllRecipesFor(
                ModRecipeTypes.CLIBANO_COMBUSTION.get())) {
            clibano.put(holder.id(), clibanoView(holder, registries));
            nativeClibano.put(holder.id(), holder);
        }

        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.ApplyModifierRecipeView> modifiers = new LinkedHashMap<>();
        Map<ResourceLocation, RecipeHolder<ApplyModifierRecipe>> nativeModifiers = new LinkedHashMap<>();
        // Every smithing recipe is scanned and only ApplyModifierRecipe instances are kept.
        for (RecipeHolder<SmithingRecipe> holder : recipeManager.getAllRecipesFor(RecipeType.SMITHING)) {
            if (holder.value() instanceof ApplyModifierRecipe recipe) {
                modifiers.put(holder.id(), new ForbiddenArcanusRecipeCatalog.ApplyModifierRecipeView(
                        holder.id(), ingredient(recipe.template()), ingredient(recipe.addition()),
                        referenceId(recipe.modifier())));
                // The holder is rebuilt with the same id so it carries the narrowed recipe type
                // that NativeRecipes needs.
                nativeModifiers.put(holder.id(), new RecipeHolder<>(holder.id(), recipe));
            }
        }

        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.RitualView> rituals = new LinkedHashMap<>();
        Map<ResourceLocation, Holder<Ritual>> nativeRituals = new LinkedHashMap<>();
        Registry<Ritual> ritualRegistry = registries.registryOrThrow(FARegistries.RITUAL);
        // Each ritual is recorded twice under its registry key: as a native holder for the forge
        // bridge and as a view for the snapshot.
        ritualRegistry.holders().forEach(holder -> {
            Ritual ritual = holder.value();
            RitualRequirements requirements = ritual.requirements();
            EssencesDefinition essences = requirements.essences();
            ResourceLocation id = holder.key().location();
            nativeRituals.put(id, holder);
            rituals.put(id, new ForbiddenArcanusRecipeCatalog.RitualView(id, ingredient(ritual.mainIngredient()),
                    ritual.inputs().stream().map(input -> new ForbiddenArcanusRecipeCatalog.RitualIngredient(
                            ingredient(input.ingredient()), input.amount())).toList(),
                    new ForbiddenArcanusRecipeCatalog.EssenceRequirements(essences.aureal(), essences.souls(),
                            essences.blood(), essences.experience()), requirements.tier().tier(),
                    requirements.tier().matchExact(), requirements.enhancers().stream()
                            .map(ForbiddenArcanus261Bridge::referenceId)
                            .sorted(Comparator.comparing(ResourceLocation::toString)).toList(),
                    referenceId(ritual.magicCircleType()), ritual.duration(),
                    FARegistries.RITUAL_RESULT_TYPE_REGISTRY.getKey(ritual.result().getType())));
        });

        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.EnhancerView> enhancers = new LinkedHashMap<>();
        // Each enhancer view stores the soul duration its clibano effects produce, computed with
        // the same rule as the public soulDuration.
        registries.registryOrThrow(FARegistries.ENHANCER_DEFINITION).holders().forEach(holder -> {
            ResourceLocation definitionId = holder.key().location();
            enhancers.put(definitionId, new ForbiddenArcanusRecipeCatalog.EnhancerView(definitionId,
                    referenceId(holder.value().displayItem()), soulDuration(holder.value())));
        });
        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.ModifierDefinitionView> modifierDefinitions = new LinkedHashMap<>();
        // Modifier definitions carry only their id.
        registries.registryOrThrow(FARegistries.ITEM_MODIFIER).keySet().forEach(id -> modifierDefinitions.put(id,
                new ForbiddenArcanusRecipeCatalog.ModifierDefinitionView(id)));
        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.ResidueView> residueTypes = new LinkedHashMap<>();
        // Built the same way as the residue map in readDisplay.
        registries.registryOrThrow(FARegistries.RESIDUE_TYPE).holders().forEach(holder -> {
            ResourceLocation id = holder.key().location();
            ResidueType.CombineInfo combine = holder.value().combineInfo();
            residueTypes.put(id, new ForbiddenArcanusRecipeCatalog.ResidueView(id,
                    combine.requiredAmount(), combine.result()));
        });
        Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.MagicCircleView> magicCircles = new LinkedHashMap<>();
        registries.registryOrThrow(FARegistries.MAGIC_CIRCLE).holders().forEach(holder -> {
            ResourceLocation id = holder.key().location();
            magicCircles.put(id, new ForbiddenArcanusRecipeCatalog.MagicCircleView(id,
                    holder.value().innerTexture(), holder.value().outerTexture()));
        });

        // The forge-ritual part gets both the native holders and the views, keyed by the same ids.
        return new LoadedCatalog(new ForbiddenArcanusRecipeCatalog.Snapshot(revision, clibano, modifiers, rituals,
                enhancers, modifierDefinitions, residueTypes, magicCircles),
                new NativeRecipes(nativeClibano, nativeModifiers), new HephaestusForge261Bridge.NativeRituals(nativeRituals, rituals));
    }

    /**
     * Uses the upstream mapping from a fuel or medium item to its fire type.
     */
    public static ForbiddenArcanusRecipeCatalog.FireType fireType(ItemStack stack) {
        return fireType(ClibanoFireType.fromItem(stack));
    }

    public static boolean isFireSufficient(ForbiddenArcanusRecipeCatalog.FireType medium,
                                           ForbiddenArcanusRecipeCatalog.FireType required) {
        // Compares upstream ordinals. Equal media always pass, and a stronger medium passes
        // whenever the upstream enum declares it later.
        return nativeFire(medium).ordinal() >= nativeFire(required).ordinal();
    }

    /**
     * Empty when the stack is not an enhancer. A holder without a registry key makes referenceId
     * throw.
     */
    public static Optional<ResourceLocation> enhancerId(RegistryAccess registries, ItemStack stack) {
        return EnhancerHelper.getEnhancerHolder(registries, stack).map(ForbiddenArcanus261Bridge::referenceId);
    }

    public static boolean isEnhancerItem(RegistryAccess registries, ItemStack stack) {
        // Empty stacks return false before any registry lookup.
        return !stack.isEmpty() && EnhancerHelper.getEnhancerHolder(registries, stack).isPresent();
    }

    /**
     * Falls back to the base 2700 when the stack resolves to no enhancer definition.
     */
    public static int soulDuration(RegistryAccess registries, ItemStack enhancer) {
        return EnhancerHelper.getEnhancer(registries, enhancer).map(ForbiddenArcanus261Bridge::soulDuration)
                .orElse(2700);
    }

    /**
     * Starts from 2700 and applies each MultiplySoulDurationEffect aimed at the clibano in order.
     * With two such effects, the first one's result is the input to the second, so the multipliers
     * compound.
     */
    private static int soulDuration(EnhancerDefinition enhancer) {
        int duration = 2700;
        for (EnhancerEffect effect : enhancer.getEffects(EnhancerTarget.CLIBANO).toList()) {
            if (effect instanceof MultiplySoulDurationEffect multiplier) {
                duration = multiplier.getModifiedValue(duration);
            }
        }
        return duration;
    }

    /**
     * Takes the ingredient's matching stacks as they are when called.
     */
    static ForbiddenArcanusRecipeCatalog.IngredientView ingredient(Ingredient ingredient) {
        return new ForbiddenArcanusRecipeCatalog.IngredientView(Arrays.asList(ingredient.getItems()));
    }

    /**
     * Holders without a resource key throw IllegalArgumentException, so every id stored in the
     * catalog names a registered entry.
     */
    static ResourceLocation referenceId(Holder<?> holder) {
        return holder.unwrapKey().orElseThrow(() -> new IllegalArgumentException(
                "Forbidden & Arcanus catalog requires a registered definition: " + holder)).location();
    }

    private static ForbiddenArcanusRecipeCatalog.FireType fireType(ClibanoFireType type) {
        // An exhaustive switch expression: a new enum constant that has no case here fails to
        // compile. Keep this mapping and nativeFire in step.
        return switch (type) {
            case FIRE -> ForbiddenArcanusRecipeCatalog.FireType.FIRE;
            case SOUL_FIRE -> ForbiddenArcanusRecipeCatalog.FireType.SOUL_FIRE;
            case ENCHANTED_FIRE -> ForbiddenArcanusRecipeCatalog.FireType.ENCHANTED_FIRE;
        };
    }

    private static ClibanoFireType nativeFire(ForbiddenArcanusRecipeCatalog.FireType type) {
        return switch (type) {
            case FIRE -> ClibanoFireType.FIRE;
            case SOUL_FIRE -> ClibanoFireType.SOUL_FIRE;
            case ENCHANTED_FIRE -> ClibanoFireType.ENCHANTED_FIRE;
        };
    }

    /**
     * The cast widens HolderSet.direct's result so that map and the orElseGet empty set share one
     * type. A stack that is not an enhancer yields an empty set.
     */
    private static HolderSet<EnhancerDefinition> enhancers(RegistryAccess registries, ItemStack enhancer) {
        return EnhancerHelper.getEnhancerHolder(registries, enhancer)
                .map(holder -> (HolderSet<EnhancerDefinition>) HolderSet.direct(holder))
                .orElseGet(HolderSet::empty);
    }

    /**
     * Bundles the snapshot with the native holders it was built from, so later match and assemble
     * calls use the same recipes the catalog shows.
     */
    record LoadedCatalog(ForbiddenArcanusRecipeCatalog.Snapshot snapshot,
                         NativeRecipes recipes, HephaestusForge261Bridge.NativeRituals forgeRituals) {
    }

    /** Holds the upstream recipe holders the catalog was built from. */
    static final class NativeRecipes {
        /**
         * Keyed by recipe id, the same ids used in the snapshot's clibano map.
         */
        private final Map<ResourceLocation, RecipeHolder<ClibanoRecipe>> clibano;
        private final Map<ResourceLocation, RecipeHolder<ApplyModifierRecipe>> modifiers;
        private final List<Ingredient> clibanoIngredients;

        private NativeRecipes(Map<ResourceLocation, RecipeHolder<ClibanoRecipe>> clibano,
                              Map<ResourceLocation, RecipeHolder<ApplyModifierRecipe>> modifiers) {
            // Map.copyOf makes immutable copies. Their iteration order does not follow insertion
            // order.
            this.clibano = Map.copyOf(clibano);
            this.modifiers = Map.copyOf(modifiers);
            // Ingredients from every clibano recipe, flattened once so isClibanoIngredient does
            // not walk the recipes on each call.
            this.clibanoIngredients = this.clibano.values().stream()
                    .flatMap(holder -> holder.value().getIngredients().stream()).toList();
        }

        /**
         * True when any ingredient of any clibano recipe accepts the stack. The test runs on a
         * copy.
         */
        boolean isClibanoIngredient(ItemStack stack) {
            if (stack.isEmpty()) {
                return false;
            }
            ItemStack copy = stack.copy();
            for (Ingredient ingredient : clibanoIngredients) {
                if (ingredient.test(copy)) {
                    return true;
                }
            }
            return false;
        }

        boolean matchesClibano(ResourceLocation id, ServerLevel level, ItemStack first, ItemStack second,
                ForbiddenArcanusRecipeCatalog.FireType fireType, ItemStack enhancer) {
            // An unknown id returns false. The fire check runs before the upstream match, and the
            // enhancer is resolved through the level's registry access.
            RecipeHolder<ClibanoRecipe> holder = clibano.get(id);
            return holder != null && nativeFire(fireType).ordinal() >= holder.value().requiredFireType().ordinal()
                    && holder.value().matches(new ClibanoRecipeInput(first.copy(), second.copy()), level,
                    enhancers(level.registryAccess(), enhancer));
        }

        Optional<ItemStack> assembleClibano(ResourceLocation id, ServerLevel level, ItemStack first, ItemStack second,
                ForbiddenArcanusRecipeCatalog.FireType fireType, ItemStack enhancer) {
            // The match is repeated before assembly, so a non-matching input never reaches
            // assemble. A successful match also ensures clibano.get(id) is non-null.
            if (!matchesClibano(id, level, first, second, fireType, enhancer)) {
                return Optional.empty();
            }
            return Optional.of(clibano.get(id).value().assemble(
                    new ClibanoRecipeInput(first.copy(), second.copy()), level.registryAccess()).copy());
        }

        /** The three stacks are the smithing template, base and addition, in that order. */
        boolean matchesApplyModifier(ResourceLocation id, ServerLevel level, ItemStack first, ItemStack second,
                ItemStack third) {
            // An unknown id returns false. Copies keep the caller's stacks unchanged.
            RecipeHolder<ApplyModifierRecipe> holder = modifiers.get(id);
            return holder != null && holder.value().matches(new net.minecraft.world.item.crafting.SmithingRecipeInput(
                    first.copy(), second.copy(), third.copy()), level);
        }

        boolean isApplyModifierIngredient(ItemStack stack) {
            if (stack.isEmpty()) return false;
            // Tested with one unit against the template, addition and base checks of every
            // modifier recipe. The first hit returns true.
            ItemStack unit = stack.copyWithCount(1);
            for (RecipeHolder<ApplyModifierRecipe> holder : modifiers.values()) {
                ApplyModifierRecipe recipe = holder.value();
                if (recipe.isTemplateIngredient(unit) || recipe.isAdditionIngredient(unit)
                        || recipe.isBaseIngredient(unit)) return true;
            }
            return false;
        }

        Optional<ItemStack> assembleApplyModifier(ResourceLocation id, ServerLevel level,
                ItemStack first, ItemStack second, ItemStack third) {
            // Assembles only after a match. Unlike previewApplyModifier, the result count is not
            // checked, and an empty result is still wrapped in Optional.of.
            if (!matchesApplyModifier(id, level, first, second, third)) return Optional.empty();
            return Optional.of(modifiers.get(id).value().assemble(new net.minecraft.world.item.crafting.SmithingRecipeInput(
                    first.copy(), second.copy(), third.copy()), level.registryAccess()).copy());
        }
    }
}
