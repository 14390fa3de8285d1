/*
 * Drives the Jade tooltip provider through the example host and checks the lines it sends to a
 * player looking at a block entity. Each test places a machine and feeds it energy, items or aura.
 * It then advances the world with host.tick and reads the lines back as strings of the form
 * key[args], so each assertion compares translation keys and their arguments rather than rendered
 * text. The checks cover machine state and progress, aura, the essence bank, per-lane factory
 * progress, and the rule that a private machine shows nothing to strangers.
 */
package com.example.mekanismmagic.jade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.blockentity.TestMachines;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.security.SecurityMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class MachineJadeTest {
    /** The test's own altar input, so its recipe matches nothing another test puts in a machine. */
    private static final Item ORE = BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("jade_test", "ore"),
            new Item(new Item.Properties()));
    /**
     * Each test instance calls ExampleHost.start. The player built on its level is the viewer in
     * most lookups, and its random UUID keeps it distinct from the stranger made in the privacy
     * test.
     */
    private final ExampleHost host = ExampleHost.start();
    private final Player player = new Player(host.level(), UUID.randomUUID());

    /**
     * Flattens the provider's Components with getString, so a line reads as its translation key
     * followed by bracketed arguments, which is the form every assertion below matches.
     */
    private List<String> lookAt(BlockEntity tile, Player who) {
        return host.jade.lookAt(tile, who).stream().map(Component::getString).toList();
    }

    @Test
    void lookingAtAMagicMachineShowsItsStateProgressAndAura() {
        TestMachines.BookMachine machine = TestMachines.place();
        // Energy plus two books in the first pattern input give the machine both power and work,
        // so after three ticks it reports itself active rather than idle.
        machine.getEnergyContainer().insert(1000, Action.EXECUTE, AutomationType.EXTERNAL);
        machine.mekanismMagicPatternInputs().get(0).insertItem(new ItemStack(Items.BOOK, 2), Action.EXECUTE, AutomationType.EXTERNAL);
        host.tick(3);
        List<String> lines = lookAt(machine, player);
        assertEquals("jade.mekanism_magic.state[jade.mekanism_magic.state.active]", lines.get(0));
        // Progress is sent as a whole-number percentage; 75 is the value three ticks of work yield
        // on this test machine.
        assertEquals("jade.mekanism_magic.progress[75]", lines.get(1));

        // A fresh altar processor with nothing fed in reports idle. Its aura line is matched only
        // by prefix, so the first argument must be 0 while the rest is left unchecked.
        BlockEntity altar = host.place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), new BlockPos(0, 64, 900));
        lines = lookAt(altar, player);
        assertEquals("jade.mekanism_magic.state[jade.mekanism_magic.state.idle]", lines.get(0));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("jade.mekanism_magic.aura[0, ")), lines::toString);

        // Each block in these tests sits at its own x on z 900, so the placements never land on
        // one another. The condenser's bank line pairs a souls label with a balance of 0 out of
        // 10000.
        lines = lookAt(host.place(ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get(), new BlockPos(40, 64, 900)), player);
        assertTrue(lines.contains("gui.mekanism_magic.essence_condenser.bank.souls: gui.mekanism_magic.essence_condenser.balance[0, 10000]"),
                lines::toString);
    }

    @Test
    void aFactoryShowsItsFurthestLaneAgainstThatLanesOwnRecipeTime() {
        // The recipe costs 500 aura and takes 40 ticks; the 100000 energy and aura given below
        // keep supply from being what holds the lane back.
        host.addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("jade_test", "book"),
                new AltarRecipe(Ingredient.of(ORE), new ItemStack(Items.ENCHANTED_BOOK), Ingredient.EMPTY, 500, 40)));
        // reloadRecipes must follow addRecipe before the factory is fed, or the ORE input would
        // match no altar recipe.
        host.reloadRecipes();
        NatureAltarFactoryBlockEntity factory = (NatureAltarFactoryBlockEntity) host.place(
                NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), new BlockPos(80, 64, 900));
        factory.getEnergyContainer().insert(100_000, Action.EXECUTE, AutomationType.EXTERNAL);
        factory.getAuraContainer(Direction.UP).storeAura(100_000, false);
        factory.mekanismMagicPatternInputs().get(0).insertItem(new ItemStack(ORE, 4), Action.EXECUTE, AutomationType.EXTERNAL);
        // Ten ticks against the recipe's 40 give 10 / 40 = 25 percent, the last lanes argument;
        // measured against a base time of 200 the same ten ticks would read 5.
        host.tick(10);
        // 10 of the recipe's 40 ticks, not of the factory's base 200.
        assertEquals("jade.mekanism_magic.lanes[1, 3, 25]", lookAt(factory, player).get(1));
    }

    @Test
    void aPrivateMachineSendsNothingToOthers() {
        TestMachines.BookMachine machine = TestMachines.place();
        // The machine is owned by the test's player and set PRIVATE, so a stranger's lookup
        // returns no lines at all while the owner still gets the idle state line.
        machine.setOwnerUUID(player.getUUID());
        machine.setSecurityMode(SecurityMode.PRIVATE);
        assertEquals(List.of(), lookAt(machine, new Player(host.level(), UUID.randomUUID())));
        assertEquals("jade.mekanism_magic.state[jade.mekanism_magic.state.idle]", lookAt(machine, player).get(0));
    }
}
