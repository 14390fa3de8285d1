/*
 * Runs the altar factory in the host. Covers each tier's lane count with a full batch of ore,
 * sorting that spreads one stack over the lanes, and the energy and aura warnings. Also covers the
 * catalyst library feeding a catalyst into the physical slots, and a tier upgrade plus a save and
 * load that keep the stored state. Each machine sits at its own nextPos, and energy and aura are
 * put straight into its containers.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.item.ItemTierInstaller;

import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class NatureAltarFactoryTest {
    private final ExampleHost host = ExampleHost.start();

    /**
     * The cast means the block passed in must be one of the factory blocks.
     */
    private NatureAltarFactoryBlockEntity place(Block block) {
        return (NatureAltarFactoryBlockEntity) host.place(block, NaTestContent.nextPos());
    }

    @Test
    void everyTierRunsOneLanePerProcess() {
        List<Block> tiers = List.of(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(),
                NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_BLOCK.get(),
                NaturesAuraRegistries.ELITE_NATURE_ALTAR_FACTORY_BLOCK.get(),
                NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_BLOCK.get());
        // Basic through ultimate run 3, 5, 7 and 9 lanes; each lane gets one ore and 1 000 aura,
        // the cost of one ore_to_gem.
        int[] lanes = {3, 5, 7, 9};
        for (int tier = 0; tier < tiers.size(); tier++) {
            NatureAltarFactoryBlockEntity factory = place(tiers.get(tier));
            factory.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
            factory.getAuraContainer(Direction.NORTH).storeAura(lanes[tier] * 1_000, false);
            List<IInventorySlot> inputs = factory.mekanismMagicPatternInputs();
            assertEquals(lanes[tier], inputs.size());
            inputs.forEach(slot -> slot.setStack(new ItemStack(NaTestContent.ORE)));
            // 11 ticks is one more than the recipe's time of 10, and every lane must have finished
            // once by then.
            host.tick(11);
            assertTrue(factory.mekanismMagicPatternOutputs().stream()
                    .allMatch(slot -> slot.getStack().is(NaTestContent.GEM) && slot.getCount() == 1));
            // For example, the elite tier stores 7 000 aura and its 7 lanes spend 1 000 each,
            // leaving 0.
            assertEquals(0, factory.getStoredAura());
        }
    }

    @Test
    void sortingSplitsOneStackOverTheLanesAndShortagesAreWarned() {
        NatureAltarFactoryBlockEntity factory = place(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get());
        factory.toggleSorting();
        List<IInventorySlot> inputs = factory.mekanismMagicPatternInputs();
        // With sorting on, 6 ore placed in the first lane end up as 2 in each of the basic tier's
        // 3 lanes within 2 ticks.
        inputs.getFirst().setStack(new ItemStack(NaTestContent.ORE, 6));
        host.tick(2);
        assertTrue(inputs.stream().allMatch(slot -> slot.getCount() == 2));
        // Energy and aura shortages stall every lane, so their warnings show on the power and aura bars.
        assertTrue(factory.getWarningCheck(RecipeError.NOT_ENOUGH_ENERGY, 0).getAsBoolean());
        factory.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.tick(1);
        // Once energy is stored, the energy warning clears, but the lanes are now held back by the
        // missing aura.
        assertFalse(factory.getWarningCheck(RecipeError.NOT_ENOUGH_ENERGY, 0).getAsBoolean());
        assertTrue(factory.hasNotEnoughAura());

        // 6 000 aura covers all six ore at 1 000 each, though only one per lane finishes within
        // these 11 ticks.
        factory.getAuraContainer(Direction.UP).storeAura(6_000, false);
        host.tick(11);
        assertFalse(factory.hasNotEnoughAura());
        assertTrue(factory.mekanismMagicPatternOutputs().stream().allMatch(slot -> slot.getCount() == 1));
    }

    @Test
    void theCatalystLibrarySuppliesACatalystAndAnUpgradeKeepsTheState() {
        NatureAltarFactoryBlockEntity basic = place(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get());
        basic.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        // Three catalyst kinds or more: the library has slots past the two physical ones.
        assertTrue(basic.catalystVisibleSlotCount() >= 1);
        IInventorySlot library = basic.catalystLibraryWindowSlots().getFirst();
        ItemStack third = new ItemStack(NaTestContent.THIRD_CATALYST);
        // An EXTERNAL insert into the library hands the whole stack back, while the MANUAL insert
        // on the next line takes it.
        assertEquals(third, library.insertItem(third, Action.EXECUTE, AutomationType.EXTERNAL));
        assertTrue(library.insertItem(third, Action.EXECUTE, AutomationType.MANUAL).isEmpty());
        IInventorySlot lane = basic.mekanismMagicPatternInputs().getFirst();
        lane.setStack(new ItemStack(NaTestContent.SHARD, 2));
        // shard_to_dust needs no aura and time 5, so 6 ticks finish one of the 2 shards even
        // though only energy is stored.
        host.tick(6);
        assertTrue(basic.mekanismMagicPatternOutputs().getFirst().getStack().is(NaTestContent.DUST));
        // The library's catalyst turns up in a physical catalyst slot, which is what lets the
        // shard recipe run.
        assertTrue(basic.mekanismMagicPersistentInputs().stream().anyMatch(slot -> slot.getStack().is(NaTestContent.THIRD_CATALYST)));

        basic.getAuraContainer(Direction.NORTH).storeAura(700, false);
        // The tier installer replaces the block, and the block entity is then fetched again from
        // the level at the same position.
        assertTrue(new ItemTierInstaller().useOn(host.level(), basic.getBlockPos()));
        NatureAltarFactoryBlockEntity advanced = (NatureAltarFactoryBlockEntity) host.level().getBlockEntity(basic.getBlockPos());
        assertTrue(advanced.getBlockState().is(NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_BLOCK.get()));
        // Aura, energy, the library slot, the remaining shard and the dust output all carry over
        // to the advanced tier.
        assertEquals(700, advanced.getStoredAura());
        assertEquals(basic.getEnergyContainer().getEnergy(), advanced.getEnergyContainer().getEnergy());
        assertTrue(advanced.catalystLibraryWindowSlots().getFirst().getStack().is(NaTestContent.THIRD_CATALYST));
        assertTrue(advanced.mekanismMagicPatternInputs().getFirst().getStack().is(NaTestContent.SHARD));
        assertTrue(advanced.mekanismMagicPatternOutputs().getFirst().getStack().is(NaTestContent.DUST));

        // The library's overflow is saved apart from the machine's slots and comes back on load.
        NatureAltarFactoryBlockEntity reloaded = place(NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_BLOCK.get());
        reloaded.loadWithComponents(advanced.saveWithoutMetadata(host.level().registryAccess()), host.level().registryAccess());
        assertTrue(reloaded.catalystLibraryWindowSlots().getFirst().getStack().is(NaTestContent.THIRD_CATALYST));
        assertEquals(700, reloaded.getStoredAura());
    }
}
