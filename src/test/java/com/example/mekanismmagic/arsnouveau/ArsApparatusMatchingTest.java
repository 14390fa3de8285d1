/*
 * Checks apparatus recipe matching over a window of inventory slots and the processor that uses
 * it. The matcher must find exactly one recipe whose inputs use every item in the window, or it
 * returns nothing. It reports per-slot uses and the Source cost. The same recipes resolve through
 * the view helpers. A processor placed in the world accepts a routed pattern only when the pushed
 * amounts fit its recipe. It then waits until it holds enough Source before crafting and paying
 * the cost.
 */
package com.example.mekanismmagic.arsnouveau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.api.IMekanismMagicAutomation.PatternStack;
import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusRecipeViews;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauMachineConfig;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRecipeBridge;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.EnchantingApparatusProcessorBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.ExternalItemPatternRouter;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantingApparatusRecipe;
import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import host.ExampleHost;

import java.util.List;

import net.minecraft.core.BlockPos;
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

    /**
     * Registers an apparatus recipe under the "test" namespace with one pedestal ingredient per
     * given item, and returns the holder so callers can compare ids. The JEI test shares it.
     */
    static RecipeHolder<IEnchantingRecipe> apparatus(ExampleHost host, String id, Item reagent, ItemStack result, int cost, Item... pedestals) {
        List<Ingredient> ingredients = java.util.Arrays.stream(pedestals).map(Ingredient::of).toList();
        return host.addRecipe(RecipeRegistry.APPARATUS_TYPE, new RecipeHolder<>(
                ResourceLocation.fromNamespaceAndPath("test", id), new EnchantingApparatusRecipe(Ingredient.of(reagent), result, ingredients, cost)));
    }

    /**
     * Builds a 9-slot inventory and fills it from slot 0 in order; slots past the given stacks
     * stay empty.
     */
    static ItemStackHandler window(ItemStack... stacks) {
        ItemStackHandler inventory = new ItemStackHandler(9);
        for (int slot = 0; slot < stacks.length; slot++) inventory.setStackInSlot(slot, stacks[slot]);
        return inventory;
    }

    @Test
    void matcherFindsTheApparatusRecipeAndViewsResolveItsExactResult() {
        RecipeHolder<IEnchantingRecipe> recipe = apparatus(host, "eye", Items.ENDER_PEARL, new ItemStack(Items.ENDER_EYE), 500,
                Items.AMETHYST_SHARD, Items.AMETHYST_SHARD, Items.SNOWBALL);
        // The window holds 5 snowballs in slot 0, 3 pearls in slot 1, 1 amethyst in slot 2 and 4
        // amethyst in slot 3. The recipe needs one pearl, one snowball and two amethyst.
        ItemStackHandler inventory = window(new ItemStack(Items.SNOWBALL, 5), new ItemStack(Items.ENDER_PEARL, 3),
                new ItemStack(Items.AMETHYST_SHARD, 1), new ItemStack(Items.AMETHYST_SHARD, 4));
        // The window covers the first nine slots, starting at slot 0.
        MachineRecipeResult result = ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), inventory, 0, 9).orElseThrow();
        assertEquals(recipe.id(), result.id());
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_EYE), result.output()));
        // Amethyst is drawn from its slots in ascending order; each group gives what the recipe uses.
        assertEquals(List.of(new InputUse(0, 1), new InputUse(1, 1), new InputUse(2, 1), new InputUse(3, 1)), result.inputs());
        // The Source cost reported is the recipe's cost of 500.
        assertEquals(500, result.resourceCost(ArsNouveauMachineConfig.SOURCE_RESOURCE));
        // The pedestal items are passed in a different order from the recipe's ingredients, and
        // the exact result still resolves.
        ItemStack exact = ArsApparatusRecipeViews.resolveExact(host.level(), recipe, List.of(new ItemStack(Items.ENDER_PEARL),
                new ItemStack(Items.AMETHYST_SHARD), new ItemStack(Items.SNOWBALL), new ItemStack(Items.AMETHYST_SHARD))).orElseThrow();
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_EYE), exact));
        assertTrue(ArsApparatusRecipeViews.recipes(host.level()).stream().anyMatch(view -> view.id().equals(recipe.id())));
    }

    @Test
    void matcherRefusesAmbiguousLeftoverAndOversizedWindows() {
        apparatus(host, "rocket_a", Items.FIRE_CHARGE, new ItemStack(Items.FIREWORK_ROCKET), 100, Items.EGG);
        // The reagent and its one pedestal item fill the window exactly, so this window matches.
        ItemStackHandler single = window(new ItemStack(Items.FIRE_CHARGE), new ItemStack(Items.EGG));
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), single, 0, 9).isPresent());
        // An item the recipe would leave behind means no match; so does a window wider than 9.
        ItemStackHandler leftover = window(new ItemStack(Items.FIRE_CHARGE), new ItemStack(Items.EGG), new ItemStack(Items.ARROW));
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), leftover, 0, 9).isEmpty());
        // Ten slots are one more than the matcher accepts, so even an empty window of this width
        // finds nothing.
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), new ItemStackHandler(10), 0, 10).isEmpty());
        // A second recipe of the same size with another output makes the window ambiguous.
        apparatus(host, "rocket_b", Items.FIRE_CHARGE, new ItemStack(Items.ARROW), 100, Items.EGG);
        // The window that matched before now fits two recipes of the same size, so the matcher
        // returns nothing.
        assertTrue(ArsNouveauRecipeBridge.findApparatusRecipe(host.level(), single, 0, 9).isEmpty());
    }

    @Test
    void theProcessorMakesItsWindowsRecipeForItsSourceAndTakesOnlyAMatchingPattern() {
        // The processor recipe needs a bow reagent, two arrows and one spectral arrow, and costs
        // 400 Source.
        apparatus(host, "processor_bow", Items.BOW, new ItemStack(Items.CROSSBOW), 400, Items.ARROW, Items.ARROW, Items.SPECTRAL_ARROW);
        EnchantingApparatusProcessorBlockEntity processor = (EnchantingApparatusProcessorBlockEntity) host.place(
                ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_BLOCK.get(), new BlockPos(60, 10, 0));
        // Energy is filled so that only Source can hold the recipe back in the ticks below.
        processor.getEnergyContainer().setEnergy(processor.getEnergyContainer().getMaxEnergy());
        // Every push below expects one crossbow as its output.
        List<PatternStack> crossbow = List.of(new PatternStack(new ItemStack(Items.CROSSBOW), 1));
        // One arrow short of the recipe: the pattern is refused and nothing goes in.
        assertFalse(ExternalItemPatternRouter.push(processor, processor.getInventorySlots(null), List.of(new PatternStack(
                new ItemStack(Items.BOW), 1), new PatternStack(new ItemStack(Items.ARROW), 1),
                new PatternStack(new ItemStack(Items.SPECTRAL_ARROW), 1)), crossbow));
        assertTrue(processor.mekanismMagicPatternInputs().stream().allMatch(slot -> slot.getStack().isEmpty()));
        // With two arrows the pushed amounts match the recipe, so the router accepts the pattern.
        assertTrue(ExternalItemPatternRouter.push(processor, processor.getInventorySlots(null), List.of(new PatternStack(
                new ItemStack(Items.BOW), 1), new PatternStack(new ItemStack(Items.ARROW), 2),
                new PatternStack(new ItemStack(Items.SPECTRAL_ARROW), 1)), crossbow));
        // The processor has no Source yet, so 150 ticks go by without output.
        host.tick(150);
        // Without Source the window waits; with it, the recipe is made and its cost paid.
        assertTrue(processor.getNativeOutputSlot().getStack().isEmpty());
        // With 1000 Source, the next 101 ticks make the crossbow. The 400 cost is taken, which
        // leaves 1000 - 400 = 600.
        processor.addSource(1_000);
        host.tick(101);
        assertTrue(ItemStack.matches(new ItemStack(Items.CROSSBOW), processor.getNativeOutputSlot().getStack()));
        assertEquals(600, processor.getSource());
        // Making the crossbow used up every pattern input slot.
        assertTrue(processor.mekanismMagicPatternInputs().stream().allMatch(slot -> slot.getStack().isEmpty()));
        // An item the recipe leaves over makes a wrong window: nothing is made.
        List<Item> wrong = List.of(Items.BOW, Items.ARROW, Items.ARROW, Items.SPECTRAL_ARROW, Items.EGG);
        // The items are written straight into logical slots 0 to 4, skipping the router, so the
        // processor itself must reject the extra egg.
        for (int slot = 0; slot < wrong.size(); slot++) {
            processor.getLogicalSlot(slot).setStack(new ItemStack(wrong.get(slot)));
        }
        host.tick(150);
        // The output still holds just the first crossbow and the Source is unchanged at 600, so
        // nothing else was made or paid for.
        assertEquals(1, processor.getNativeOutputSlot().getStack().getCount());
        assertEquals(600, processor.getSource());
        // The processor block is removed when the test ends.
        host.level().removeBlock(processor.getBlockPos(), false);
    }
}
