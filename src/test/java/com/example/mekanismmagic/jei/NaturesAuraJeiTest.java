/*
 * Checks the JEI plugin for the Nature's Aura integration through the host's jei view. It covers
 * which categories, catalysts, subtype interpreters and recipes the plugin registers, and how each
 * category lays a recipe into named slots with roles, positions and tooltips. It also covers how
 * subtypes split stacks that differ only in data components, and how a client recipe sync feeds a
 * later JEI reload. All tests share one host and one set of recipes built in the BeforeAll method.
 * The helpers look up a shown recipe by id and flatten slot tooltips into strings.
 */
package com.example.mekanismmagic.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.client.MagicRecipeViewerType;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnEggs;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraFuelCatalog;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.OfferingRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraJeiIntegration;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraRecipeViewerTypes;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.AnimalSpawnerRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;
import de.ellpeck.naturesaura.recipes.OfferingRecipe;
import de.ellpeck.naturesaura.recipes.TreeRitualRecipe;

import host.ExampleHost;

import java.util.List;
import java.util.function.Function;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.RecordedLayout;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NaturesAuraJeiTest {
    /**
     * Shared by every test because the recipes are set up once in recipes(); it stays null until
     * that method runs, so the static helpers below depend on it having run first.
     */
    private static ExampleHost host;
    /** The test's own items, so its recipes match nothing another test puts in a machine. */
    private static final Item EYE = item("eye"), PAGE = item("page"), SAPLING = item("sapling"), BONE = item("bone"),
            BLADE = item("blade"), BRANCH = item("branch");

    /**
     * Every item and recipe id here lives under the jei_test namespace, so id(path) is also how
     * the tests pick their own recipes out of everything JEI shows.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("jei_test", path);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    /**
     * Arguments follow AltarRecipe's constructor order: input, output, catalyst, aura cost, then
     * time. The layout test reads 3000 and 80 back from the catalysed recipe's tooltip as cost and
     * duration.
     */
    private static void altar(String path, Ingredient input, ItemStack output, Ingredient catalyst, int aura, int time) {
        host.addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(id(path), new AltarRecipe(input, output, catalyst, aura, time)));
    }

    /** The test's recipes reach the client, and JEI loads the mod's plugin again. */
    @BeforeAll
    static void recipes() {
        host = ExampleHost.start();
        // One altar recipe has a catalyst and one has Ingredient.EMPTY, so the layout test can
        // compare a page with a catalyst slot against a page without one.
        altar("catalysed", Ingredient.of(EYE), new ItemStack(Items.ENDER_PEARL), Ingredient.of(Items.AMETHYST_SHARD), 3000, 80);
        altar("plain", Ingredient.of(PAGE), new ItemStack(Items.ENCHANTED_BOOK), Ingredient.EMPTY, 500, 40);
        // Five ingredients surround the sapling; the tree layout test reads the fifth as
        // material_4.
        host.addRecipe(ModRecipes.TREE_RITUAL_TYPE, new RecipeHolder<>(id("ritual"), new TreeRitualRecipe(
                Ingredient.of(SAPLING), new ItemStack(Items.ELYTRA), 200,
                List.of(Ingredient.of(BRANCH), Ingredient.of(Items.BOW), Ingredient.of(Items.SNOWBALL),
                        Ingredient.of(Items.EGG), Ingredient.of(Items.TRIDENT)))));
        // The bone ingredient is built from a stack of two, which is why the spawner's material_0
        // slot shows a count of 2.
        host.addRecipe(ModRecipes.ANIMAL_SPAWNER_TYPE, new RecipeHolder<>(id("pig"), new AnimalSpawnerRecipe(
                EntityType.PIG, 4000, 60, List.of(Ingredient.of(new ItemStack(BONE, 2)), Ingredient.of(Items.BOOK)))));
        // The offering input is built from a stack of three blades, read back later as an
        // offering_input count of 3.
        host.addRecipe(ModRecipes.OFFERING_TYPE, new RecipeHolder<>(id("offering"), new OfferingRecipe(
                Ingredient.of(new ItemStack(BLADE, 3)), Ingredient.of(Items.FIRE_CHARGE), new ItemStack(Items.TRIDENT))));
        host.reloadRecipes();
        // The order matters: server recipes are reloaded first, then synced to the client, then
        // JEI reloads and reads the client's recipes. The last test repeats the sync-then-reload
        // steps for a recipe added later.
        host.syncClientRecipes();
        host.reloadJei();
    }

    /**
     * Returns the first recipe of the type whose id, as extracted by the given function, equals
     * id(path). orElseThrow makes a missing recipe fail the test, so a bare call works as an
     * assertion that the recipe is shown.
     */
    private static <T> T shown(RecipeType<T> type, Function<T, ResourceLocation> id, String path) {
        return host.jei.shownRecipes(type).stream().filter(recipe -> id.apply(recipe).equals(id(path))).findFirst()
                .orElseThrow();
    }

    /**
     * Tooltip Components as plain strings, in the same key[args] form the assertions use.
     */
    private static List<String> tooltip(RecordedLayout.Slot slot) {
        return slot.tooltip().stream().map(Component::getString).toList();
    }

    @Test
    void categoriesCatalystsSubtypesAndRecipesAreRegisteredFromTheLevel() {
        // Each page has the id and size of the recipe-viewer type a machine's progress bar links to.
        for (MagicRecipeViewerType<?> viewer : List.of(NaturesAuraRecipeViewerTypes.AURA_FUEL, NaturesAuraRecipeViewerTypes.TREE_RITUAL,
                NaturesAuraRecipeViewerTypes.ANIMAL_SPAWNER, NaturesAuraRecipeViewerTypes.OFFERING, NaturesAuraRecipeViewerTypes.NATURE_ALTAR)
                .stream().map(type -> (MagicRecipeViewerType<?>) type).toList()) {
            // The stream's map only casts each entry to MagicRecipeViewerType<?> so the list has
            // one element type. The lookup throws if no registered category carries the viewer's
            // id.
            var category = host.jei.categories.entrySet().stream()
                    .filter(entry -> entry.getKey().getUid().equals(viewer.id())).findFirst().orElseThrow().getValue();
            assertEquals(List.of(viewer.width(), viewer.height()), List.of(category.getWidth(), category.getHeight()));
        }
        // Only the first five altar catalysts are checked, in order from processor to ultimate
        // factory, so further catalysts after them do not break this check. The offering type, by
        // contrast, must list exactly the one processor block.
        assertEquals(List.of(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.asItem(),
                NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.asItem(), NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_BLOCK.asItem(),
                NaturesAuraRegistries.ELITE_NATURE_ALTAR_FACTORY_BLOCK.asItem(), NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK.asItem()),
                host.jei.catalysts.get(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE).subList(0, 5));
        assertEquals(List.of(NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK), host.jei.catalysts.get(NaturesAuraJeiIntegration.OFFERING_TYPE));
        // These two subtype registrations are what let the subtype test below tell egg stacks and
        // context stacks apart.
        assertTrue(host.jei.subtypes.containsKey(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get()));
        assertTrue(host.jei.subtypes.containsKey(NaturesAuraRegistries.NATURE_ALTAR_CONTEXT_ITEM.get()));

        // containsAll is used because the altar page may show other altar recipes besides these
        // two. The next three calls assert presence through shown's orElseThrow.
        assertTrue(host.jei.shownRecipes(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE).stream()
                .map(NatureAuraRecipeBridge.AltarRecipeView::id).toList().containsAll(List.of(id("catalysed"), id("plain"))));
        shown(NaturesAuraJeiIntegration.TREE_RITUAL_TYPE, TreeRitualRecipeBridge.TreeRitualRecipeView::id, "ritual");
        shown(NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE, AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView::id, "pig");
        shown(NaturesAuraJeiIntegration.OFFERING_TYPE, OfferingRecipeBridge.OfferingRecipeView::id, "offering");
        // The test adds no fuel of its own, so this only checks that the fuel catalog yields at
        // least one entry.
        assertFalse(host.jei.shownRecipes(NaturesAuraJeiIntegration.AURA_FUEL_TYPE).isEmpty());
    }

    @Test
    void eachCategoryLaysARecipeIntoItsSlotsWithTooltips() {
        RecordedLayout altar = host.jei.layout(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE,
                shown(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE, NatureAuraRecipeBridge.AltarRecipeView::id, "catalysed"));
        // The context slot's stack carries the recipe id as a string under nature_altar_recipe in
        // its custom data, which is how a stack names the altar recipe it belongs to.
        assertEquals(id("catalysed").toString(), altar.slot("nature_altar_context").items().get(0)
                .get(DataComponents.CUSTOM_DATA).getUnsafe().getString("nature_altar_recipe"));
        assertEquals(RecipeIngredientRole.CATALYST, altar.slot("persistent_catalyst").role);
        assertTrue(altar.slot("persistent_catalyst").items().get(0).is(Items.AMETHYST_SHARD));
        assertTrue(altar.slot("input").items().get(0).is(EYE));
        RecordedLayout.Slot output = altar.slot("output");
        // Role, position (126, 25) and background name are compared as one list, so a mismatch
        // shows all four values together.
        assertEquals(List.of(RecipeIngredientRole.OUTPUT, 126, 25, "output"), List.of(output.role, output.x, output.y, output.background));
        // The output tooltip carries the catalysed recipe's aura cost of 3000 and duration of 80
        // as its two arguments.
        assertEquals(List.of("jei.mekanism_magic.nature_altar.aura_cost[3000]", "jei.mekanism_magic.nature_altar.duration[80]"),
                tooltip(output));
        // Without a catalyst there is no catalyst slot; the page says so in its place.
        NatureAuraRecipeBridge.AltarRecipeView plain = shown(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE,
                NatureAuraRecipeBridge.AltarRecipeView::id, "plain");
        RecordedLayout plainLayout = host.jei.layout(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE, plain);
        // The catalyst slot is probed with findSlotByName, and its empty result is the assertion
        // that the plain recipe gets no such slot.
        assertTrue(plainLayout.findSlotByName("persistent_catalyst").isEmpty());
        // The category is drawn into a fresh GuiGraphics, and the texts it records must include
        // the no_catalyst key.
        GuiGraphics page = new GuiGraphics();
        host.jei.category(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE).draw(plain, plainLayout, page, 0, 0);
        assertTrue(page.texts().contains("jei.mekanism_magic.nature_altar.no_catalyst"));

        RecordedLayout tree = host.jei.layout(NaturesAuraJeiIntegration.TREE_RITUAL_TYPE,
                shown(NaturesAuraJeiIntegration.TREE_RITUAL_TYPE, TreeRitualRecipeBridge.TreeRitualRecipeView::id, "ritual"));
        // material_4 is the ritual's fifth ingredient, placed at (4, 36).
        assertEquals(List.of(4, 36), List.of(tree.slot("material_4").x, tree.slot("material_4").y));
        assertTrue(tree.slot("sapling").items().get(0).is(SAPLING));
        // None of the recipe's five ingredients is gold powder, so this slot and its count of 16
        // come from the category itself.
        assertEquals(16, tree.slot("gold_powder").items().get(0).getCount());
        assertEquals(List.of("jei.mekanism_magic.tree_ritual.structure"), tooltip(tree.slot("output")));
        assertTrue(tree.slot("output").items().get(0).is(Items.ELYTRA));

        RecordedLayout spawner = host.jei.layout(NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE,
                shown(NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE, AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView::id, "pig"));
        assertEquals(2, spawner.slot("material_0").items().get(0).getCount());
        assertEquals(2, tooltip(spawner.slot("material_1")).size());
        // The egg is compared with its components, so it must carry the same entity data that
        // AnimalSpawnEggs.forType gives for a pig.
        assertTrue(ItemStack.isSameItemSameComponents(AnimalSpawnEggs.forType(EntityType.PIG), spawner.slot("spawn_egg").items().get(0)));

        RecordedLayout offering = host.jei.layout(NaturesAuraJeiIntegration.OFFERING_TYPE,
                shown(NaturesAuraJeiIntegration.OFFERING_TYPE, OfferingRecipeBridge.OfferingRecipeView::id, "offering"));
        assertEquals(3, offering.slot("offering_input").items().get(0).getCount());
        assertEquals(RecipeIngredientRole.CATALYST, offering.slot("optional_wither_roses").role);
        // The offering recipe has no wither roses, so this catalyst slot of 36 is added by the
        // category.
        assertEquals(36, offering.slot("optional_wither_roses").items().get(0).getCount());
        assertEquals(3, tooltip(offering.slot("output")).size());

        // Takes whichever fuel JEI lists first, so the check holds for any catalog entry: its
        // first input slot shows the fuel's input stack, and the consume hint is the first tooltip
        // line.
        NatureAuraFuelCatalog.Fuel fuel = host.jei.shownRecipes(NaturesAuraJeiIntegration.AURA_FUEL_TYPE).get(0);
        RecordedLayout.Slot fuelInput = host.jei.layout(NaturesAuraJeiIntegration.AURA_FUEL_TYPE, fuel)
                .slots(RecipeIngredientRole.INPUT).get(0);
        assertTrue(ItemStack.isSameItemSameComponents(fuel.input(), fuelInput.items().get(0)));
        assertEquals("jei.mekanism_magic.aura_fuel.consume", tooltip(fuelInput).get(0));
    }

    /**
     * Builds a spawn egg whose ENTITY_DATA holds only an id string, the one field the subtype
     * checks below vary.
     */
    private static ItemStack egg(String entity) {
        ItemStack egg = new ItemStack(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get());
        CompoundTag data = new CompoundTag();
        data.putString("id", entity);
        egg.set(DataComponents.ENTITY_DATA, CustomData.of(data));
        return egg;
    }

    @Test
    void subtypesTellApartStacksThatDifferOnlyInTheirData() {
        // Two separate stacks with equal entity ids must give equal uids.
        assertEquals(host.jei.uid(egg("minecraft:pig")), host.jei.uid(egg("minecraft:pig")));
        // Pig and cow must differ. In the next check, an egg whose id is a blank string gets the
        // same uid as an egg with no ENTITY_DATA at all.
        assertNotEquals(host.jei.uid(egg("minecraft:pig")), host.jei.uid(egg("minecraft:cow")));
        // Eggs without a target share one entry.
        assertEquals(host.jei.uid(new ItemStack(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get())), host.jei.uid(egg(" ")));

        // Pattern context stacks are built against the client level, whose recipe manager holds
        // the recipes synced in the BeforeAll setup.
        ItemStack catalysed = NatureAuraRecipeBridge.createPatternContext(Minecraft.getInstance().level, id("catalysed"));
        ItemStack plain = NatureAuraRecipeBridge.createPatternContext(Minecraft.getInstance().level, id("plain"));
        assertNotEquals(host.jei.uid(catalysed), host.jei.uid(plain));
        // The same recipe id with another signature (the recipe changed) is another entry.
        ItemStack changed = catalysed.copy();
        // copyTag gives a separate tag to edit, and it is set back as new CustomData; only the
        // signature entry then differs from catalysed.
        CompoundTag data = changed.get(DataComponents.CUSTOM_DATA).copyTag();
        data.putString("nature_altar_recipe_signature", "changed");
        changed.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        assertNotEquals(host.jei.uid(catalysed), host.jei.uid(changed));
        // A plain copy keeps every component, so it maps to the same uid.
        assertEquals(host.jei.uid(catalysed), host.jei.uid(catalysed.copy()));
    }

    @Test
    void aClientRecipeRefreshRebuildsTheClientCatalog() {
        // This recipe is added only on the server side, so the client catalog does not know it
        // until the sync.
        altar("late", Ingredient.of(BRANCH), new ItemStack(Items.CROSSBOW), Ingredient.EMPTY, 100, 20);
        // The same manager reference is queried before and after the sync, so the scanner must see
        // the new recipe through it without a fresh getRecipeManager call.
        var manager = Minecraft.getInstance().level.getRecipeManager();
        assertTrue(NatureAuraRecipeScanner.find(manager, id("late")).isEmpty());
        host.syncClientRecipes();
        assertTrue(NatureAuraRecipeScanner.find(manager, id("late")).isPresent());
        // The JEI reload comes after the sync so the plugin reads the updated client recipes and
        // the late recipe appears.
        host.reloadJei();
        shown(NaturesAuraJeiIntegration.NATURE_ALTAR_RECIPE_TYPE, NatureAuraRecipeBridge.AltarRecipeView::id, "late");
    }
}
