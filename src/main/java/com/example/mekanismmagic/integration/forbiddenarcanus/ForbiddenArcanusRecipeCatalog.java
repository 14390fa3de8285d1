/*
 * Caches one parsed recipe catalog per server recipe manager and answers recipe queries against
 * it. refresh reads the recipes and rituals through the bridge into a cache entry, and snapshot
 * and the match, assemble and ingredient methods read that entry back. An entry counts only while
 * its recorded registry access is still the server's current one. A missing or stale entry gives
 * the empty snapshot, false or empty results. Every public method synchronizes on the class, and a
 * single revision counter rises on each refresh and clear. Snapshots hold id-sorted, unmodifiable
 * maps, and views copy item stacks in and out.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

/** Revisioned catalog of immutable Forbidden & Arcanus recipe views. */
public final class ForbiddenArcanusRecipeCatalog {
    /**
     * Weak keys let an entry drop once its recipe manager is no longer referenced; each entry also
     * holds its registry access only weakly.
     */
    private static final Map<RecipeManager, CachedCatalog> CATALOGS = new WeakHashMap<>();
    /**
     * Returned whenever no valid entry exists; its revision is 0 and all maps are empty.
     */
    private static final Snapshot EMPTY = new Snapshot(
            0L, Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of(), Map.of());
    /**
     * Only ever incremented, never reset, so a number seen earlier is never reused while the class
     * is loaded.
     */
    private static long revision;

    private ForbiddenArcanusRecipeCatalog() {}

    public static synchronized Snapshot snapshot(MinecraftServer server) {
        CachedCatalog cached = cached(server);
        return cached == null ? EMPTY : cached.snapshot();
    }

    /**
     * The bridge gets revision + 1 before the counter moves, so the snapshot's revision equals the
     * new counter. For example, counter 4 builds snapshot 5 and leaves the counter at 5. If the
     * read throws, neither the map nor the counter changes. The new entry replaces any earlier one
     * for the same manager.
     */
    public static synchronized Snapshot refresh(MinecraftServer server) {
        Objects.requireNonNull(server, "server");
        var registries = server.registryAccess();
        var loaded = ForbiddenArcanus261Bridge.read(server.getRecipeManager(), registries, revision + 1L);
        CATALOGS.put(
            server.getRecipeManager(),
            new CachedCatalog(
                new WeakReference<>(registries), loaded.snapshot(), loaded.recipes(), loaded.forgeRituals()));
        revision++;
        return loaded.snapshot();
    }

    /**
     * Advancing the revision on clear lets holders of an older revision number see that cached
     * data changed even though nothing new was loaded.
     */
    public static synchronized void clear() {
        CATALOGS.clear();
        revision++;
    }

    public static synchronized long revision() {
        return revision;
    }

    /**
     * Any stack counts as a non-ingredient when the server has no valid entry.
     */
    public static synchronized boolean isClibanoIngredient(MinecraftServer server, ItemStack stack) {
        CachedCatalog cached = cached(server);
        return cached != null && cached.recipes().isClibanoIngredient(stack);
    }

    /**
     * Every match and assemble call looks up the entry through the level's server, so it answers
     * from the catalog built for that server's current registries.
     */
    public static synchronized boolean matchesClibano(
            ServerLevel level,
            ResourceLocation recipeId,
            ItemStack first,
            ItemStack second,
            FireType fire,
            ItemStack enhancer) {
        CachedCatalog cached = cached(level.getServer());
        return cached != null && cached.recipes().matchesClibano(recipeId, level, first, second, fire, enhancer);
    }

    public static synchronized Optional<ItemStack> assembleClibano(
            ServerLevel level,
            ResourceLocation recipeId,
            ItemStack first,
            ItemStack second,
            FireType fire,
            ItemStack enhancer) {
        CachedCatalog cached = cached(level.getServer());
        return cached == null
                ? Optional.empty()
                : cached.recipes().assembleClibano(recipeId, level, first, second, fire, enhancer);
    }

    public static synchronized boolean matchesApplyModifier(
            ServerLevel level, ResourceLocation recipeId, ItemStack template, ItemStack base, ItemStack addition) {
        CachedCatalog cached = cached(level.getServer());
        return cached != null && cached.recipes().matchesApplyModifier(recipeId, level, template, base, addition);
    }

    public static synchronized boolean isApplyModifierIngredient(MinecraftServer server, ItemStack stack) {
        CachedCatalog cached = cached(server);
        return cached != null && cached.recipes().isApplyModifierIngredient(stack);
    }

    public static synchronized Optional<ItemStack> assembleApplyModifier(
            ServerLevel level, ResourceLocation recipeId, ItemStack template, ItemStack base, ItemStack addition) {
        CachedCatalog cached = cached(level.getServer());
        return cached == null
                ? Optional.empty()
                : cached.recipes().assembleApplyModifier(recipeId, level, template, base, addition);
    }

    /**
     * An entry is rejected when its weak registry reference was cleared or points to a different
     * registry access. For example, a reload that keeps the recipe manager but brings new
     * registries makes every query here return null.
     */
    private static CachedCatalog cached(MinecraftServer server) {
        if (server == null) return null;
        CachedCatalog cached = CATALOGS.get(server.getRecipeManager());
        return cached == null || cached.registries().get() != server.registryAccess() ? null : cached;
    }

    /**
     * Package-private access for ritual code; null means there is no valid entry, not that the
     * server has no rituals.
     */
    static synchronized HephaestusForge261Bridge.NativeRituals forgeRituals(MinecraftServer server) {
        CachedCatalog cached = cached(server);
        return cached == null ? null : cached.forgeRituals();
    }

    /**
     * Holds the registry access the entry was built against, used by cached to detect stale data,
     * next to the public snapshot and the bridge's native recipe and ritual objects.
     */
    private record CachedCatalog(
            WeakReference<RegistryAccess> registries,
            Snapshot snapshot,
            ForbiddenArcanus261Bridge.NativeRecipes recipes,
            HephaestusForge261Bridge.NativeRituals forgeRituals) {}

    public enum FireType {
        FIRE, SOUL_FIRE, ENCHANTED_FIRE
    }

    public record CookingTimes(int fire, int soulFire, int enchantedFire) {
        /**
         * The switch covers every constant, so adding a fire type without updating it fails to
         * compile.
         */
        public int forFire(FireType type) {
            return switch (type) {
                case FIRE -> fire;
                case SOUL_FIRE -> soulFire;
                case ENCHANTED_FIRE -> enchantedFire;
            };
        }
    }

    /**
     * Stacks are copied on construction and on every read, so no caller can change the stacks a
     * view holds.
     */
    public record IngredientView(List<ItemStack> examples) {
        public IngredientView {
            examples = copies(examples);
        }

        @Override
        public List<ItemStack> examples() {
            return copies(examples);
        }
    }

    public record ResidueChanceView(ResourceLocation type, double chance) {}

    public record ClibanoRecipeView(
            ResourceLocation id,
            boolean doubleInput,
            List<IngredientView> ingredients,
            CookingTimes cookingTimes,
            FireType requiredFire,
            Optional<ResourceLocation> requiredEnhancer,
            Optional<ResidueChanceView> residue,
            float experience,
            ItemStack output) {
        /**
         * List.copyOf makes an unmodifiable list and rejects null elements. The output stack is
         * copied here and again in output(), so the record never shares a stack with callers.
         */
        public ClibanoRecipeView {
            ingredients = List.copyOf(ingredients);
            output = output.copy();
        }

        @Override
        public ItemStack output() {
            return output.copy();
        }

        /**
         * Only non-plain fire can leave residue. For example, SOUL_FIRE with a residue gives true,
         * while plain FIRE gives false even when a residue is defined.
         */
        public boolean canProduceResidue(FireType fire) {
            return fire != FireType.FIRE && residue.isPresent();
        }
    }

    public record ApplyModifierRecipeView(
            ResourceLocation id,
            IngredientView template,
            IngredientView addition,
            ResourceLocation modifier) {}

    public record EssenceRequirements(int aureal, int souls, int blood, int experience) {}

    public record RitualIngredient(IngredientView ingredient, int amount) {}

    public record RitualView(
            ResourceLocation id,
            IngredientView mainIngredient,
            List<RitualIngredient> inputs,
            EssenceRequirements essences,
            int tier,
            boolean exactTier,
            List<ResourceLocation> enhancers,
            ResourceLocation magicCircle,
            int duration,
            ResourceLocation resultType) {
        /**
         * Both lists are snapshotted as unmodifiable copies; the elements themselves are not
         * copied.
         */
        public RitualView {
            inputs = List.copyOf(inputs);
            enhancers = List.copyOf(enhancers);
        }
    }

    public record EnhancerView(
            ResourceLocation id, ResourceLocation displayItem, int clibanoSoulDuration) {}

    public record ModifierDefinitionView(ResourceLocation id) {}
    public record ResidueView(ResourceLocation id, int requiredAmount, ItemStack output) {
        /**
         * Copies on the way in and on the way out, as in the recipe view.
         */
        public ResidueView { output = output.copy(); }
        @Override public ItemStack output() { return output.copy(); }
    }
    public record MagicCircleView(ResourceLocation id, ResourceLocation innerTexture, ResourceLocation outerTexture) {}

    public record Counts(
            int clibanoRecipes,
            int applyModifierRecipes,
            int rituals,
            int enhancers,
            int modifierDefinitions,
            int residues,
            int magicCircles) {}

    public record Snapshot(
            long revision,
            Map<ResourceLocation, ClibanoRecipeView> clibanoById,
            Map<ResourceLocation, ApplyModifierRecipeView> applyModifierById,
            Map<ResourceLocation, RitualView> ritualsById,
            Map<ResourceLocation, EnhancerView> enhancersById,
            Map<ResourceLocation, ModifierDefinitionView> modifierDefinitionsById,
            Map<ResourceLocation, ResidueView> residuesById,
            Map<ResourceLocation, MagicCircleView> magicCirclesById) {
        /**
         * Each map is rebuilt in id order as an unmodifiable map, so iteration order does not
         * depend on the caller's map type. The values are kept as given, not copied.
         */
        public Snapshot {
            clibanoById = orderedCopy(clibanoById);
            applyModifierById = orderedCopy(applyModifierById);
            ritualsById = orderedCopy(ritualsById);
            enhancersById = orderedCopy(enhancersById);
            modifierDefinitionsById = orderedCopy(modifierDefinitionsById);
            residuesById = orderedCopy(residuesById);
            magicCirclesById = orderedCopy(magicCirclesById);
        }

        /**
         * The sizes are counted on every call from the sorted maps; the server logs these counts
         * after each refresh.
         */
        public Counts counts() {
            return new Counts(
                    clibanoById.size(),
                    applyModifierById.size(),
                    ritualsById.size(),
                    enhancersById.size(),
                    modifierDefinitionsById.size(),
                    residuesById.size(),
                    magicCirclesById.size());
        }

        /**
         * Each list accessor returns a new unmodifiable list in id order.
         */
        public List<ClibanoRecipeView> clibanoRecipes() {
            return List.copyOf(clibanoById.values());
        }

        public List<ApplyModifierRecipeView> applyModifierRecipes() {
            return List.copyOf(applyModifierById.values());
        }

        public List<RitualView> rituals() {
            return List.copyOf(ritualsById.values());
        }

        public List<EnhancerView> enhancers() {
            return List.copyOf(enhancersById.values());
        }

        public List<ModifierDefinitionView> modifierDefinitions() {
            return List.copyOf(modifierDefinitionsById.values());
        }

        public List<ResidueView> residues() {
            return List.copyOf(residuesById.values());
        }

        public List<MagicCircleView> magicCircles() {
            return List.copyOf(magicCirclesById.values());
        }
    }

    private static List<ItemStack> copies(List<ItemStack> source) {
        return source.stream().map(ItemStack::copy).toList();
    }

    /**
     * Sorts by the id's string form, so "a:y" comes before "b:x", and fills a LinkedHashMap to
     * keep that order before wrapping it as read-only.
     */
    private static <T> Map<ResourceLocation, T> orderedCopy(Map<ResourceLocation, T> source) {
        Map<ResourceLocation, T> copy = new LinkedHashMap<>();
        source.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(Comparator.comparing(ResourceLocation::toString)))
                .forEach(entry -> copy.put(entry.getKey(), entry.getValue()));
        return Collections.unmodifiableMap(copy);
    }
}
