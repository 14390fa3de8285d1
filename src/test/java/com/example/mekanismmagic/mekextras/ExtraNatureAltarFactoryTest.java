/*
 * Covers the four extra tiers of the Nature's Aura altar factory. Each tier takes aura through the
 * block capability and runs one recipe per lane. A catalyst in the persistent slot adds a second
 * matching recipe, and a pattern fills the lanes all or nothing. The ultimate base factory
 * upgrades into the absolute tier, keeping inventory, energy, aura and ME settings, and the screen
 * shows one arrow per lane. Two altar recipes on ORE are added when the class loads, and
 * placements move along z through a synchronized counter.
 */
package com.example.mekanismmagic.mekextras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;
import com.example.mekanismmagic.client.gui.GuiMachineProgress;
import com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.mekextras.ExtraNatureAltarFactoryLayout;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasNatureAltarFactories;
import com.example.mekanismmagic.integration.mekextras.client.ExtraNatureAltarFactoryScreen;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.jerry.mekextras.client.gui.element.tab.ExtraGuiSortingTab;
import com.jerry.mekextras.common.item.ExtraItemTierInstaller;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.recipes.AltarRecipe;
import de.ellpeck.naturesaura.recipes.ModRecipes;

import host.ExampleHost;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.client.gui.GuiMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class ExtraNatureAltarFactoryTest {
    static final Item ORE = item("ore");
    static final Item GEM = item("gem");
    static final Item DUST = item("dust");
    static final Item CATALYST = item("catalyst");
    /**
     * Incremented by 3 under nextPos's class lock, so tests running at the same time still get
     * separate block positions.
     */
    private static int nextZ;
    private final ExampleHost host = ExampleHost.start();

    static {
        // Both recipes take ORE. Without a catalyst only ore_to_gem, at 100 aura, matches; a
        // CATALYST in the persistent slot lets ore_to_dust, at 50 aura, match as well.
        ExampleHost host = ExampleHost.start();
        altar(host, "ore_to_gem", Ingredient.EMPTY, GEM, 100);
        altar(host, "ore_to_dust", Ingredient.of(CATALYST), DUST, 50);
        host.reloadRecipes();
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("extras_test", path);
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.register(id(name), new Item(new Item.Properties()));
    }

    /**
     * Every recipe here takes one ORE and 10 ticks; only the catalyst, the output and the aura
     * cost vary.
     */
    private static void altar(ExampleHost host, String name, Ingredient catalyst, Item output, int aura) {
        host.addRecipe(ModRecipes.ALTAR_TYPE, new RecipeHolder<>(id(name),
                new AltarRecipe(Ingredient.of(ORE), new ItemStack(output), catalyst, aura, 10)));
    }

    private static synchronized BlockPos nextPos() {
        nextZ += 3;
        return new BlockPos(-60, 64, nextZ);
    }

    /**
     * Casts the placed block entity to the expected class, so a tier whose block makes another
     * kind fails with ClassCastException.
     */
    private <T> T place(Block block, Class<T> type) {
        return type.cast(host.place(block, nextPos()));
    }

    @Test
    void everyExtraTierTakesAuraThroughItsCapabilityAndRunsOneLanePerProcess() {
        List<Block> tiers = List.of(MekanismExtrasNatureAltarFactories.ABSOLUTE_BLOCK.get(),
                MekanismExtrasNatureAltarFactories.SUPREME_BLOCK.get(), MekanismExtrasNatureAltarFactories.COSMIC_BLOCK.get(),
                MekanismExtrasNatureAltarFactories.INFINITE_BLOCK.get());
        // Lane counts by tier, in the order of tiers: absolute 11, supreme 13, cosmic 15, infinite
        // 17.
        int[] lanes = {11, 13, 15, 17};
        for (int tier = 0; tier < tiers.size(); tier++) {
            // Also checks that each tier is registered under mekanism_magic as
            // <tier>_nature_altar_factory.
            assertEquals(tiers.get(tier), BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("mekanism_magic",
                    List.of("absolute", "supreme", "cosmic", "infinite").get(tier) + "_nature_altar_factory")));
            ExtraNatureAltarFactoryBlockEntity factory = place(tiers.get(tier), ExtraNatureAltarFactoryBlockEntity.class);
            factory.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
            // Aura goes in through the level's capability lookup on the UP face. Lanes × 100 is
            // exactly one ore_to_gem craft per lane; for absolute, 11 × 100 = 1100, so stored aura
            // ends at 0.
            host.level().getCapability(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY, factory.getBlockPos(), Direction.UP)
                    .storeAura(lanes[tier] * 100, false);
            List<IInventorySlot> inputs = factory.mekanismMagicPatternInputs();
            assertEquals(lanes[tier], inputs.size());
            inputs.forEach(slot -> slot.setStack(new ItemStack(ORE)));
            // 11 ticks cover the recipes' 10, so each lane finishes exactly once and holds a
            // single GEM.
            host.tick(11);
            assertTrue(factory.mekanismMagicPatternOutputs().stream()
                    .allMatch(slot -> slot.getStack().is(GEM) && slot.getCount() == 1));
            assertEquals(0, factory.getStoredAura());
            assertTrue(factory.getEnergyContainer().getEnergy() < 1_000_000L);
        }
    }

    @Test
    void aCatalystOffersASecondRecipeAndAPatternFillsTheLanesAllOrNothing() {
        ExtraNatureAltarFactoryBlockEntity factory = place(MekanismExtrasNatureAltarFactories.ABSOLUTE_BLOCK.get(),
                ExtraNatureAltarFactoryBlockEntity.class);
        // 1000 aura is enough for either recipe, but no energy has been given yet.
        factory.getAuraContainer(Direction.UP).storeAura(1_000, false);
        assertTrue(factory.mekanismMagicPersistentInputs().getFirst()
                .insertItem(new ItemStack(CATALYST), Action.EXECUTE, AutomationType.MANUAL).isEmpty());
        List<IInventorySlot> lanes = factory.mekanismMagicPatternInputs();
        lanes.getFirst().setStack(new ItemStack(ORE));
        host.tick(1);
        // After one unpowered tick lane 0 reports NOT_ENOUGH_ENERGY. The factory nonetheless
        // already lists both recipes that match ORE with CATALYST present.
        assertTrue(factory.getWarningCheck(RecipeError.NOT_ENOUGH_ENERGY, 0).getAsBoolean());
        assertEquals(2, factory.getMatchingRecipeCount());
        ItemStack first = factory.getSelectedRecipeOutput();
        // cycleMatchingRecipe moves the selection to the other recipe, whose output differs, and
        // once powered the lane makes that second output.
        factory.cycleMatchingRecipe();
        ItemStack second = factory.getSelectedRecipeOutput();
        assertFalse(ItemStack.isSameItem(first, second));
        // Without energy the lane stayed idle; powered, it makes the chosen output.
        factory.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.tick(11);
        assertTrue(factory.mekanismMagicPatternOutputs().getFirst().getStack().is(second.getItem()));

        // Eleven lanes of 64 cannot take 800; 700 spread over them.
        assertFalse(factory.acceptNatureAltarPattern(id("ore_to_gem"), new ItemStack(ORE, 800)));
        // The refused push leaves every lane empty, which is the all-or-nothing rule; 700 fits
        // because 11 × 64 = 704.
        assertTrue(lanes.stream().allMatch(IInventorySlot::isEmpty));
        assertTrue(factory.acceptNatureAltarPattern(id("ore_to_gem"), new ItemStack(ORE, 700)));
        assertEquals(700, lanes.stream().mapToInt(IInventorySlot::getCount).sum());
    }

    @Test
    void theUltimateFactoryUpgradesIntoTheAbsoluteTierWithItsInventoryAuraAndAeState() {
        NatureAltarFactoryBlockEntity ultimate = place(NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK.get(),
                NatureAltarFactoryBlockEntity.class);
        ultimate.getEnergyContainer().insert(5_000L, Action.EXECUTE, AutomationType.INTERNAL);
        ultimate.getAuraContainer(Direction.UP).storeAura(700, false);
        ultimate.mekanismMagicPatternInputs().get(8).setStack(new ItemStack(ORE, 5));
        ultimate.mekanismMagicPersistentInputs().getFirst().setStack(new ItemStack(CATALYST));
        // AE supply is switched off and the input mask set to AURA, giving settings that the save
        // after the upgrade must reproduce.
        CompoundTag settings = new CompoundTag();
        settings.putBoolean("magic_native_ae_supply_enabled", false);
        settings.putInt("magic_native_ae_input_mask", MachineAeResourceHooks.AURA);
        MachineAeResourceHooks.load(ultimate, settings, host.level().registryAccess());

        // useOn reports success. The upgraded block entity is read back from the same position and
        // must be of the absolute-tier class.
        assertTrue(new ExtraItemTierInstaller().useOn(host.level(), ultimate.getBlockPos()));
        ExtraNatureAltarFactoryBlockEntity absolute = (ExtraNatureAltarFactoryBlockEntity) host.level().getBlockEntity(ultimate.getBlockPos());
        // 700 aura, 5000 energy, 5 ORE in lane 8 and the catalyst all match what was set on the
        // ultimate factory.
        assertEquals(700, absolute.getStoredAura());
        assertEquals(5_000L, absolute.getEnergyContainer().getEnergy());
        assertEquals(5, absolute.mekanismMagicPatternInputs().get(8).getCount());
        assertTrue(absolute.mekanismMagicPersistentInputs().getFirst().getStack().is(CATALYST));
        CompoundTag carried = new CompoundTag();
        // Saving into a fresh tag shows that the ME settings loaded before the upgrade were
        // carried into the new block entity.
        MachineAeResourceHooks.save(absolute, carried, host.level().registryAccess());
        assertFalse(carried.getBoolean("magic_native_ae_supply_enabled"));
        assertEquals(MachineAeResourceHooks.AURA, carried.getInt("magic_native_ae_input_mask"));
    }

    @Test
    void theExtraAltarFactoryScreenOpensWithOneArrowPerLaneAndTheSortingTab() {
        BlockPos pos = nextPos();
        host.place(MekanismExtrasNatureAltarFactories.COSMIC_BLOCK.get(), pos);
        GuiMekanism<?> screen = (GuiMekanism<?>) host.openScreen(pos);
        assertTrue(screen instanceof ExtraNatureAltarFactoryScreen);
        // The cosmic tier has 15 lanes, so the screen holds 15 GuiMachineProgress arrows and
        // exactly one sorting tab; its width must equal the layout's imageWidth(2).
        assertEquals(15, screen.elements().stream().filter(GuiMachineProgress.class::isInstance).count());
        assertEquals(1, screen.elements().stream().filter(ExtraGuiSortingTab.class::isInstance).count());
        assertEquals(ExtraNatureAltarFactoryLayout.imageWidth(2), screen.getXSize());
    }
}
