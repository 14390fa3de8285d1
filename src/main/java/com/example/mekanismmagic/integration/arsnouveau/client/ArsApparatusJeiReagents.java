/*
 * Supplies the item stacks JEI uses to index apparatus recipes, chosen by recipe kind. For
 * enchantment recipes it lists books, enchanted books and every registered item the enchantment
 * can apply to. That list is cached per enchantment key in a shared map, which clear() replaces.
 * An enchantment above level 1 also gets an enchanted book one level lower. Armor upgrades use
 * perk provider items, plain apparatus recipes use their reagent's stacks at count 1, and any
 * other recipe yields an empty list.
 */
package com.example.mekanismmagic.integration.arsnouveau.client;

import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusRecipeViews;
import com.hollingsworth.arsnouveau.api.registry.PerkRegistry;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ArmorUpgradeRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantingApparatusRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantmentRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

/**
 * Example reagents used to index enchanting apparatus recipes in JEI.
 */
public final class ArsApparatusJeiReagents {

    /**
     * The cache is keyed only by enchantment key, so entries computed against the first level seen
     * stay until clear() swaps in a new map; volatile lets readers see the replacement.
     */
    private static volatile Map<ResourceKey<Enchantment>, List<ItemStack>> enchantmentInputs = new ConcurrentHashMap<>();

    private ArsApparatusJeiReagents() {}

    public static void clear() {
        enchantmentInputs = new ConcurrentHashMap<>();
    }

    /** @return the reagent examples used to index this recipe in JEI. */
    public static List<ItemStack> indexReagents(Level level, IEnchantingRecipe recipe) {
        // With a null level this branch is skipped and the recipe falls through to the instanceof
        // checks below.
        if (recipe instanceof EnchantmentRecipe enchantment && level != null) {
            List<ItemStack> inputs = enchantmentInputs.computeIfAbsent(enchantment.enchantmentKey(), key -> {
                Holder<Enchantment> enchantmentHolder = enchantment.holderFor(level);
                return BuiltInRegistries.ITEM.stream()
                        .filter(item -> item == Items.BOOK || item == Items.ENCHANTED_BOOK
                                || enchantmentHolder.value().canEnchant(item.getDefaultInstance()))
                        .map(Item::getDefaultInstance)
                        .map(ItemStack::copy)
                        .toList();
            });
            // For example, a level 3 enchantment recipe also indexes an enchanted book carrying
            // that enchantment at level 2.
            if (enchantment.enchantLevel() > 1) {
                ItemStack previous = new ItemStack(Items.ENCHANTED_BOOK);
                previous.enchant(enchantment.holderFor(level), enchantment.enchantLevel() - 1);
                // A new list is built rather than adding to the cached one, which is shared across
                // calls and unmodifiable because it came from toList.
                List<ItemStack> indexed = new ArrayList<>(inputs);
                indexed.add(previous);
                return List.copyOf(indexed);
            }
            return inputs;
        }
        if (recipe instanceof ArmorUpgradeRecipe) {
            return PerkRegistry.getPerkProviderItems().stream().map(Item::getDefaultInstance).map(ItemStack::copy).toList();
        }
        if (recipe instanceof EnchantingApparatusRecipe apparatus) {
            return Arrays.stream(apparatus.reagent().getItems())
                    .filter(stack -> !stack.isEmpty())
                    .map(stack -> stack.copyWithCount(1))
                    .toList();
        }
        return List.of();
    }

    /**
     * Only delegates to ArsApparatusRecipeViews, so the JEI client code can check reagent types
     * through this class.
     */
    public static boolean isReagentType(Level level, IEnchantingRecipe recipe, ItemStack focused) {
        return ArsApparatusRecipeViews.isReagentType(level, recipe, focused);
    }
}
