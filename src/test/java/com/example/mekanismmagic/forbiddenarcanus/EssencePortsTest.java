/*
 * Checks both routes essence takes through the top face of the forge processor and the condenser:
 * the essence capability, and one fluid tank per essence. It first registers a plain Fluid for
 * each essence name under packaged_faa, which gives EssenceFluidCodec.source fluids to find. It
 * then inserts aureal through the capability and blood through a tank into the forge. Finally it
 * runs the condenser's experience lane for 40 ticks and drains the result through both routes.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.common.resource.EssenceResourceCapabilities;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceCondenserBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceFluidCodec;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorBlockEntity;
import com.stal111.forbidden_arcanus.core.init.ModItems;

import host.ExampleHost;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.fluid.IExtendedFluidTank;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.Test;

class EssencePortsTest {

    @Test
    void essenceGoesInAndOutThroughTheCapabilityAndTheFluidPortsOnTop() {
        ExampleHost host = ExampleHost.start();
        // the essence fluids come from a separate mod; install them as it would
        for (String name : new String[]{"aureal", "souls", "blood", "experience"}) {
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("packaged_faa", "fluid_" + name);
            // The containsKey check keeps an id from being registered a second time when the
            // fluids already exist.
            if (!BuiltInRegistries.FLUID.containsKey(id)) {
                BuiltInRegistries.FLUID.register(id, new Fluid());
            }
        }
        BlockPos forgePos = new BlockPos(0, 64, 60);
        BlockPos condenserPos = new BlockPos(4, 64, 60);
        HephaestusForgeProcessorBlockEntity forge = (HephaestusForgeProcessorBlockEntity) host.place(
                ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.get(), forgePos);
        EssenceCondenserBlockEntity condenser = (EssenceCondenserBlockEntity) host.place(
                ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get(), condenserPos);

        EssenceResourceHost forgeSide = host.level().getCapability(EssenceResourceCapabilities.ESSENCE, forgePos, Direction.UP);
        // The capability lookup hands back the forge block entity itself, so inserts through the
        // capability change the same stored amounts the forge reports.
        assertSame(forge, forgeSide);
        assertEquals(70, forgeSide.insertEssence(EssenceResources.AUREAL, 70, Action.EXECUTE));
        assertEquals(70, forge.getStoredEssence(EssenceResources.AUREAL));

        // The tanks on the UP side are indexed by the essence constant, so getting
        // EssenceResources.BLOOD picks the blood tank.
        IExtendedFluidTank in = forge.getFluidTankHolder().getTanks(Direction.UP).get(EssenceResources.BLOOD);
        FluidStack rest = in.insert(new FluidStack(EssenceFluidCodec.source(EssenceResources.BLOOD).orElseThrow(), 300),
                Action.EXECUTE, AutomationType.EXTERNAL);
        assertTrue(rest.isEmpty());
        // 300 fluid units become 300 stored blood, one to one, and none is left over.
        assertEquals(300, forge.getStoredEssence(EssenceResources.BLOOD));

        condenser.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        condenser.getSampleSlot(3).setStack(ModItems.XPETRIFIED_ORB.get().getDefaultInstance());
        // Forty ticks with the experience sample leave 30 experience: 10 is taken through the
        // capability, and the tank drain asks for 100 but gets the remaining 20.
        host.tick(40);
        EssenceResourceHost condenserSide = host.level().getCapability(EssenceResourceCapabilities.ESSENCE, condenserPos, Direction.UP);
        assertEquals(10, condenserSide.extractEssence(EssenceResources.EXPERIENCE, 10, Action.EXECUTE));
        IExtendedFluidTank out = condenser.getFluidTankHolder().getTanks(Direction.UP).get(EssenceResources.EXPERIENCE);
        FluidStack drained = out.extract(100, Action.EXECUTE, AutomationType.EXTERNAL);
        // The drained fluid is the same instance EssenceFluidCodec.source returns for experience,
        // which is what lets fluid and essence map onto each other.
        assertSame(EssenceFluidCodec.source(EssenceResources.EXPERIENCE).orElseThrow(), drained.getFluid());
        assertEquals(20, drained.getAmount());
        assertEquals(0, condenser.getStoredEssence(EssenceResources.EXPERIENCE));
    }
}
