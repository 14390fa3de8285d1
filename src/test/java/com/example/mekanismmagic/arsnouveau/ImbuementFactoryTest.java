/*
 * Tests the imbuement factory block entity against imbuement recipes registered on the host. It
 * covers processing paid from the Source buffer, the menu buttons that change side modes and pin a
 * recipe, waking an idle lane once a pin is cleared, a neighbouring apparatus processor leaving
 * the buffer alone, and state carried through a tier upgrade. Each test registers recipes through
 * imbuement, places a fully powered factory through factory, drives it with host ticks and removes
 * the blocks it placed. Every test uses its own block positions.
 */
package com.example.mekanismmagic.arsnouveau;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.container.CatalystIdentifierAssemblerContainer;
import com.example.mekanismmagic.container.ImbuementFactoryContainer;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.CatalystIdentifierAssemblerBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.EnchantingApparatusProcessorBlockEntity;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.item.ItemTierInstaller;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

public class ImbuementFactoryTest {
    /**
     * One host per test instance; recipes and blocks go into its level.
     */
    private final ExampleHost host = ExampleHost.start();

    /**
     * Registers one imbuement under the test namespace with the given id and returns the holder.
     * Each catalyst item becomes its own ingredient, in order, and source is the Source one craft
     * costs.
     */
    public static RecipeHolder<ImbuementRecipe> imbuement(ExampleHost host, String id, Item input, Item output, int source, Item... catalysts) {
        return host.addRecipe(RecipeRegistry.IMBUEMENT_TYPE, new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("test", id),
                new ImbuementRecipe(Ingredient.of(input), new ItemStack(output), source,
                        java.util.Arrays.stream(catalysts).map(Ingredient::of).toList())));
    }

    /**
     * Places a basic factory and fills its energy to the maximum, so tests meet Source or recipe
     * limits rather than an energy shortage.
     */
    ImbuementFactoryBlockEntity factory(BlockPos pos) {
        ImbuementFactoryBlockEntity factory = (ImbuementFactoryBlockEntity) host.place(ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get(), pos);
        factory.getEnergyContainer().setEnergy(factory.getEnergyContainer().getMaxEnergy());
        return factory;
    }

    @Test
    void eachProcessImbuesItsInputWithSourceAndStopsWithoutSource() {
        // One shard costs 300 Source with a snowball in the library. Trace: slot 0 holds 2 shards
        // and slot 2 holds 1, so two processes run. 1,000 Source pays both first crafts and leaves
        // 400, then the second shard in slot 0 leaves 100.
        imbuement(host, "pearl", Items.AMETHYST_SHARD, Items.ENDER_PEARL, 300, Items.SNOWBALL);
        ImbuementFactoryBlockEntity factory = factory(new BlockPos(40, 10, 0));
        // The catalyst only has to sit in a library window slot; it never goes into a process
        // slot.
        factory.catalystLibraryWindowSlots().get(0).setStack(new ItemStack(Items.SNOWBALL));
        // As the assertions read them, slots 0 and 2 are process inputs and slots 1 and 3 are
        // their outputs.
        List<IInventorySlot> slots = factory.getInventorySlots(null);
        slots.get(0).setStack(new ItemStack(Items.AMETHYST_SHARD, 2));
        slots.get(2).setStack(new ItemStack(Items.AMETHYST_SHARD, 1));
        // With an empty buffer, 250 ticks produce nothing and process 0 raises the
        // not-enough-source warning.
        host.tick(250);
        assertTrue(slots.get(1).getStack().isEmpty());
        assertTrue(factory.getWarningCheck(ImbuementFactoryBlockEntity.NOT_ENOUGH_SOURCE, 0).getAsBoolean());
        factory.addSource(1_000);
        host.tick(200);
        // Both processes finished one imbuement, each paying its Source.
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_PEARL), slots.get(1).getStack()));
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_PEARL), slots.get(3).getStack()));
        assertEquals(400, factory.getSource());
        // With 400 left, which still covers a 300 cost, the warning is cleared.
        assertFalse(factory.getWarningCheck(ImbuementFactoryBlockEntity.NOT_ENOUGH_SOURCE, 0).getAsBoolean());
        host.tick(200);
        // The first process imbues its second item too, which leaves 100 Source.
        assertEquals(2, slots.get(1).getStack().getCount());
        assertEquals(100, factory.getSource());
        host.level().removeBlock(factory.getBlockPos(), false);
    }

    @Test
    void menusOpenWithTheirSlotsAndTheIdentifierSelectionPinsTheImbuement() {
        // Both recipes turn a dead bush with an egg catalyst into different outputs at no Source
        // cost, so the input alone cannot decide between them.
        imbuement(host, "rose_a", Items.DEAD_BUSH, Items.WITHER_ROSE, 0, Items.EGG);
        imbuement(host, "rose_b", Items.DEAD_BUSH, Items.BLACK_DYE, 0, Items.EGG);
        ImbuementFactoryBlockEntity factory = factory(new BlockPos(40, 20, 0));
        Player player = new Player(host.level(), UUID.randomUUID());
        ImbuementFactoryContainer menu = (ImbuementFactoryContainer) ArsNouveauRegistries.IMBUEMENT_FACTORY_CONTAINER.get()
                .create(1, new Inventory(player), factory);
        assertSame(factory, menu.getTileEntity());
        // The menu holds exactly as many slots as the factory's inventory list.
        assertEquals(factory.getInventorySlots(null).size(), menu.slots.size());
        // The buttons are checked only by their effects: after 200 the down side reads OUTPUT, and
        // after 231 it reads INPUT again.
        assertTrue(menu.clickMenuButton(player, 200));
        assertEquals(ImbuementFactoryBlockEntity.SourceMode.OUTPUT, factory.sourceMode(Direction.DOWN));
        // The menu carries the side modes to the client's copy of the tile.
        ImbuementFactoryBlockEntity client = factory(new BlockPos(44, 20, 0));
        menu.syncTo((ImbuementFactoryContainer) ArsNouveauRegistries.IMBUEMENT_FACTORY_CONTAINER.get()
                .create(4, new Inventory(player), client));
        assertEquals(ImbuementFactoryBlockEntity.SourceMode.OUTPUT, client.sourceMode(Direction.DOWN));
        host.level().removeBlock(client.getBlockPos(), false);
        assertTrue(menu.clickMenuButton(player, 231));
        assertEquals(ImbuementFactoryBlockEntity.SourceMode.INPUT, factory.sourceMode(Direction.DOWN));
        factory.catalystLibraryWindowSlots().get(3).setStack(new ItemStack(Items.EGG));
        // With an egg in library slot 3, button 303 gathers the imbuements that egg serves, here
        // rose_a and rose_b, so the count is 2.
        assertTrue(menu.clickMenuButton(player, 303));
        assertEquals(2, factory.catalystIdentifierRecipeCount());
        // Button 401 pins rose_b, the second of those two.
        assertTrue(menu.clickMenuButton(player, 401));
        assertEquals("test:rose_b", factory.selectedCatalystIdentifier());
        factory.getInventorySlots(null).get(0).setStack(new ItemStack(Items.DEAD_BUSH));
        // With rose_b pinned, the dead bush becomes black dye rather than a wither rose.
        host.tick(200);
        assertTrue(ItemStack.matches(new ItemStack(Items.BLACK_DYE), factory.getInventorySlots(null).get(1).getStack()));
        // Button 399 clears the pin; the empty string means nothing is pinned.
        assertTrue(menu.clickMenuButton(player, 399));
        assertEquals("", factory.selectedCatalystIdentifier());

        // The assembler is checked on its own. It has 9 menu slots, and the id it reports for
        // rose_a stays empty until an egg sits in its slot 4.
        CatalystIdentifierAssemblerBlockEntity assembler = (CatalystIdentifierAssemblerBlockEntity) host.place(
                ArsNouveauRegistries.CATALYST_IDENTIFIER_ASSEMBLER_BLOCK.get(), new BlockPos(42, 20, 0));
        CatalystIdentifierAssemblerContainer assemblerMenu = (CatalystIdentifierAssemblerContainer)
                ArsNouveauRegistries.CATALYST_IDENTIFIER_ASSEMBLER_CONTAINER.get().create(2, new Inventory(player), assembler);
        assertEquals(9, assemblerMenu.slots.size());
        ResourceLocation roseA = ResourceLocation.fromNamespaceAndPath("test", "rose_a");
        assertEquals("", assembler.catalystIdentifierIdForRecipe(roseA));
        assembler.getInventorySlots(null).get(4).setStack(new ItemStack(Items.EGG));
        assertEquals("test:rose_a", assembler.catalystIdentifierIdForRecipe(roseA));
        host.level().removeBlock(factory.getBlockPos(), false);
        host.level().removeBlock(assembler.getBlockPos(), false);
    }

    @Test
    void clearingThePinnedImbuementWakesAnIdleLaneWhoseRecipeIsHeld() {
        // Both recipes share the spectral arrow, and wake_other also needs a tipped arrow; the
        // library holds both.
        imbuement(host, "wake_pinned", Items.IRON_HOE, Items.IRON_AXE, 0, Items.SPECTRAL_ARROW);
        imbuement(host, "wake_other", Items.FISHING_ROD, Items.TRIDENT, 0, Items.SPECTRAL_ARROW, Items.TIPPED_ARROW);
        ImbuementFactoryBlockEntity factory = factory(new BlockPos(40, 30, 0));
        factory.catalystLibraryWindowSlots().get(0).setStack(new ItemStack(Items.SPECTRAL_ARROW));
        factory.catalystLibraryWindowSlots().get(1).setStack(new ItemStack(Items.TIPPED_ARROW));
        // While wake_pinned is pinned, the fishing rod in slot 0 only fits the unpinned
        // wake_other, so after 20 ticks its output slot is still empty.
        assertTrue(factory.selectCatalystIdentifierId("test:wake_pinned"));
        List<IInventorySlot> slots = factory.getInventorySlots(null);
        slots.get(0).setStack(new ItemStack(Items.FISHING_ROD));
        host.tick(20);
        assertTrue(slots.get(1).getStack().isEmpty());
        Player player = new Player(host.level(), UUID.randomUUID());
        // Clearing the pin with menu button 399 has to restart the idle lane. The 201 ticks that
        // follow end with a trident without any new input to set it going.
        assertTrue(((ImbuementFactoryContainer) ArsNouveauRegistries.IMBUEMENT_FACTORY_CONTAINER.get()
                .create(3, new Inventory(player), factory)).clickMenuButton(player, 399));
        host.tick(201);
        assertTrue(ItemStack.matches(new ItemStack(Items.TRIDENT), slots.get(1).getStack()));
        host.level().removeBlock(factory.getBlockPos(), false);
    }

    @Test
    void anApparatusProcessorBesideAFactoryDoesNotPullFromItsSourceBuffer() {
        ImbuementFactoryBlockEntity factory = factory(new BlockPos(40, 50, 0));
        EnchantingApparatusProcessorBlockEntity processor = (EnchantingApparatusProcessorBlockEntity) host.place(
                ArsNouveauRegistries.ENCHANTING_APPARATUS_PROCESSOR_BLOCK.get(), new BlockPos(41, 50, 0));
        // The factory's sides move no Source; only the processor's pull could.
        factory.shiftAllSourceModes(-1);
        // The factory gets 500 Source; after 3 ticks the processor beside it still reads 0 and the
        // factory keeps all 500.
        factory.addSource(500);
        host.tick(3);
        assertEquals(0, processor.getSource());
        assertEquals(500, factory.getSource());
        host.level().removeBlock(factory.getBlockPos(), false);
        host.level().removeBlock(processor.getBlockPos(), false);
    }

    @Test
    void aTierInstallerCarriesTheSourceModesLibraryAndPinnedImbuement() {
        // An egg in library slot 2, upgrade_pinned selected, 700 Source and every side mode
        // shifted one step make each piece differ from a fresh factory's state.
        imbuement(host, "upgrade_pinned", Items.DEAD_BUSH, Items.WITHER_ROSE, 0, Items.EGG);
        ImbuementFactoryBlockEntity basic = factory(new BlockPos(40, 40, 0));
        basic.catalystLibraryWindowSlots().get(2).setStack(new ItemStack(Items.EGG));
        assertTrue(basic.selectCatalystIdentifierId("test:upgrade_pinned"));
        basic.addSource(700);
        basic.shiftAllSourceModes(1);
        // The installer replaces the block entity at the same position, so the advanced factory is
        // read back from the level and compared with the basic one's state.
        assertTrue(new ItemTierInstaller().useOn(host.level(), basic.getBlockPos()));
        ImbuementFactoryBlockEntity advanced = (ImbuementFactoryBlockEntity) host.level().getBlockEntity(basic.getBlockPos());
        assertEquals(700, advanced.getSource());
        assertEquals(basic.sourceMode(Direction.UP), advanced.sourceMode(Direction.UP));
        assertTrue(advanced.catalystLibraryWindowSlots().get(2).getStack().is(Items.EGG));
        assertEquals("test:upgrade_pinned", advanced.selectedCatalystIdentifier());
        host.level().removeBlock(advanced.getBlockPos(), false);
    }
}
