/*
 * Exercises MekEnergistics' ME pattern and upgrade support on this mod's machines inside the
 * example host. Tests place Nature's Aura altar factories and install the PATTERN upgrade through
 * MeUpgradeRecipeMachineRuntime.of(machine). They register a pattern with the machine's pattern
 * support, push it, and read the factory's lane inputs. One altar recipe turning ORE into GEM is
 * added when the class loads, so pushed patterns have something to match. Other tests cover which
 * machines accept the upgrade, the pattern cache after a recipe reload, and where the ME tabs sit
 * on screens.
 */
package com.example.mekanismmagic.mekenergistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beipuo.mekenergistics.blockentity.support.AbstractMeAeSupport.MeItemPattern;
import com.beipuo.mekenergistics.blockentity.support.MePatternAutomationSupport;
import com.beipuo.mekenergistics.client.overlay.MeInterfaceWindowOverlay;
import com.beipuo.mekenergistics.client.overlay.MePatternWindowOverlay;
import com.beipuo.mekenergistics.upgrade.MeUpgradeConflictPolicy;
import com.beipuo.mekenergistics.upgrade.MeUpgradeContainer;
import com.beipuo.mekenergistics.upgrade.MeUpgradeRecipeMachineRuntime;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;
import com.example.mekanismmagic.blockentity.TestMachines;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import mekanism.api.inventory.IInventorySlot;
import mekanism.client.gui.GuiMekanism;
import mekanism.common.inventory.container.tile.MekanismTileContainer;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

/** MekEnergistics as the mod's mixins change it in the example host. */
class MekEnergisticsHooksTest {
    private static final Item ORE = item("ore");
    private static final Item GEM = item("gem");
    /**
     * Shared across test instances and advanced by 3 on every placement, so each machine gets a
     * fresh x on y 70, z 40. The screen test reads nextX back to find the block it just placed.
     */
    private static int nextX;
    private final ExampleHost host = ExampleHost.start();

    static {
        // Runs once at class load, before any test instance. The recipe costs 100 aura, takes 10
        // ticks and needs no catalyst, and reloadRecipes follows so that machines can find it.
        ExampleHost.start().addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(id("ore_to_gem"),
                new AltarRecipe(Ingredient.of(ORE), new ItemStack(GEM), Ingredient.EMPTY, 100, 10)));
        ExampleHost.start().reloadRecipes();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("me_test", path);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    /**
     * Places by position, then reads the block entity back from the level and casts it, so every
     * block placed here must produce a TileEntityMekanism.
     */
    private TileEntityMekanism place(Block block) {
        BlockPos pos = new BlockPos(nextX += 3, 70, 40);
        host.place(block, pos);
        return (TileEntityMekanism) host.level().getBlockEntity(pos);
    }

    private NatureAltarFactoryBlockEntity factory() {
        return (NatureAltarFactoryBlockEntity) place(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get());
    }

    /**
     * Three ORE in, three GEM out; pushed into a basic factory it spreads one ORE into each of its
     * three lanes.
     */
    private static MeItemPattern orePattern() {
        return new MeItemPattern(List.of(new ItemStack(ORE, 3)), List.of(new ItemStack(GEM, 3)));
    }

    @Test
    void aFactoryWithThePatternUpgradeTakesAPushedAltarPatternIntoItsLanes() {
        NatureAltarFactoryBlockEntity factory = factory();
        MePatternAutomationSupport support = MeUpgradeRecipeMachineRuntime.of(factory).patternSupport();
        MeItemPattern pattern = orePattern();
        // install returns true on acceptance. The upgrade goes in before addPattern here; the
        // cache test below shows what the opposite order does.
        assertTrue(MeUpgradeRecipeMachineRuntime.of(factory).upgrades().install(MeUpgradeType.PATTERN, 1));
        support.addPattern(pattern);

        assertTrue(support.pushPattern(pattern));
        assertEquals(List.of(1, 1, 1), factory.mekanismMagicPatternInputs().stream().map(IInventorySlot::getCount).toList());
    }

    @Test
    void anOversizedPushLeavesTheLanesAsTheyWere() {
        NatureAltarFactoryBlockEntity factory = factory();
        MePatternAutomationSupport support = MeUpgradeRecipeMachineRuntime.of(factory).patternSupport();
        MeUpgradeRecipeMachineRuntime.of(factory).upgrades().install(MeUpgradeType.PATTERN, 1);
        // With 2 ORE already in each lane, 192 split three ways is 64 more per lane. That makes
        // 66, past a default 64-item stack, so the push is refused and every lane keeps its 2.
        factory.mekanismMagicPatternInputs().forEach(slot -> slot.setStack(new ItemStack(ORE, 2)));
        MeItemPattern oversized = new MeItemPattern(List.of(new ItemStack(ORE, 192)), List.of(new ItemStack(GEM, 192)));
        support.addPattern(oversized);

        assertFalse(support.pushPattern(oversized));
        assertEquals(List.of(2, 2, 2), factory.mekanismMagicPatternInputs().stream().map(IInventorySlot::getCount).toList());
    }

    @Test
    void theUpgradeContainerTakesOnlyThePatternUpgradeAndOnlyOnMachinesThatRunPatterns() {
        // canInstall returns a Result checked through accepted(). INTERFACE is refused as
        // unsupported even on a factory that runs patterns, while the test machine accepts PATTERN
        // too.
        MeUpgradeContainer factory = MeUpgradeRecipeMachineRuntime.of(factory()).upgrades();
        assertTrue(factory.canInstall(MeUpgradeType.PATTERN, 1).accepted());
        assertEquals(MeUpgradeConflictPolicy.Result.unsupported(), factory.canInstall(MeUpgradeType.INTERFACE, 1));
        assertTrue(MeUpgradeRecipeMachineRuntime.of(TestMachines.place()).upgrades()
                .canInstall(MeUpgradeType.PATTERN, 1).accepted());

        // The clibano processor is fetched by registry name and placed like any other machine;
        // PATTERN must come back unsupported there.
        MeUpgradeContainer noPatterns = MeUpgradeRecipeMachineRuntime.of(place(BuiltInRegistries.BLOCK.get(
                ResourceLocation.fromNamespaceAndPath("mekanism_magic", "clibano_processor")))).upgrades();
        assertEquals(MeUpgradeConflictPolicy.Result.unsupported(), noPatterns.canInstall(MeUpgradeType.PATTERN, 1));
    }

    @Test
    void aDatapackSyncRefreshesTheFactorysPatternCache() {
        NatureAltarFactoryBlockEntity factory = factory();
        MePatternAutomationSupport support = MeUpgradeRecipeMachineRuntime.of(factory).patternSupport();
        MeItemPattern pattern = orePattern();
        support.addPattern(pattern);
        // The cache was built before the upgrade went in, so it offers nothing until refreshed.
        MeUpgradeRecipeMachineRuntime.of(factory).upgrades().install(MeUpgradeType.PATTERN, 1);
        assertFalse(support.pushPattern(pattern));

        // A recipe reload rebuilds the factory's cache, after which the pattern added before the
        // upgrade is offered.
        host.reloadRecipes();
        assertEquals(List.of(pattern), support.getPatterns());
    }

    @Test
    void theMeTabsSitInTheFrameColumnOnThemedScreensOnly() {
        // factory() leaves nextX at the factory's own x, so the screen opens on the block just
        // placed.
        factory();
        GuiMekanism<?> themed = (GuiMekanism<?>) host.openScreen(new BlockPos(nextX, 70, 40));
        // A screen of Mekanism's own, as its machines get.
        Player player = new Player(host.level(), UUID.randomUUID());
        GuiMekanism<?> plain = new GuiMekanism<>(new MekanismTileContainer<>(null, 1, player.getInventory(),
                TestMachines.place()), player.getInventory(), Component.empty()) {
        };

        // On the factory's themed screen both ME buttons sit 3 pixels right of the frame width. On
        // the plain Mekanism screen the pattern button sits at the width itself.
        assertEquals(themed.getXSize() + 3, MeInterfaceWindowOverlay.buttonBounds(themed).x());
        assertEquals(themed.getXSize() + 3, MePatternWindowOverlay.buttonBounds(themed).x());
        assertEquals(plain.getXSize(), MePatternWindowOverlay.buttonBounds(plain).x());
    }
}
