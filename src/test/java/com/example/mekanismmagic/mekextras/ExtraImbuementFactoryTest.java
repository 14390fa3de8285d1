/*
 * Runs a supreme-tier imbuement factory from the extras integration through a full cycle in the
 * example host. One imbuement recipe, GEM to CHARGED_GEM for 300 source with a FOCUS pedestal
 * item, is added when the class loads. The test fills energy, puts the focus in the catalyst
 * library, loads two of the 13 lanes and ticks: first with no source, so nothing is made and a
 * warning shows, then with source, so both lanes finish. It ends by pressing menu buttons on the
 * factory's container and removing the block.
 */
package com.example.mekanismmagic.mekextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity.SourceMode;
import com.example.mekanismmagic.integration.mekextras.ExtraImbuementFactoryBlockEntity;
import com.example.mekanismmagic.integration.mekextras.ExtraImbuementFactoryContainer;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasImbuementFactories;
import com.hollingsworth.arsnouveau.common.crafting.recipes.ImbuementRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import mekanism.api.inventory.IInventorySlot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

class ExtraImbuementFactoryTest {
    static final Item GEM = item("gem");
    static final Item CHARGED_GEM = item("charged_gem");
    static final Item FOCUS = item("focus");
    private final ExampleHost host = ExampleHost.start();

    static {
        // The 300 here is the source cost per craft that the balance check later works from.
        ExampleHost.start().addRecipe(RecipeRegistry.IMBUEMENT_TYPE, new RecipeHolder<>(id("charge"),
                new ImbuementRecipe(Ingredient.of(GEM), new ItemStack(CHARGED_GEM), 300, List.of(Ingredient.of(FOCUS)))));
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("extras_imbuement_test", path);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    @Test
    void everyExtraLaneImbuesWithSourceAsTheBaseFactoryDoes() {
        ExtraImbuementFactoryBlockEntity factory = (ExtraImbuementFactoryBlockEntity) host.place(
                MekanismExtrasImbuementFactories.SUPREME_BLOCK.get(), new BlockPos(-100, 64, 0));
        factory.getEnergyContainer().setEnergy(factory.getEnergyContainer().getMaxEnergy());
        // The focus goes into the first catalyst library slot, supplying the recipe's one pedestal
        // ingredient.
        factory.catalystLibraryWindowSlots().getFirst().setStack(new ItemStack(FOCUS));
        List<IInventorySlot> inputs = factory.mekanismMagicPatternInputs();
        assertEquals(13, inputs.size());
        // Only lanes 0 and 12, the first and last, are loaded, so both ends of the lane list are
        // exercised.
        inputs.get(0).setStack(new ItemStack(GEM));
        inputs.get(12).setStack(new ItemStack(GEM));
        // 210 ticks without source leave lane 0's output empty and raise NOT_ENOUGH_SOURCE for
        // that lane.
        host.tick(210);
        assertTrue(factory.mekanismMagicPatternOutputs().get(0).isEmpty());
        assertTrue(factory.getWarningCheck(ExtraImbuementFactoryBlockEntity.NOT_ENOUGH_SOURCE, 0).getAsBoolean());

        // 1000 source covers both crafts at 300 each: 1000 - 2 × 300 = 400 remains, and the
        // warning clears.
        factory.addSource(1_000);
        host.tick(200);
        assertTrue(factory.mekanismMagicPatternOutputs().get(0).getStack().is(CHARGED_GEM));
        assertTrue(factory.mekanismMagicPatternOutputs().get(12).getStack().is(CHARGED_GEM));
        assertEquals(400, factory.getSource());
        assertFalse(factory.getWarningCheck(ExtraImbuementFactoryBlockEntity.NOT_ENOUGH_SOURCE, 0).getAsBoolean());

        Player player = new Player(host.level(), UUID.randomUUID());
        ExtraImbuementFactoryContainer menu = (ExtraImbuementFactoryContainer) MekanismExtrasImbuementFactories
                .IMBUEMENT_FACTORY_CONTAINER.get().create(1, new Inventory(player), factory);
        // Button 200 switches the bottom face to OUTPUT source mode, 300 counts one recipe for
        // catalyst identification, and 400 selects the charge recipe's id.
        assertTrue(menu.clickMenuButton(player, 200));
        assertEquals(SourceMode.OUTPUT, factory.sourceMode(Direction.DOWN));
        assertTrue(menu.clickMenuButton(player, 300));
        assertEquals(1, factory.catalystIdentifierRecipeCount());
        assertTrue(menu.clickMenuButton(player, 400));
        assertEquals(id("charge").toString(), factory.selectedCatalystIdentifier());
        // The block is removed at the end so the factory does not stay in the level for later
        // tests.
        host.level().removeBlock(factory.getBlockPos(), false);
    }
}
