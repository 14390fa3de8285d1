/*
 * Tests spirit factories that run Occultism crushing and spirit-fire recipes in parallel lanes
 * powered by Mekanism energy, for both the native tiers and the extra tiers. It also checks the
 * screens built for each tier, meaning arrow count, recipe-viewer links, power bar, sorting tab
 * and width, and it checks that a tier installer upgrade keeps the lanes, the energy and the AE
 * supply setting. Class setup first registers four plain test items and then one recipe of each
 * kind with a recipe reload. Every test takes a fresh position from a shared counter.
 */
package com.example.mekanismmagic.occultism;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.blockentity.NativeSpiritFactoryBlockEntity;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.client.screen.NativeSpiritFactoryScreen;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.integration.mekextras.ExtraSpiritFactoryBlockEntity;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasSpiritFactories;
import com.example.mekanismmagic.integration.mekextras.client.ExtraSpiritFactoryScreen;
import com.klikli_dev.occultism.crafting.recipe.CrushingRecipe;
import com.klikli_dev.occultism.crafting.recipe.SpiritFireRecipe;
import com.klikli_dev.occultism.integration.jei.JeiRecipeTypes;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.jerry.mekextras.client.gui.element.tab.ExtraGuiSortingTab;

import host.ExampleHost;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.tab.GuiSortingTab;
import mekanism.client.recipe_viewer.jei.MekanismJEI;
import mekanism.common.item.ItemTierInstaller;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

class SpiritFactoryTest {
    /**
     * Static fields start up in textual order, so these items are registered before the static
     * block below builds recipes from them.
     */
    static final Item ORE = item("ore");
    static final Item DUST = item("dust");
    static final Item BOOK = item("book");
    static final Item SPIRIT_BOOK = item("spirit_book");
    /**
     * The counter starts at 0, so the first position handed out has z = 3.
     */
    private static int nextZ;
    private final ExampleHost host = ExampleHost.start();

    static {
        // This block runs once, when the class is first loaded, so the recipes exist before any
        // test instance starts its own host.
        ExampleHost host = ExampleHost.start();
        host.addRecipe(OccultismRecipes.CRUSHING_TYPE, new RecipeHolder<>(id("crush_ore"),
                new CrushingRecipe(Ingredient.of(ORE), new ItemStack(DUST, 2))));
        host.addRecipe(OccultismRecipes.SPIRIT_FIRE_TYPE, new RecipeHolder<>(id("spirit_book"),
                new SpiritFireRecipe(Ingredient.of(BOOK), new ItemStack(SPIRIT_BOOK))));
        // The reload puts the two added recipes into the set the factories look up.
        host.reloadRecipes();
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("occultism_test", path);
    }

    private static Item item(String name) {
        // Every test item is a plain Item in the built-in registry, under the occultism_test
        // namespace.
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    /**
     * synchronized keeps the shared counter consistent if tests run in parallel; each call moves 3
     * blocks along z from the last.
     */
    private static synchronized BlockPos nextPos() {
        nextZ += 3;
        return new BlockPos(-80, 64, nextZ);
    }

    private static <T extends GuiElement> List<T> all(GuiMekanism<?> screen, Class<T> type) {
        // Elements are filtered and cast by type, and the stream's order is kept.
        return screen.elements().stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Test
    void everyLaneRunsSpiritFireOrCrushingOnEnergyAndWarnsWithoutIt() {
        NativeSpiritFactoryBlockEntity factory = (NativeSpiritFactoryBlockEntity) host.place(
                NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK.get(), nextPos());
        List<IInventorySlot> inputs = factory.mekanismMagicPatternInputs();
        // The basic tier has three lanes.
        assertEquals(3, inputs.size());
        inputs.get(0).setStack(new ItemStack(ORE, 2));
        inputs.get(1).setStack(new ItemStack(BOOK));
        inputs.get(2).setStack(new ItemStack(DUST));
        host.tick(1);
        // Before any energy arrives, lane 2 shows the not-enough-energy warning.
        assertTrue(factory.getWarningCheck(RecipeError.NOT_ENOUGH_ENERGY, 2).getAsBoolean());

        factory.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.tick(100);
        // After 100 of the 200 ticks the first lane is half done, and the next 100 ticks finish
        // it.
        assertEquals(0.5, factory.getScaledProgress(1, 0), 0.01);
        assertTrue(factory.getActive());
        host.tick(100);
        List<IInventorySlot> outputs = factory.mekanismMagicPatternOutputs();
        // One ore crushes into two dust.
        assertTrue(outputs.get(0).getStack().is(DUST) && outputs.get(0).getCount() == 2);
        assertTrue(outputs.get(1).getStack().is(SPIRIT_BOOK));
        // Dust is no spirit recipe's input, so the third lane never started.
        assertTrue(outputs.get(2).isEmpty());
        assertFalse(factory.getWarningCheck(RecipeError.NOT_ENOUGH_ENERGY, 0).getAsBoolean());
        // Of the two ore only one has been crushed, so one is left.
        assertEquals(1, inputs.get(0).getCount());
        // The last tick's usage is 100, checked here as 50 after halving.
        assertEquals(50L, factory.getLastUsage() / 2);
    }

    @Test
    void theSpiritFactoryScreenShowsEachLanesProgressAndTheEnergy() {
        BlockPos pos = nextPos();
        NativeSpiritFactoryBlockEntity factory = (NativeSpiritFactoryBlockEntity) host.place(
                NativeMekanismRegistries.ULTIMATE_SPIRIT_FACTORY_BLOCK.get(), pos);
        // 30,000 J is enough for the 50 ticks run here.
        factory.getEnergyContainer().insert(30_000L, Action.EXECUTE, AutomationType.INTERNAL);
        factory.mekanismMagicPatternInputs().get(4).setStack(new ItemStack(BOOK));
        // 50 of the 200 ticks put the book's lane a quarter of the way along.
        host.tick(50);
        NativeSpiritFactoryScreen screen = (NativeSpiritFactoryScreen) host.openScreen(pos);

        List<GuiMachineProgress> arrows = all(screen, GuiMachineProgress.class);
        // The ultimate tier has nine lanes, with one arrow for each.
        assertEquals(9, arrows.size());
        // A quarter of the way: only the fifth lane's arrow fills.
        for (int lane = 0; lane < 9; lane++) {
            assertEquals(lane == 4, arrows.get(lane).getDisplayedProgress() > 0, "lane " + lane);
        }
        // Each arrow links to Occultism's own categories: JEI finds them by id and recipe-holder class.
        assertTrue(arrows.stream().allMatch(arrow -> arrow.getRecipeViewerCategories().stream()
                .map(MekanismJEI::genericRecipeType).toList().equals(List.of(JeiRecipeTypes.SPIRIT_FIRE, JeiRecipeTypes.CRUSHING))));
        // The power bar reads stored energy divided by capacity.
        assertEquals((double) factory.getEnergyContainer().getEnergy() / factory.getEnergyContainer().getMaxEnergy(),
                all(screen, GuiVerticalPowerBar.class).getFirst().getHandler().getLevel(), 1e-9);
        assertEquals(1, all(screen, GuiSortingTab.class).size());
        // The ultimate screen is 210 wide.
        assertEquals(210, screen.getXSize());
    }

    @Test
    void theExtraSpiritFactoryTiersRunTheirLanesAndTheirScreenFollowsTheTier() {
        BlockPos pos = nextPos();
        ExtraSpiritFactoryBlockEntity factory = (ExtraSpiritFactoryBlockEntity) host.place(
                MekanismExtrasSpiritFactories.INFINITE_BLOCK.get(), pos);
        // The infinite extra tier has 17 lanes.
        assertEquals(17, factory.mekanismMagicPatternInputs().size());
        factory.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        // Ore goes into the last lane, index 16, to show that the highest lane also runs.
        factory.mekanismMagicPatternInputs().get(16).setStack(new ItemStack(ORE));
        host.tick(200);
        assertTrue(factory.mekanismMagicPatternOutputs().get(16).getStack().is(DUST));

        ExtraSpiritFactoryScreen screen = (ExtraSpiritFactoryScreen) host.openScreen(pos);
        // The extra screen also draws one arrow for each lane.
        assertEquals(17, all(screen, GuiMachineProgress.class).size());
        // The extra screen uses the Mekanism Extras sorting tab, and it has exactly one.
        assertEquals(1, all(screen, ExtraGuiSortingTab.class).size());
        GuiMekanism<?> absolute = (GuiMekanism<?>) host.openScreen(placed(MekanismExtrasSpiritFactories.ABSOLUTE_BLOCK.get()));
        assertEquals(11, all(absolute, GuiMachineProgress.class).size());
        // The screen with 17 lanes is wider than the absolute tier's screen with 11 lanes.
        assertTrue(screen.getXSize() > absolute.getXSize());
    }

    @Test
    void aTierInstallerRaisesTheFactoryWithItsLanesEnergyAndAeSettings() {
        BlockPos pos = nextPos();
        NativeSpiritFactoryBlockEntity basic = (NativeSpiritFactoryBlockEntity) host.place(
                NativeMekanismRegistries.BASIC_SPIRIT_FACTORY_BLOCK.get(), pos);
        basic.mekanismMagicPatternInputs().get(2).setStack(new ItemStack(BOOK, 3));
        basic.getEnergyContainer().insert(5_000L, Action.EXECUTE, AutomationType.INTERNAL);
        CompoundTag settings = new CompoundTag();
        settings.putBoolean("magic_native_ae_supply_enabled", false);
        // The AE supply flag is switched off by loading a tag that holds only that key.
        MachineAeResourceHooks.load(basic, settings, host.level().registryAccess());

        // The installer turns the basic factory into one with five lanes at the same position.
        assertTrue(new ItemTierInstaller().useOn(host.level(), pos));
        NativeSpiritFactoryBlockEntity advanced = (NativeSpiritFactoryBlockEntity) host.level().getBlockEntity(pos);
        assertEquals(5, advanced.mekanismMagicPatternInputs().size());
        // Lane 2's three books stay in lane 2 after the upgrade.
        assertEquals(3, advanced.mekanismMagicPatternInputs().get(2).getCount());
        assertEquals(5_000L, advanced.getEnergyContainer().getEnergy());
        CompoundTag carried = new CompoundTag();
        // Saving the upgraded factory's hooks shows whether the AE setting was carried over.
        MachineAeResourceHooks.save(advanced, carried, host.level().registryAccess());
        assertFalse(carried.getBoolean("magic_native_ae_supply_enabled"));
    }

    /**
     * Places a block at a fresh position and returns that position, ready for openScreen.
     */
    private BlockPos placed(net.minecraft.world.level.block.Block block) {
        BlockPos pos = nextPos();
        host.place(block, pos);
        return pos;
    }
}
