/*
 * Tests the essence condenser's four lanes and the vessel rules it fills through. The first test
 * powers the machine, puts one sample item per lane and two jars in, runs 40 ticks, and checks
 * what each lane condensed and what moved into a vessel. The second test asks
 * NativeEssenceVessel261Bridge directly which channels a tube, a tank and a jar accept, and how
 * far a fill goes.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceCondenserBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.NativeEssenceVessel261Bridge;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;
import com.stal111.forbidden_arcanus.core.init.ModItems;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class EssenceCondenserTest {

    @Test
    void condensesEachLaneFromItsRetainedSampleAndFillsVessels() {
        ExampleHost host = ExampleHost.start();
        EssenceCondenserBlockEntity tile = (EssenceCondenserBlockEntity) host.place(
                ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get(), new BlockPos(0, 64, 40));
        tile.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        ItemStack blood = ModItems.BLOOD_TEST_TUBE.get().getDefaultInstance();
        // The blood sample is a blood test tube carrying 25 blood essence in its storage
        // component.
        blood.set(ModDataComponents.ESSENCE_STORAGE, new EssenceStorage(EssenceValue.of(EssenceType.BLOOD, 25), 3000, true));
        // The sample slot index is the lane: 0 aureal, 1 souls, 2 blood, 3 experience. The
        // stored-essence checks below read the lanes in the same order.
        tile.getSampleSlot(0).setStack(ModItems.AUREAL_BOTTLE.get().getDefaultInstance());
        tile.getSampleSlot(1).setStack(ModItems.SOUL.get().getDefaultInstance());
        tile.getSampleSlot(2).setStack(blood);
        tile.getSampleSlot(3).setStack(ModItems.XPETRIFIED_ORB.get().getDefaultInstance());
        tile.getVesselInputSlot(0).setStack(new ItemStack(ModItems.UTREM_JAR.get(), 2));

        host.tick(40);

        // aureal 40 per 20 ticks went into the jar; souls 1 per 35 ticks; blood needs 200; experience 30 per 40
        ItemStack jar = tile.getVesselOutputSlot(0).getStack();
        assertTrue(jar.is(ModItems.ESSENCE_UTREM_JAR.get()));
        // Forty ticks give two aureal cycles, 2 × 40 = 80, and all of it went into one jar. That
        // is why the aureal lane reads 0 and one jar is still waiting in the input.
        assertEquals(EssenceValue.of(EssenceType.AUREAL, 80), jar.get(ModDataComponents.ESSENCE_STORAGE).value());
        assertEquals(1, tile.getVesselInputSlot(0).getStack().getCount());
        assertEquals(0, tile.getStoredEssence(0));
        // One souls cycle of 35 ticks finishes within 40 ticks. The experience lane keeps its 30
        // from one 40-tick cycle.
        assertEquals(1, tile.getStoredEssence(1));
        assertEquals(0, tile.getStoredEssence(2));
        assertEquals(30, tile.getStoredEssence(3));
        // The sample stays in its slot, so condensing does not use it up.
        assertFalse(tile.getSampleSlot(0).getStack().isEmpty());
    }

    @Test
    void vesselsAreTakenOnlyForTheirOwnEssence() {
        ExampleHost.start();
        ItemStack tube = new ItemStack(ModItems.TEST_TUBE.get());
        ItemStack tank = ModItems.AUREAL_TANK.get().getDefaultInstance();
        ItemStack jar = new ItemStack(ModItems.UTREM_JAR.get());
        // A tube takes blood but not aureal, and a tank takes aureal but not souls. The jar takes
        // every channel from 0 to CHANNEL_COUNT - 1.
        assertTrue(NativeEssenceVessel261Bridge.accepts(tube, EssenceCondenserBlockEntity.BLOOD));
        assertFalse(NativeEssenceVessel261Bridge.accepts(tube, EssenceCondenserBlockEntity.AUREAL));
        assertTrue(NativeEssenceVessel261Bridge.accepts(tank, EssenceCondenserBlockEntity.AUREAL));
        assertFalse(NativeEssenceVessel261Bridge.accepts(tank, EssenceCondenserBlockEntity.SOULS));
        for (int channel = 0; channel < EssenceCondenserBlockEntity.CHANNEL_COUNT; channel++) {
            assertTrue(NativeEssenceVessel261Bridge.accepts(jar, channel));
        }
        // a fill stops at the vessel's limit and a full vessel takes no more
        var plan = NativeEssenceVessel261Bridge.previewFill(tube, EssenceCondenserBlockEntity.BLOOD, 5000).orElseThrow();
        assertEquals(3000, plan.debitedPoints());
        // The filled result is then full for blood and refused by accepts, so a full vessel is
        // never taken again.
        assertTrue(NativeEssenceVessel261Bridge.isFullVesselForChannel(plan.result(), EssenceCondenserBlockEntity.BLOOD));
        assertFalse(NativeEssenceVessel261Bridge.accepts(plan.result(), EssenceCondenserBlockEntity.BLOOD));
    }
}
