/*
 * Checks the JEI side of the enchanting apparatus processor. The category is registered with the
 * processor block as its only catalyst. A recipe view built from a client level is laid out with
 * its reagent, output and pedestal slots. Reagent examples for enchantment recipes are cached
 * until JEI reloads. The recipe is added through the matching test's helper, and JEI is reloaded
 * before its category is read.
 */
package com.example.mekanismmagic.arsnouveau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.arsnouveau.ArsApparatusJeiData;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.client.ArsApparatusJeiCategory;
import com.example.mekanismmagic.integration.arsnouveau.client.ArsApparatusJeiReagents;
import com.example.mekanismmagic.integration.arsnouveau.client.ArsNouveauJeiIntegration;
import com.hollingsworth.arsnouveau.common.crafting.recipes.EnchantmentRecipe;

import host.ExampleHost;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mezz.jei.library.RecordedLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.Test;

class ArsApparatusJeiTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts its own host.
     */
    private final ExampleHost host = ExampleHost.start();

    @Test
    void apparatusCategoryLaysOutItsRecipesAndReagentExamplesAreClearedOnReload() {
        // The apparatus recipe turns an ender pearl reagent with two pedestal items into an ender
        // eye; its id is used below to find the matching JEI view.
        var recipe = ArsApparatusMatchingTest.apparatus(host, "jei_eye", Items.ENDER_PEARL, new ItemStack(Items.ENDER_EYE), 250,
                Items.SNOWBALL, Items.ARROW);
        // JEI is reloaded after the recipe is added, so the category and catalysts read below
        // exist.
        host.reloadJei();
        assertTrue(host.jei.category(ArsNouveauJeiIntegration.APPARATUS_RECIPE_TYPE) instanceof ArsApparatusJeiCategory);
        assertEquals(List.of(ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_BLOCK.asItem()),
                host.jei.catalysts.get(ArsNouveauJeiIntegration.APPARATUS_RECIPE_TYPE).stream().map(item -> item.asItem()).toList());
        // The recipes come from the client's level: the integration registers them once the client has one.
        ClientLevel previous = Minecraft.getInstance().level;
        RecordedLayout layout;
        try {
            // A temporary client level is built from the server's recipe manager and registries;
            // the finally block puts back the previous level, so later code never sees this one.
            Minecraft.getInstance().level = new ClientLevel(host.server.getRecipeManager(), host.server.registryAccess());
            ArsNouveauJeiIntegration.registerRecipes(host.jei);
            // Picks the view whose id equals the registered recipe's id; orElseThrow fails the
            // test if the integration did not list it.
            ArsApparatusJeiData view = host.jei.shownRecipes(ArsNouveauJeiIntegration.APPARATUS_RECIPE_TYPE).stream()
                    .filter(data -> data.id().equals(recipe.id())).findFirst().orElseThrow();
            layout = host.jei.layout(ArsNouveauJeiIntegration.APPARATUS_RECIPE_TYPE, view);
        } finally {
            Minecraft.getInstance().level = previous;
        }
        // The reagent resolves exactly, so the output is a real output slot linked to it.
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_PEARL), layout.slot(ArsApparatusJeiCategory.REAGENT_SLOT).items().getFirst()));
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_EYE), layout.slot(ArsApparatusJeiCategory.OUTPUT_SLOT).items().getFirst()));
        // There is exactly one focus link, the one between the reagent and the output slot.
        assertEquals(1, layout.focusLinks.size());
        // Both pedestal slots are placed at x 12 or x 34 in the layout.
        assertEquals(2, List.of("pedestal_0", "pedestal_1").stream().map(layout::slot).filter(slot -> slot.x == 12 || slot.x == 34).count());

        // The flag decides whether the enchantment accepts iron swords. Flipping it after the
        // first index shows whether the cached answer or a fresh one is used.
        AtomicBoolean swords = new AtomicBoolean(false);
        // A Holder.Reference is built directly around the test enchantment, whose check reads the
        // flag each time it is called.
        Holder<Enchantment> sharpness = new Holder.Reference<>(null, new Enchantment(stack -> swords.get() && stack.is(Items.IRON_SWORD)));
        EnchantmentRecipe enchantment = new EnchantmentRecipe(List.of(Ingredient.of(Items.AMETHYST_SHARD)),
                ResourceKey.create(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("enchantment")),
                        ResourceLocation.fromNamespaceAndPath("test", "jei_sharp")), sharpness, 1, 100);
        // The first index runs with the flag false, so no iron sword appears, and that result is
        // cached for this enchantment.
        assertTrue(ArsApparatusJeiReagents.indexReagents(host.level(), enchantment).stream().noneMatch(stack -> stack.is(Items.IRON_SWORD)));
        swords.set(true);
        // Cached per enchantment until JEI reloads its recipes.
        assertTrue(ArsApparatusJeiReagents.indexReagents(host.level(), enchantment).stream().noneMatch(stack -> stack.is(Items.IRON_SWORD)));
        host.reloadJei();
        // Reloading JEI clears the cache, so the index is built again with the flag true and now
        // includes the iron sword.
        assertTrue(ArsApparatusJeiReagents.indexReagents(host.level(), enchantment).stream().anyMatch(stack -> stack.is(Items.IRON_SWORD)));
    }
}
