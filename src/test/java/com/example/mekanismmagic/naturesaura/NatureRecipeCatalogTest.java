/*
 * Tests the catalogs built from Nature's Aura recipes and the way altar patterns are accepted.
 * Recipes added to the manager stay invisible to the cached altar catalog until a reload; the
 * reload then raises the catalog version, makes the new altar and tree-ritual entries findable and
 * logs summary counts. A proxy logger catches those info lines for checking and is restored
 * afterwards. The other tests show that a pattern goes into a processor or spreads over factory
 * lanes whole, or not at all.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.MekanismMagic;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;
import de.ellpeck.naturesaura.recipes.TreeRitualRecipe;

import host.ExampleHost;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mekanism.api.inventory.IInventorySlot;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.helpers.MessageFormatter;

class NatureRecipeCatalogTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void aDatapackSyncRebuildsTheCatalogsAndLogsTheirCounts() {
        RecipeManager manager = host.server.getRecipeManager();
        // The version is taken before any change so the reload's increase can be compared with it.
        long version = NatureAuraRecipeScanner.version(manager);
        host.addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(NaTestContent.id("late_altar"),
                new AltarRecipe(Ingredient.of(Items.TRIDENT), new ItemStack(Items.BOW), Ingredient.EMPTY, 10, 5)));
        host.addRecipe(ModRecipes.TREE_RITUAL_TYPE, new RecipeHolder<>(NaTestContent.id("late_ritual"),
                new TreeRitualRecipe(Ingredient.of(Items.TRIDENT), new ItemStack(Items.BOW), 5,
                        List.of(Ingredient.of(Items.ARROW)))));
        // Until the sync the cached catalog stays as it was.
        assertTrue(NatureAuraRecipeScanner.find(manager, NaTestContent.id("late_altar")).isEmpty());

        List<String> logged = new ArrayList<>();
        Logger original = MekanismMagic.LOGGER;
        // A dynamic proxy stands in for the SLF4J Logger, since the interface has too many
        // overloads to stub by hand.
        MekanismMagic.LOGGER = (Logger) Proxy.newProxyInstance(Logger.class.getClassLoader(),
                new Class<?>[]{Logger.class}, (proxy, method, args) -> {
                    if (method.getName().equals("info")) {
                        // SLF4J passes its arguments either as one Object[] or as separate
                        // parameters after the format, and both forms are turned into one array
                        // here.
                        Object[] values = args.length == 2 && args[1] instanceof Object[] array ? array
                                : Arrays.copyOfRange(args, 1, args.length);
                        logged.add(MessageFormatter.arrayFormat((String) args[0], values).getMessage());
                    }
                    // The isXxxEnabled methods return primitive boolean, so they need FALSE,
                    // because a null would fail on unboxing; every other Logger method returns
                    // void.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        try {
            host.reloadRecipes();
        } finally {
            // The real logger comes back in finally, so later tests log normally even if the
            // reload throws.
            MekanismMagic.LOGGER = original;
        }
        // Only a rebuild raises the version, so this proves the reload rebuilt the catalog.
        assertTrue(NatureAuraRecipeScanner.version(manager) > version);
        assertTrue(NatureAuraRecipeScanner.find(manager, NaTestContent.id("late_altar")).isPresent());
        assertTrue(TreeRitualRecipeBridge.scan(manager).stream()
                .anyMatch(recipe -> recipe.id().equals(NaTestContent.id("late_ritual"))));
        int altars = NatureAuraRecipeScanner.scan(manager).size();
        // The expected line is built from the rebuilt catalog itself, splitting it by
        // requiresCatalyst, and the captured lines are shown if it fails.
        assertTrue(logged.contains("Nature's Aura recipe scan complete: " + altars + " altar recipes, "
                + NatureAuraRecipeScanner.scan(manager).stream().filter(recipe -> recipe.requiresCatalyst()).count()
                + " with catalyst, " + NatureAuraRecipeScanner.scan(manager).stream()
                .filter(recipe -> !recipe.requiresCatalyst()).count() + " without catalyst"), logged.toString());
        // Only the start of the second summary line is checked, up to the tree-ritual count.
        assertTrue(logged.stream().anyMatch(line -> line.startsWith("Nature's Aura additional recipes: "
                + TreeRitualRecipeBridge.scan(manager).size() + " tree rituals")), logged.toString());
    }

    @Test
    void anAltarPatternFillsAProcessorOnlyWhenItCanTakeTheWholeBatch() {
        NatureAltarProcessorBlockEntity processor = NatureAltarProcessorTest.placeProcessor();
        // The dust recipe needs its catalyst, which this processor lacks.
        assertFalse(processor.acceptNatureAltarPattern(NaTestContent.id("ore_to_dust"), new ItemStack(NaTestContent.ORE)));
        // Three ore are accepted whole, and the recipe becomes locked.
        assertTrue(processor.acceptNatureAltarPattern(NaTestContent.id("ore_to_gem"), new ItemStack(NaTestContent.ORE, 3)));
        assertEquals(3, processor.getLogicalSlot(0).getCount());
        assertEquals(NaTestContent.id("ore_to_gem"), processor.getLockedRecipe());
        assertFalse(processor.acceptNatureAltarPattern(NaTestContent.id("ore_to_gem"), new ItemStack(NaTestContent.ORE)));
        // The refused single ore leaves the slot at 3, so a refusal inserts nothing at all.
        assertEquals(3, processor.getLogicalSlot(0).getCount());
    }

    @Test
    void anAltarPatternSpreadsOverFactoryLanesAllOrNothing() {
        NatureAltarFactoryBlockEntity factory = (NatureAltarFactoryBlockEntity) host.place(
                NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), NaTestContent.nextPos());
        List<IInventorySlot> lanes = factory.mekanismMagicPatternInputs();
        // Three lanes of 64 cannot take 200.
        assertFalse(factory.acceptNatureAltarPattern(NaTestContent.id("ore_to_gem"), new ItemStack(NaTestContent.ORE, 200)));
        // After the refusal every lane is still empty, so none of the 200 was placed.
        assertTrue(lanes.stream().allMatch(IInventorySlot::isEmpty));
        assertTrue(factory.acceptNatureAltarPattern(NaTestContent.id("ore_to_gem"), new ItemStack(NaTestContent.ORE, 100)));
        // 100 fits within the 192 the three lanes hold, and the total over the lanes is exactly
        // 100.
        assertEquals(100, lanes.stream().mapToInt(IInventorySlot::getCount).sum());
    }
}
