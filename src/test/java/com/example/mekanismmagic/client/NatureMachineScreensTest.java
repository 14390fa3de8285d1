/*
 * Checks what each Nature's Aura machine screen shows and where it links. The converter and fuel
 * generator are placed, filled and ticked once before their screens open, so the screens show
 * state the machines worked out. The processors are opened empty to check their work arrow's type,
 * position and recipe page and their first readout. The tree ritual screen's charging slot
 * position and slot hints are checked, and each hint key must exist in the bundled English lang
 * file. The altar factories get one arrow per lane and a recipe footer, and their top input row
 * shifts only while the screen is open.
 */
package com.example.mekanismmagic.client;

import static com.example.mekanismmagic.client.ScreenProbe.all;
import static com.example.mekanismmagic.client.ScreenProbe.one;
import static com.example.mekanismmagic.client.ScreenProbe.open;
import static com.example.mekanismmagic.client.ScreenProbe.render;
import static com.example.mekanismmagic.client.ScreenProbe.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.integration.naturesaura.AuraFuelGeneratorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.client.GuiAuraBar;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraRecipeViewerTypes;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ellpeck.naturesaura.blocks.ModBlocks;

import host.ExampleHost;

import java.io.InputStreamReader;
import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.bar.GuiVerticalPowerBar;
import mekanism.client.gui.element.progress.GuiProgress;
import mekanism.client.gui.element.progress.ProgressType;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;
import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class NatureMachineScreensTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theConverterScreenShowsItsEnergyItsAuraAndWhatItMade() {
        BlockPos pos = new BlockPos(0, 64, 1500);
        FeAuraConverterBlockEntity converter = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), pos);
        // 30,000 FE goes in, and after one tick the bar must read 17,500, so 12,500 was used while
        // the readouts show 250 aura made.
        converter.getEnergyContainer().insert(30_000L, Action.EXECUTE, AutomationType.INTERNAL);
        // A single tick lets the machine work once before the screen opens.
        host.tick(1);
        GuiMekanism<?> screen = (GuiMekanism<?>) host.openScreen(pos);
        List<String> drawn = render(screen).texts();

        // Both bars are checked as fractions of their capacities, with a 1e-9 tolerance.
        assertEquals(17_500D / converter.getEnergyContainer().getMaxEnergy(),
                one(screen, GuiVerticalPowerBar.class).getHandler().getLevel(), 1e-9);
        assertEquals(250D / converter.getAuraCapacity(), one(screen, GuiAuraBar.class).getHandler().getLevel(), 1e-9);
        List<String> readouts = all(screen, GuiMachineInstrument.class).stream().map(ScreenProbe::tooltip).toList();
        // The instrument tooltip has a label line and a key line, joined by a newline, with
        // arguments shown in brackets.
        assertTrue(readouts.contains("gui.mekanism_magic.panel.generated: 250\ngui.mekanism_magic.aura_generated[250]"),
                readouts.toString());
        // The drawn text must include the bare amount 250.
        assertTrue(drawn.contains("250"), drawn.toString());
        // The converter has no work arrow.
        assertTrue(all(screen, GuiProgress.class).isEmpty());
    }

    @Test
    void theFuelGeneratorScreenShowsTheBurnOfItsFuelAndNoEnergy() {
        BlockPos pos = new BlockPos(4, 64, 1500);
        AuraFuelGeneratorBlockEntity generator = (AuraFuelGeneratorBlockEntity) host.place(
                NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK.get(), pos);
        // Ancient leaves hold 2,000 aura and burn 1,000 a tick.
        generator.getLogicalSlot(0).insertItem(new ItemStack(ModBlocks.ANCIENT_LEAVES), Action.EXECUTE,
                AutomationType.INTERNAL);
        // After one tick, 1,000 of the leaves' 2,000 aura has burnt.
        host.tick(1);
        GuiMekanism<?> screen = (GuiMekanism<?>) host.openScreen(pos);
        render(screen);

        GuiProgress burn = one(screen, GuiProgress.class);
        // Burn progress is 1,000 / 2,000 = 0.5.
        assertEquals(0.5D, burn.getDisplayedProgress(), 1e-9);
        // The burn arrow links only to the aura fuel recipe page.
        assertEquals(List.of(NaturesAuraRecipeViewerTypes.AURA_FUEL), burn.getRecipeViewerCategories());
        assertTrue(all(screen, GuiVerticalPowerBar.class).isEmpty());
        // The remaining fuel is read from the generator, so the expected text follows whatever the
        // generator reports.
        assertTrue(all(screen, GuiMachineInstrument.class).stream().map(ScreenProbe::tooltip)
                .anyMatch(line -> line.endsWith("aura_fuel_remaining[" + generator.getRemainingFuelAura() + "]")));
    }

    @Test
    void eachProcessorLinksItsWorkArrowToItsRecipePage() {
        // Each call gives the block, a free position, the arrow's type, its x and y relative to
        // the screen, and its recipe page.
        assertWorkArrow(NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK.get(), new BlockPos(8, 64, 1500),
                ProgressType.SMALL_RIGHT, 106, 57, NaturesAuraRecipeViewerTypes.TREE_RITUAL);
        assertWorkArrow(NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK.get(), new BlockPos(12, 64, 1500),
                ProgressType.SMALL_RIGHT, 98, 48, NaturesAuraRecipeViewerTypes.ANIMAL_SPAWNER);
        assertWorkArrow(NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK.get(), new BlockPos(16, 64, 1500),
                ProgressType.BAR, 86, 38, NaturesAuraRecipeViewerTypes.OFFERING);
        assertWorkArrow(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), new BlockPos(20, 64, 1500),
                ProgressType.BAR, 77, 38, NaturesAuraRecipeViewerTypes.NATURE_ALTAR);
        // The readouts follow the machines: no spawn target chosen, no wither roses yet.
        assertTrue(tooltip(firstReadout(open(host, NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK.get(),
                new BlockPos(12, 64, 1500))))
                .startsWith("gui.mekanism_magic.panel.target: gui.mekanism_magic.panel.none"));
        // The offering readout is compared exactly, both lines included, with a fresh machine
        // showing the bonus as disabled.
        assertEquals("gui.mekanism_magic.panel.bonus: gui.mekanism_magic.panel.disabled\n"
                        + "gui.mekanism_magic.offering.wither_bonus[0, 36]",
                tooltip(firstReadout(open(host, NaturesAuraRegistries.OFFERING_PROCESSOR_BLOCK.get(),
                        new BlockPos(16, 64, 1500)))));
    }

    /**
     * Relies on the order in which all() returns instruments, and fails if a screen has none.
     */
    private static GuiMachineInstrument firstReadout(GuiMekanism<?> screen) {
        return all(screen, GuiMachineInstrument.class).getFirst();
    }

    private void assertWorkArrow(Block block, BlockPos pos, ProgressType type, int x, int y,
                                 IRecipeViewerRecipeType<?> page) {
        // A new screen is opened for each machine, and its progress element is taken with one().
        GuiProgress arrow = one(open(host, block, pos), GuiProgress.class);
        // The four values are compared as one list, so a mismatch shows all of them together.
        assertEquals(List.of(type, x, y, List.of(page)),
                List.of(arrow.getType(), arrow.getRelativeX(), arrow.getRelativeY(), arrow.getRecipeViewerCategories()));
    }

    @Test
    void theTreeRitualScreenMovesItsChargingSlotAndHintsItsEmptySlots() {
        BlockPos pos = new BlockPos(24, 64, 1500);
        GuiMekanism<?> screen = open(host, NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK.get(), pos);
        TreeRitualProcessorBlockEntity tile = (TreeRitualProcessorBlockEntity) host.level().getBlockEntity(pos);

        // The FE charging slot is shown in the panel at (8, 25), its frame one pixel up and left.
        var charging = ((MekanismTileContainer<?>) screen.getMenu()).getInventoryContainerSlots().stream()
                .filter(slot -> slot.getInventorySlot() == tile.getNativeEnergySlot()).findFirst().orElseThrow();
        // The container slot sits at (8, 25), and the check below finds its frame at (7, 24).
        assertEquals(List.of(8, 25), List.of(charging.x, charging.y));
        assertTrue(all(screen, GuiSlot.class).stream().anyMatch(slot -> slot.getRelativeX() == 7 && slot.getRelativeY() == 24));
        // Only slots with a tooltip count as hints, and empty tooltips are dropped.
        List<String> hints = all(screen, GuiSlot.class).stream().map(ScreenProbe::tooltip).filter(text -> !text.isEmpty()).toList();
        // Eight slots must carry the material hint.
        assertEquals(8, hints.stream().filter(text -> text.equals("tooltip.mekanism_magic.tree_ritual.material_slot")).count());
        assertTrue(hints.containsAll(List.of("tooltip.mekanism_magic.tree_ritual.sapling_slot",
                "tooltip.mekanism_magic.tree_ritual.gold_powder_slot", "tooltip.mekanism_magic.tree_ritual.output_slot")));
        // Each hint is translated: none shows a raw key.
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                getClass().getResourceAsStream("/assets/mekanism_magic/lang/en_us.json"))).getAsJsonObject();
        // lang::has checks only that each key exists in the bundled en_us.json, since the tooltips
        // here are raw keys.
        assertTrue(hints.stream().allMatch(lang::has), hints.toString());
    }

    @Test
    void altarFactoryScreensGetOneArrowPerLaneAndTheirRecipeFooter() {
        GuiMekanism<?> basic = open(host, NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), new BlockPos(28, 64, 1500));
        // The basic factory has three lanes, so it has three work arrows.
        assertEquals(3, all(basic, GuiMachineProgress.class).size());
        // While the screen is open the top row of inputs is shown three pixels lower; closing puts it back.
        MekanismTileContainer<?> menu = (MekanismTileContainer<?>) basic.getMenu();
        // The factory's pattern inputs are the slots in the top input row.
        List<IInventorySlot> inputs = ((IMekanismMagicAutomation) menu.getTileEntity()).mekanismMagicPatternInputs();
        // While the basic screen is open, those input slots sit at y 16.
        assertEquals(List.of(16, 16, 16), menu.getInventoryContainerSlots().stream()
                .filter(slot -> inputs.contains(slot.getInventorySlot())).map(slot -> slot.y).toList());
        GuiMekanism<?> ultimate = open(host, NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK.get(),
                new BlockPos(32, 64, 1500));
        // The same basic menu is read again after the ultimate screen has opened, and its inputs
        // are back at 16 − 3 = 13.
        assertEquals(List.of(13, 13, 13), menu.getInventoryContainerSlots().stream()
                .filter(slot -> inputs.contains(slot.getInventorySlot())).map(slot -> slot.y).toList());
        // The ultimate tier has nine lanes and therefore nine arrows, which makes its screen wider
        // than the basic one.
        assertEquals(9, all(ultimate, GuiMachineProgress.class).size());
        assertTrue(ultimate.getXSize() > basic.getXSize());
        assertTrue(all(ultimate, GuiMachineProgress.class).stream()
                .allMatch(arrow -> arrow.getRecipeViewerCategories().equals(List.of(NaturesAuraRecipeViewerTypes.NATURE_ALTAR))));
        // With no recipe chosen, the footer shows no recipe and a prompt to choose one.
        assertEquals("gui.mekanism_magic.panel.recipe: gui.mekanism_magic.nature_altar.no_recipe\n"
                        + "tooltip.mekanism_magic.nature_altar.choose_recipe[gui.mekanism_magic.nature_altar.no_recipe]",
                tooltip(one(basic, GuiMachineInstrument.class)));
    }
}
