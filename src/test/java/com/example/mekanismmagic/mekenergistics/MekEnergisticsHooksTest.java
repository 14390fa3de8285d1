package com.example.mekanismmagic.mekenergistics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beipuo.mekenergistics.upgrade.MeUpgradeConflictPolicy;
import com.beipuo.mekenergistics.upgrade.MeUpgradeContainer;
import com.beipuo.mekenergistics.upgrade.MeUpgradeRecipeMachineRuntime;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;
import com.example.mekanismmagic.blockentity.TestMachines;

import host.ExampleHost;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** MekEnergistics as the mod's mixins change it in the example host. */
class MekEnergisticsHooksTest {
    private final ExampleHost host = ExampleHost.start();

    private TileEntityMekanism place(String machine, int x) {
        return (TileEntityMekanism) host.place(
                BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("mekanism_magic", machine)),
                new BlockPos(x, 70, 40));
    }

    @Test
    void theUpgradeContainerTakesOnlyThePatternUpgradeAndOnlyOnMachinesThatRunPatterns() {
        MeUpgradeContainer runsPatterns = MeUpgradeRecipeMachineRuntime.of(TestMachines.place()).upgrades();
        assertTrue(runsPatterns.canInstall(MeUpgradeType.PATTERN, 1).accepted());
        assertEquals(MeUpgradeConflictPolicy.Result.unsupported(), runsPatterns.canInstall(MeUpgradeType.INTERFACE, 1));

        MeUpgradeContainer noPatterns = MeUpgradeRecipeMachineRuntime.of(place("clibano_processor", 0)).upgrades();
        assertEquals(MeUpgradeConflictPolicy.Result.unsupported(), noPatterns.canInstall(MeUpgradeType.PATTERN, 1));
    }
}
