package com.example.mekanismmagic.arsnouveau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusRecipeViews;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauMachineConfig;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRecipeBridge;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantingApparatusRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import host.ExampleHost;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

class ArsApparatusMatchingTest {
    private final ExampleHost host = ExampleHost.start();

    static RecipeHolder<IEnchantingRecipe> apparatus(ExampleHost host, String id, Item reagent, ItemStack result, int cost, Item... pedestals) {
        List<Ingredient> ingredients = java.util.Arrays.stream(pedestals).map(Ingredient::of).toList();
        return host.addRecipe(RecipeRegistry.APPARATUS_TYPE, new RecipeHolder<>(
                ResourceLocation.fromNamespaceAndPath("test", id), new EnchantingApparatusRecipe(Ingredient.of(reagent), result, ingredients, cost)));
    }

    static ItemStackHandler window(ItemStack... stacks) {
        ItemStackHandler inventory = new ItemStackHandler(9);
        for (int slot = 0; slot < stacks.length; slot++) inventory.setStackInSlot(slot, stacks[slot]);
        return inventory;
    }

    @Test
    void matcherFindsTheApparatusRecipeAndViewsResolveItsExactResult() {
        RecipeHolder<IEnchantingRecipe> recipe = apparatus(host, "eye", Items.ENDER_PEARL, new ItemStack(Items.ENDER_EYE), 500,
                Items.AMETHYST_SHARD, Items.AMETHYST_SHARD, Items.SNOWBALL);
        ItemStackHandler inventory = window(new ItemStack(Items.SNOWBALL, 5), new ItemStack(Items.ENDER_PEARL, 3),
                new ItemStack(Items.AMETHYST_SHARD, 1), new ItemStack(Items.AMETHYST_SHARD, 4));
        MachineRecipeResult result = ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), inventory, 0, 9).orElseThrow();
        assertEquals(recipe.id(), result.id());
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_EYE), result.output()));
        // Amethyst is drawn from its slots in ascending order; each group gives what the recipe uses.
        assertEquals(List.of(new InputUse(0, 1), new InputUse(1, 1), new InputUse(2, 1), new InputUse(3, 1)), result.inputs());
        assertEquals(500, result.resourceCost(ArsNouveauMachineConfig.SOURCE_RESOURCE));
        ItemStack exact = ArsApparatusRecipeViews.resolveExact(host.level(), recipe, List.of(new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.AMETHYST_SHARD), new ItemStack(Items.SNOWBALL), new ItemStack(Items.AMETHYST_SHARD))).orElseThrow();
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_EYE), exact));
        assertTrue(ArsApparatusRecipeViews.recipes(host.level()).stream().anyMatch(view -> view.id().equals(recipe.id())));
    }

    @Test
    void matcherRefusesAmbiguousLeftoverAndOversizedWindows() {
        apparatus(host, "rocket_a", Items.FIRE_CHARGE, new ItemStack(Items.FIREWORK_ROCKET), 100, Items.EGG);
        ItemStackHandler single = window(new ItemStack(Items.FIRE_CHARGE), new ItemStack(Items.EGG));
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), single, 0, 9).isPresent());
        // An item the recipe would leave behind means no match; so does a window wider than 9.
        ItemStackHandler leftover = window(new ItemStack(Items.FIRE_CHARGE), new ItemStack(Items.EGG), new ItemStack(Items.ARROW));
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), leftover, 0, 9).isEmpty());
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), new ItemStackHandler(10), 0, 10).isEmpty());
        // A second recipe of the same size with another output makes the window ambiguous.
        apparatus(host, "rocket_b", Items.FIRE_CHARGE, new ItemStack(Items.ARROW), 100, Items.EGG);
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), single, 0, 9).isEmpty());
    }
}
