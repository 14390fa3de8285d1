/*
 * Checks that machine recipes shown in JEI can be copied into AE2's pattern encoding terminal and
 * encoded as processing patterns, and that a pattern provider decodes them and pushes their inputs
 * into the processor or factory on its north side. All recipes are registered once in the class
 * setup on one shared host. The recipes are then reloaded, synced to the client and loaded into
 * JEI, so every test sees the same JEI recipe list. Tests that replace a recipe (the altar and the
 * offering) re-register the original and reload before they end. This leaves the shared state as
 * they found it. Placed machines take their x position from a shared counter, so machines from
 * different tests never stand next to each other.
 */
package com.example.mekanismmagic.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.me.Grid;
import appeng.menu.me.items.PatternEncodingTermMenu;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.forbiddenarcanus.HephaestusForgeProcessorTest;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.ae2.Ae2NatureAltarPattern;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ForbiddenArcanusJeiIntegration;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraJeiIntegration;

import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.CreateItemResult;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;
import com.stal111.forbidden_arcanus.core.init.ModRecipeTypes;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.AnimalSpawnerRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;
import de.ellpeck.naturesaura.recipes.OfferingRecipe;
import de.ellpeck.naturesaura.recipes.TreeRitualRecipe;

import host.ExampleHost;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mekanism.common.tile.factory.TileEntityFactory;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.library.RecordingJei;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** JEI recipes encoded in the pattern terminal, decoded by AE2, and pushed by a pattern provider into machines. */
class Ae2PatternsTest {
    /**
     * The altar recipe's id is kept because altar() re-registers under this same id to replace the
     * recipe, and the altar test compares decoded patterns against it.
     */
    private static final ResourceLocation ALTAR = ResourceLocation.fromNamespaceAndPath("ae2_test", "altar");
    /**
     * These items are registered when the class initializes, before the setup method runs, so the
     * spirit fire and imbuement recipes can refer to them.
     */
    private static final Item SPIRIT_IN = item("spirit_in");
    private static final Item SPIRIT_OUT = item("spirit_out");
    private static final Item IMBUE_IN = item("imbue_in");
    private static final Item IMBUE_OUT = item("imbue_out");
    private static ExampleHost host;
    private static Player player;
    /**
     * Spacing counter for placed machines: each placement uses x = next * 4 and then increments
     * it, so the first machine sits at x 0, the next at x 4, and so on.
     */
    private static int next;

    @BeforeAll
    static void recipes() {
        // One host serves every test in the class, so recipes, JEI state and placed blocks carry
        // over between tests.
        host = ExampleHost.start();
        altar(new ItemStack(Items.ENCHANTED_BOOK));
        offering(new ItemStack(Items.TRIDENT));
        host.addRecipe(ModRecipes.TREE_RITUAL_TYPE, new RecipeHolder<>(id("ritual"), new TreeRitualRecipe(
                Ingredient.of(Items.DEAD_BUSH), new ItemStack(Items.ELYTRA), 200,
                List.of(Ingredient.of(Items.ARROW), Ingredient.of(Items.BOW), Ingredient.of(Items.ARROW)))));
        host.addRecipe(ModRecipes.ANIMAL_SPAWNER_TYPE, new RecipeHolder<>(id("pig"), new AnimalSpawnerRecipe(
                EntityType.PIG, 4000, 60, List.of(Ingredient.of(Items.EGG), Ingredient.of(Items.BOOK)))));
        host.addRecipe(ModRecipeTypes.CLIBANO_COMBUSTION.get(), new RecipeHolder<>(id("clibano"),
                new ClibanoRecipe(List.of(Ingredient.of(Items.FIRE_CHARGE)), new ItemStack(Items.BLACK_DYE),
                        new ClibanoCookingTimes(30, 15, 5), ClibanoFireType.FIRE, Optional.empty(), Optional.empty(), 0.5F)));
        // The forge ritual needs three arrows as one input with a count of 3; the Hephaestus forge
        // transfer later checks that amount in the terminal.
        HephaestusForgeProcessorTest.ritual("ae2_ritual", Items.ENDER_EYE, List.of(new RitualInput(Ingredient.of(Items.ARROW), 3)),
                new EssencesDefinition(10, 0, 0, 0), 1, new CreateItemResult(new ItemStack(Items.ELYTRA)));
        host.addRecipe(OccultismRecipes.SPIRIT_FIRE_TYPE, new RecipeHolder<>(id("spirit"),
                new SpiritFireRecipe(Ingredient.of(SPIRIT_IN), new ItemStack(SPIRIT_OUT))));
        host.addRecipe(RecipeRegistry.IMBUEMENT_TYPE, new RecipeHolder<>(id("imbue"),
                new ImbuementRecipe(Ingredient.of(IMBUE_IN), new ItemStack(IMBUE_OUT), 0, List.of())));
        // The steps run in order: the server reloads, then the client gets the recipes, then JEI
        // reloads, so JEI lists the recipes registered above.
        host.reloadRecipes();
        host.syncClientRecipes();
        host.reloadJei();
        // The player is shared by every terminal menu and every JEI transfer.
        player = new Player(host.level(), UUID.randomUUID());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("ae2_test", path);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    /**
     * Reusing the fixed id "offering" means a later call replaces the recipe, which is how the
     * stale-transfer case changes the output after JEI has shown it.
     */
    private static void offering(ItemStack output) {
        // The input ingredient is a stack of three iron swords, which is why the encoded pattern
        // asks for 3 of them.
        host.addRecipe(ModRecipes.OFFERING_TYPE, new RecipeHolder<>(id("offering"), new OfferingRecipe(
                Ingredient.of(new ItemStack(Items.IRON_SWORD, 3)), Ingredient.of(Items.FIRE_CHARGE), output)));
    }

    /**
     * Uses the fixed ALTAR id so a second call replaces the recipe; the catalyst is
     * Ingredient.EMPTY, so the altar pattern's only real input is the book.
     */
    private static void altar(ItemStack output) {
        host.addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(ALTAR,
                new AltarRecipe(Ingredient.of(Items.BOOK), output, Ingredient.EMPTY, 500, 40)));
    }

    private static PatternEncodingTermMenu terminal() {
        // Each call creates a fresh network, so terminals from different tests never share storage
        // or encoded slots.
        return new PatternEncodingTermMenu(0, player, Grid.createNetwork(1000, 0, 0).getGrid().getStorageService().getInventory());
    }

    @SuppressWarnings("unchecked")
    private static <R> IRecipeTransferError transfer(PatternEncodingTermMenu menu, RecipeType<R> type, R recipe) {
        RecordingJei jei = host.jei;
        // Picks the handler registered for this recipe type whose container class is exactly the
        // pattern encoding terminal; orElseThrow fails the test if JEI has no such handler.
        IRecipeTransferHandler<PatternEncodingTermMenu, R> handler = (IRecipeTransferHandler<PatternEncodingTermMenu, R>)
                jei.transferHandlers.get(type).stream()
                        .filter(candidate -> candidate.getContainerClass() == PatternEncodingTermMenu.class).findFirst().orElseThrow();
        // The transfer runs for real, not as a check, and does not ask for the maximum amount. A
        // null result is what the tests treat as a successful transfer.
        return handler.transferRecipe(menu, recipe, jei.layout(type, recipe), player, false, true);
    }

    private static <R> R shown(RecipeType<R> type, java.util.function.Predicate<R> which) {
        // Takes the first recipe JEI lists for the type that matches the filter, so tests work on
        // the same objects JEI would offer the player.
        return host.jei.shownRecipes(type).stream().filter(which).findFirst().orElseThrow();
    }

    /**
     * Builds one KeyCounter per stack, each holding that stack's key and count; inputs(two books)
     * gives one counter with 2 books, matching a pattern with one input slot.
     */
    private static KeyCounter[] inputs(ItemStack... stacks) {
        KeyCounter[] counters = new KeyCounter[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            counters[i] = new KeyCounter();
            counters[i].add(AEItemKey.of(stacks[i]), stacks[i].getCount());
        }
        return counters;
    }

    private NatureAltarProcessorBlockEntity placeAltar() {
        // The processor's position comes from the spacing counter, so each call places a new,
        // empty altar processor.
        return (NatureAltarProcessorBlockEntity) host.place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(),
                new BlockPos(next++ * 4, 64, 500));
    }

    @Test
    void aPatternProviderPushesAProcessingPatternIntoTheMachineNextToIt() {
        NatureAltarProcessorBlockEntity altar = placeAltar();
        // The provider sits one block south of the altar, so it pushes into the altar north of it.
        PatternProviderLogic provider = new PatternProviderLogic(host.level(), altar.getBlockPos().relative(Direction.SOUTH));
        PatternEncodingTermMenu menu = terminal();
        // Slots are filled straight on the menu instead of by a JEI transfer, so a plain
        // processing pattern is encoded: 1 book in, 1 enchanted book out.
        menu.getProcessingInputSlots()[0] = new GenericStack(AEItemKey.of(Items.BOOK), 1);
        menu.getProcessingOutputSlots()[0] = new GenericStack(AEItemKey.of(Items.ENCHANTED_BOOK), 1);
        provider.addPattern(menu.encode());
        IPatternDetails pattern = provider.getAvailablePatterns().get(0);
        // Amounts must be the pattern's exactly.
        assertTrue(!provider.pushPattern(pattern, inputs(new ItemStack(Items.BOOK, 2))));
        // Exactly one book matches the pattern, and it lands in the altar's first logical slot.
        assertTrue(provider.pushPattern(pattern, inputs(new ItemStack(Items.BOOK))));
        assertTrue(altar.getLogicalSlot(0).getStack().is(Items.BOOK));
        // The machine is full now: the next push is refused.
        assertTrue(!provider.pushPattern(pattern, inputs(new ItemStack(Items.BOOK))));
    }

    @Test
    void aPatternProviderFeedsTheSpiritAndImbuementFactoriesLanesAndTheyMakeTheOutput() {
        List<Block> factories = List.of(NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK.get(),
                ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get());
        List<List<Item>> patterns = List.of(List.of(SPIRIT_IN, SPIRIT_OUT), List.of(IMBUE_IN, IMBUE_OUT));
        for (int index = 0; index < factories.size(); index++) {
            Item input = patterns.get(index).get(0);
            Item output = patterns.get(index).get(1);
            TileEntityFactory<?> factory = (TileEntityFactory<?>) host.place(factories.get(index), new BlockPos(next++ * 4, 64, 500));
            // The factory starts with a full energy buffer so it can finish the recipe during the
            // ticks below.
            factory.getEnergyContainer().setEnergy(factory.getEnergyContainer().getMaxEnergy());
            PatternProviderLogic provider = new PatternProviderLogic(host.level(), factory.getBlockPos().relative(Direction.SOUTH));
            PatternEncodingTermMenu menu = terminal();
            menu.getProcessingInputSlots()[0] = new GenericStack(AEItemKey.of(input), 1);
            menu.getProcessingOutputSlots()[0] = new GenericStack(AEItemKey.of(output), 1);
            provider.addPattern(menu.encode());
            assertTrue(provider.pushPattern(provider.getAvailablePatterns().get(0), inputs(new ItemStack(input))));

            IMekanismMagicAutomation lanes = (IMekanismMagicAutomation) factory;
            // The pushed item appears in the factory's first pattern input lane; after 200 ticks
            // the result is in its first pattern output lane.
            assertTrue(lanes.mekanismMagicPatternInputs().getFirst().getStack().is(input));
            host.tick(200);
            assertTrue(lanes.mekanismMagicPatternOutputs().getFirst().getStack().is(output));
        }
    }

    @Test
    void theAltarsVirtualCatalystPatternEncodesDecodesAndIsDroppedWhenItsRecipeChanges() {
        PatternEncodingTermMenu menu = terminal();
        // Transfers the JEI altar recipe with the id ALTAR. The terminal gets the book in slot 0
        // and a context item in slot 1, which patternRecipe maps back to the recipe id.
        assertNull(transfer(menu, NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE,
                shown(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE, recipe -> recipe.id().equals(ALTAR))));
        GenericStack[] slots = menu.getProcessingInputSlots();
        assertTrue(((AEItemKey) slots[0].what()).is(Items.BOOK));
        assertEquals(ALTAR, NatureAuraRecipeBridge.patternRecipe(((AEItemKey) slots[1].what()).toStack()));
        assertTrue(((AEItemKey) menu.getProcessingOutputSlots()[0].what()).is(Items.ENCHANTED_BOOK));

        NatureAltarProcessorBlockEntity altar = placeAltar();
        PatternProviderLogic provider = new PatternProviderLogic(host.level(), altar.getBlockPos().relative(Direction.SOUTH));
        provider.addPattern(menu.encode());
        // The provider decodes the encoded pattern as the altar-specific pattern type, not as a
        // generic processing pattern.
        Ae2NatureAltarPattern pattern = assertInstanceOf(Ae2NatureAltarPattern.class, provider.getAvailablePatterns().get(0));
        // Although the terminal showed two input slots, the decoded pattern has only the book, so
        // the provider pushes just one book.
        assertEquals(1, pattern.getInputs().length, "the context is no real input");
        assertTrue(provider.pushPattern(pattern, inputs(new ItemStack(Items.BOOK))));
        assertTrue(altar.getLogicalSlot(0).getStack().is(Items.BOOK));

        // A reload that changes the recipe's output drops the pattern from the provider.
        altar(new ItemStack(Items.ENDER_PEARL));
        host.reloadRecipes();
        assertTrue(provider.getAvailablePatterns().isEmpty());
        // Restores the original output; the pattern becomes available again, and later tests see
        // the same altar recipe as before.
        altar(new ItemStack(Items.ENCHANTED_BOOK));
        host.reloadRecipes();
        assertEquals(1, provider.getAvailablePatterns().size());
    }

    @Test
    void jeiRecipesAreEncodedIntoTheTerminalOnlyWhileTheyAreCurrent() {
        PatternEncodingTermMenu menu = terminal();
        // The view is kept in a variable because the stale case below transfers this same, now
        // outdated, view again.
        OfferingRecipeBridge.OfferingRecipeView offering = shown(NaturesAuraJeiIntegration.OFFERING_TYPE,
                recipe -> recipe.id().getPath().equals("offering"));
        assertNull(transfer(menu, NaturesAuraJeiIntegration.OFFERING_TYPE, offering));
        // Slot 0 asks for the 3 swords from the offering's input stack and slot 1 for the single
        // fire charge.
        assertEquals(List.of(3L, 1L), List.of(menu.getProcessingInputSlots()[0].amount(), menu.getProcessingInputSlots()[1].amount()));
        assertTrue(((AEItemKey) menu.getProcessingOutputSlots()[0].what()).is(Items.TRIDENT));

        // Equal materials share one slot: two arrows, a bow, the sapling and 16 gold powder.
        assertNull(transfer(menu, NaturesAuraJeiIntegration.TREE_RITUAL_TYPE, shown(NaturesAuraJeiIntegration.TREE_RITUAL_TYPE,
                recipe -> recipe.id().getPath().equals("ritual"))));
        assertEquals(List.of(2L, 1L, 1L, 16L), java.util.Arrays.stream(menu.getProcessingInputSlots()).limit(4)
                .map(GenericStack::amount).toList());
        // Only four distinct materials exist, so the fifth input slot stays empty.
        assertNull(menu.getProcessingInputSlots()[4]);
        // Each transfer overwrites the terminal's slots; after the animal spawner recipe, slot 0
        // holds the egg.
        assertNull(transfer(menu, NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE,
                host.jei.shownRecipes(NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE).get(0)));
        assertTrue(((AEItemKey) menu.getProcessingInputSlots()[0].what()).is(Items.EGG));
        assertNull(transfer(menu, ForbiddenArcanusJeiIntegration.CLIBANO_TYPE, shown(ForbiddenArcanusJeiIntegration.CLIBANO_TYPE,
                display -> display.recipe().id().getPath().equals("clibano"))));
        assertTrue(((AEItemKey) menu.getProcessingOutputSlots()[0].what()).is(Items.BLACK_DYE));
        assertNull(transfer(menu, ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE, shown(
                ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE, display -> display.recipe().id().getPath().equals("ae2_ritual"))));
        // The ritual input's count of 3 arrows is carried into slot 1 as an amount of 3.
        assertEquals(3L, menu.getProcessingInputSlots()[1].amount());
        assertTrue(((AEItemKey) menu.getProcessingOutputSlots()[0].what()).is(Items.ELYTRA));

        // The data pack changed the offering since JEI showed it: nothing is encoded.
        menu.clear();
        // Replaces the offering's output after JEI showed it; the held view still names the
        // trident, so its transfer comes back as a TransferError.
        offering(new ItemStack(Items.ELYTRA));
        host.reloadRecipes();
        RecordingJei.TransferError stale = assertInstanceOf(RecordingJei.TransferError.class,
                transfer(menu, NaturesAuraJeiIntegration.OFFERING_TYPE, offering));
        assertEquals("jei.mekanism_magic.dynamic_recipe.stale_output", stale.tooltip().getString());
        assertNull(menu.getProcessingInputSlots()[0]);
        // Puts the trident offering back so the shared recipe state matches the class setup again.
        offering(new ItemStack(Items.TRIDENT));
        host.reloadRecipes();
    }
}
