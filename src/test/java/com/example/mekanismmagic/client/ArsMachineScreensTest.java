/*
 * Opens the Ars machine screens through ScreenProbe and drives their widgets to check that each
 * button reaches its block entity. The factory helper runs one sequence on both the basic and the
 * absolute imbuement factory: side-mode buttons, the library slot and imbuement pin buttons, the
 * clear button and the sorting tab. The test then reads the instrument tooltips of the absolute
 * factory, the enchanting apparatus processor and the catalyst identifier assembler, whose text is
 * built from translation keys.
 */
package com.example.mekanismmagic.client;

import static com.example.mekanismmagic.client.ScreenProbe.all;
import static com.example.mekanismmagic.client.ScreenProbe.click;
import static com.example.mekanismmagic.client.ScreenProbe.one;
import static com.example.mekanismmagic.client.ScreenProbe.open;
import static com.example.mekanismmagic.client.ScreenProbe.tooltip;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.CatalystIdentifierAssemblerBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasImbuementFactories;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import host.ExampleHost;

import java.util.List;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.element.button.MekanismButton;
import mekanism.client.gui.element.slot.GuiSlot;
import mekanism.client.gui.element.tab.GuiSortingTab;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class ArsMachineScreensTest {
    /** A catalyst no other test's imbuement names. */
    private static final Item FOCUS = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("test", "screen_focus"),
            new Item(new Item.Properties()));
    private final ExampleHost host = ExampleHost.start();

    /**
     * Every imbuement here turns a dead bush into the given output with FOCUS and costs no Source.
     */
    private void imbuement(String id, Item output) {
        host.addRecipe(RecipeRegistry.IMBUEMENT_TYPE, new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", id),
                new ImbuementRecipe(Ingredient.of(Items.DEAD_BUSH), new ItemStack(output), 0, List.of(Ingredient.of(FOCUS)))));
    }

    /**
     * Buttons are found by their message text, here translation keys and symbols; a missing label
     * fails with the label named in the error.
     */
    private static MekanismButton button(GuiMekanism<?> screen, String label) {
        return all(screen, MekanismButton.class).stream().filter(button -> button.getMessage().getString().equals(label))
                .findFirst().orElseThrow(() -> new AssertionError("No button " + label));
    }

    /**
     * Runs the button sequence on one factory block type and returns its block entity for further
     * checks.
     */
    private ImbuementFactoryBlockEntity factory(Block block, BlockPos pos) {
        GuiMekanism<?> screen = open(host, block, pos);
        ImbuementFactoryBlockEntity factory = (ImbuementFactoryBlockEntity) host.level().getBlockEntity(pos);
        // The screen shows one progress element per pattern input.
        assertEquals(factory.mekanismMagicPatternInputs().size(), all(screen, GuiMachineProgress.class).size());
        factory.catalystLibraryWindowSlots().get(2).setStack(new ItemStack(FOCUS));
        // Left click cycles the down side forward, right click back; the label follows on the next tick.
        click(screen, button(screen, "D:gui.mekanism_magic.source_mode.input"));
        assertEquals(ImbuementFactoryBlockEntity.SourceMode.OUTPUT, factory.sourceMode(Direction.DOWN));
        screen.tick();
        MekanismButton down = button(screen, "D:gui.mekanism_magic.source_mode.output");
        // Right click, button 1, on the down button, which after the tick is found by its output
        // label.
        assertTrue(screen.mouseClicked(down.getX() + 1, down.getY() + 1, 1));
        // After the » button the east side reads OUTPUT.
        click(screen, button(screen, "»"));
        assertEquals(ImbuementFactoryBlockEntity.SourceMode.OUTPUT, factory.sourceMode(Direction.EAST));
        // Pick the focus's slot; the two imbuements it serves get a button each.
        click(screen, button(screen, "3"));
        screen.tick();
        click(screen, button(screen, "test:screen_b"));
        assertEquals("test:screen_b", factory.selectedCatalystIdentifier());
        // The pinned id shows in one of the instrument tooltips.
        assertTrue(all(screen, GuiMachineInstrument.class).stream().map(ScreenProbe::tooltip)
                .anyMatch(text -> text.equals("gui.mekanism_magic.imbuement.pinned: test:screen_b")));
        click(screen, button(screen, "×"));
        assertEquals("", factory.selectedCatalystIdentifier());
        // Clicking the sorting tab flips the sorting state, whichever it was.
        boolean sorting = factory.isSorting();
        click(screen, one(screen, GuiSortingTab.class));
        assertEquals(!sorting, factory.isSorting());
        return factory;
    }

    @Test
    void theArsScreensOpenAndTheirButtonsReachTheMachines() {
        imbuement("screen_a", Items.WITHER_ROSE);
        imbuement("screen_b", Items.BLACK_DYE);
        factory(ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get(), new BlockPos(0, 64, 1700));
        // The absolute factory from the Mekanism Extras integration goes through the same helper.
        ImbuementFactoryBlockEntity absolute = factory(MekanismExtrasImbuementFactories.ABSOLUTE_BLOCK.get(), new BlockPos(4, 64, 1700));
        absolute.addSource(700);
        // A fresh screen on the absolute factory shows its 700 Source in the first instrument
        // tooltip.
        assertTrue(tooltip(all(open(host, MekanismExtrasImbuementFactories.ABSOLUTE_BLOCK.get(), absolute.getBlockPos()),
                GuiMachineInstrument.class).getFirst()).startsWith("gui.mekanism_magic.panel.source: 700"));

        GuiMekanism<?> processor = open(host, ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_BLOCK.get(), new BlockPos(12, 64, 1700));
        // The processor screen has a single instrument whose tooltip gives 0 Source and a range of
        // 0 to 10000.
        assertEquals(List.of("gui.mekanism_magic.panel.source: 0\njade.mekanism_magic.source[0, 10000]"),
                all(processor, GuiMachineInstrument.class).stream().map(ScreenProbe::tooltip).toList());

        BlockPos pos = new BlockPos(8, 64, 1700);
        GuiMekanism<?> assemblerScreen = open(host, ArsNouveauRegistries.CATALYST_IDENTIFIER_ASSEMBLER_BLOCK.get(), pos);
        CatalystIdentifierAssemblerBlockEntity assembler = (CatalystIdentifierAssemblerBlockEntity) host.level().getBlockEntity(pos);
        // FOCUS in assembler slot 4 makes its instrument list both imbuements, one per line.
        assembler.getInventorySlots(null).get(4).setStack(new ItemStack(FOCUS));
        assertEquals(9, all(assemblerScreen, GuiSlot.class).size());
        assertEquals(List.of("gui.mekanism_magic.catalyst_identifier.identifies: test:screen_a\ntest:screen_b"),
                all(assemblerScreen, GuiMachineInstrument.class).stream().map(ScreenProbe::tooltip).toList());
    }
}
