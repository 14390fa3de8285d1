/*
 * Tests the JEI integration through the host's recording JEI. It adds a clibano recipe and a forge
 * ritual, reloads them, and syncs them to the client. It then checks the forge catalyst, the
 * condenser's four displays, the slot positions and contents in the layouts, and the blood
 * display's amount per cycle. A second reload replaces one clibano result and adds another recipe,
 * and the same running JEI must hide the old display and show both new ones.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.forbiddenarcanus.EssencePreparationDisplay;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ForbiddenArcanusJeiIntegration;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.CreateItemResult;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;
import com.stal111.forbidden_arcanus.core.init.ModItems;
import com.stal111.forbidden_arcanus.core.init.ModRecipeTypes;

import host.ExampleHost;

import java.util.List;
import java.util.Optional;

import mezz.jei.library.RecordedLayout;
import mezz.jei.library.RecordingJei;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

class ForbiddenJeiTest {

    /**
     * Only the name and the result differ between calls. The times, the fire type and the 0.5
     * experience stay fixed. When a name is added again, the later result is the one in effect
     * after the reload.
     */
    private static void clibano(ExampleHost host, String name, ItemStack result) {
        host.addRecipe(ModRecipeTypes.CLIBANO_COMBUSTION.get(), new RecipeHolder<>(
                ResourceLocation.fromNamespaceAndPath("jei_test", name),
                new ClibanoRecipe(List.of(Ingredient.of(Items.FIRE_CHARGE)), result, new ClibanoCookingTimes(30, 15, 5),
                        ClibanoFireType.FIRE, Optional.empty(), Optional.empty(), 0.5F)));
    }

    /**
     * Finds a shown clibano display by the path of its id alone, ignoring the namespace. It is
     * empty when JEI does not show the recipe.
     */
    private static Optional<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> shown(RecordingJei jei, String name) {
        return jei.shownRecipes(ForbiddenArcanusJeiIntegration.CLIBANO_TYPE).stream()
                .filter(display -> display.recipe().id().getPath().equals(name)).findFirst();
    }

    @Test
    void theThreeCategoriesAreRegisteredWithRecipesLaidOutAndRefreshedLive() {
        ExampleHost host = ExampleHost.start();
        clibano(host, "charge", new ItemStack(Items.BLACK_DYE));
        // Builds the ritual with the forge test's helper: an ender eye as main material, three
        // arrows as input, and an elytra as result.
        HephaestusForgeProcessorTest.ritual("jei_ritual", Items.ENDER_EYE,
                List.of(new RitualInput(Ingredient.of(Items.ARROW), 3)), new EssencesDefinition(10, 0, 0, 0), 1,
                new CreateItemResult(new ItemStack(Items.ELYTRA)));
        host.reloadRecipes();
        // The client sync must follow the server reload, or JEI would still show the earlier
        // recipes.
        host.syncClientRecipes();
        assertTrue(host.jei.catalysts.get(ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE)
                .contains(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.asItem()));
        // The condenser category shows four preparation displays, and no recipe added here feeds
        // them.
        assertEquals(4, host.jei.shownRecipes(ForbiddenArcanusJeiIntegration.ESSENCE_CONDENSER_TYPE).size());

        ForbiddenRecipeDisplayCatalog.ClibanoDisplay charge = shown(host.jei, "charge").orElseThrow();
        RecordedLayout clibano = host.jei.layout(ForbiddenArcanusJeiIntegration.CLIBANO_TYPE, charge);
        assertEquals(16, clibano.slot("material_0").x);
        assertTrue(clibano.slot("result").items().get(0).is(Items.BLACK_DYE));
        // Although the recipe asks for FIRE, the fire_medium slot also lists the soul item.
        assertTrue(clibano.slot("fire_medium").items().stream().anyMatch(stack -> stack.is(ModItems.SOUL.get())));

        ForbiddenRecipeDisplayCatalog.RitualDisplay ritual = host.jei.shownRecipes(
                ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE).stream()
                .filter(display -> display.recipe().id().getPath().equals("jei_ritual")).findFirst().orElseThrow();
        RecordedLayout forge = host.jei.layout(ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE, ritual);
        assertTrue(forge.slot("main_material").items().get(0).is(Items.ENDER_EYE));
        assertTrue(forge.slot("result").items().get(0).is(Items.ELYTRA));

        EssencePreparationDisplay blood = host.jei.shownRecipes(ForbiddenArcanusJeiIntegration.ESSENCE_CONDENSER_TYPE)
                .stream().filter(display -> display.kind() == EssencePreparationDisplay.Kind.BLOOD).findFirst().orElseThrow();
        assertEquals(25, blood.essencePerCycle());

        // a data pack reload changes a result: the running JEI hides the old page and shows the new ones
        RecordingJei live = host.jei;
        clibano(host, "charge", new ItemStack(Items.BOOK));
        clibano(host, "charge_more", new ItemStack(Items.ARROW));
        host.reloadRecipes();
        host.syncClientRecipes();
        // The old charge display object is hidden, the charge page now shows a book, and
        // charge_more is added. The forge category still has recipes after the refresh.
        assertTrue(live.hidden.contains(charge));
        assertTrue(shown(live, "charge").orElseThrow().recipe().output().is(Items.BOOK));
        assertTrue(shown(live, "charge_more").isPresent());
        assertFalse(live.shownRecipes(ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE).isEmpty());
    }
}
