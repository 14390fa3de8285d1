/*
 * Finds the Hephaestus ritual that fits a forge's current contents and remembers the answer until
 * an input changes. Each call compares the catalog snapshot by identity, plus the main, auxiliary
 * and enhancer stacks, tier and creative flag, with the previous call. On a match it returns the
 * cached result, including a cached miss, without scanning. Otherwise it stores copies of the
 * inputs, clears the selection and scans item rituals, then forge upgrade rituals, keeping the
 * first one the bridge accepts.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.common.recipe.InputUse;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class HephaestusRecipeSelector {

    /**
     * These fields are the cache key from the last scan. Stacks are stored as copies, so later
     * changes to the caller's stacks cannot alter the key.
     */
    private ForbiddenArcanusRecipeCatalog.Snapshot previousCatalog;
    private ItemStack previousMain = ItemStack.EMPTY;
    private int previousTier;
    private List<ItemStack> previousAuxiliary = List.of();
    private List<ItemStack> previousEnhancers = List.of();
    private boolean previousCreative;
    /**
     * Null means the last scan found nothing, and that miss is still returned on a cache hit.
     */
    private Selection selected;
    /**
     * Counts scans that missed the cache, read through candidateScanCount.
     */
    private long candidateScans;

    public Optional<Selection> select(ServerLevel level, ItemStack main,
            List<ItemStack> auxiliary, int tier, List<ItemStack> enhancers,
            boolean creativeMagic) {
        final ForbiddenArcanusRecipeCatalog.Snapshot catalog =
                ForbiddenArcanusRecipeCatalog.snapshot(level.getServer());
        // The catalog is compared by reference, so any new snapshot object forces a rescan even if
        // its recipes are equal.
        if (previousCatalog == catalog && previousCreative == creativeMagic
                && ItemStack.matches(previousMain, main) && previousTier == tier
                && matches(previousAuxiliary, auxiliary)
                && matches(previousEnhancers, enhancers)) {
            return Optional.ofNullable(selected);
        }

        previousCatalog = catalog;
        previousMain = main.copy();
        previousTier = tier;
        previousAuxiliary = copies(auxiliary);
        previousEnhancers = copies(enhancers);
        previousCreative = creativeMagic;
        selected = null;
        candidateScans++;

        // Tiers outside 1 to 5 never select anything. The key is already stored, so repeating the
        // same out-of-range request returns the cached empty without another scan.
        if (tier < 1 || tier > 5) {
            return Optional.empty();
        }

        // Item rituals take priority; forge upgrade rituals are only tried when none match.
        for (HephaestusForge261Bridge.RitualRecipeView recipe :
                HephaestusForge261Bridge.itemRecipes(level.getServer())) {
            final Optional<Selection> candidate =
                    HephaestusForge261Bridge.select(level, recipe, main, auxiliary, tier,
                            enhancers, creativeMagic);
            if (candidate.isPresent()) {
                selected = candidate.get();
                break;
            }
        }
        if (selected == null) {
            for (HephaestusForge261Bridge.RitualRecipeView recipe :
                    HephaestusForge261Bridge.upgradeRecipes(level.getServer())) {
                final Optional<Selection> candidate =
                        HephaestusForge261Bridge.select(level, recipe, main, auxiliary,
                                tier, enhancers, creativeMagic);
                if (candidate.isPresent()) {
                    selected = candidate.get();
                    break;
                }
            }
        }
        return Optional.ofNullable(selected);
    }

    /**
     * Clears the cached key and result, so the next select rescans whenever the snapshot is
     * non-null. previousCreative is left unchanged, but the catalog check already fails.
     */
    public void invalidate() {
        previousCatalog = null;
        previousMain = ItemStack.EMPTY;
        previousTier = 0;
        previousAuxiliary = List.of();
        previousEnhancers = List.of();
        selected = null;
    }

    private static List<ItemStack> copies(List<ItemStack> stacks) {
        return stacks.stream().map(ItemStack::copy).toList();
    }

    /**
     * Compares item, components and count slot by slot, so order matters: [A, B] and [B, A]
     * differ.
     */
    private static boolean matches(List<ItemStack> first, List<ItemStack> second) {
        if (first.size() != second.size()) {
            return false;
        }
        for (int slot = 0; slot < first.size(); slot++) {
            if (!ItemStack.matches(first.get(slot), second.get(slot))) {
                return false;
            }
        }
        return true;
    }

    long candidateScanCount() {
        return candidateScans;
    }

    public record Selection(ResourceLocation id, ForbiddenArcanusRecipeCatalog.RitualView view,
            List<InputUse> inputs,
            ItemStack resultPreview, int[] gateCosts, int[] rawCosts,
            String contextSignature, String signature, int upgradeTier) {

        /**
         * The preview stack and both arrays are mutable, so they are copied on the way in and
         * again by the accessors; inputs is made immutable.
         */
        public Selection {
            inputs = List.copyOf(inputs);
            resultPreview = resultPreview.copy();
            gateCosts = gateCosts.clone();
            rawCosts = rawCosts.clone();
        }

        @Override
        public ItemStack resultPreview() {
            return resultPreview.copy();
        }

        @Override
        public int[] gateCosts() {
            return gateCosts.clone();
        }

        @Override
        public int[] rawCosts() {
            return rawCosts.clone();
        }

        /**
         * An upgrade tier of 0 or less marks a ritual that does not upgrade the forge.
         */
        public boolean upgradesForge() {
            return upgradeTier > 0;
        }
    }
}
