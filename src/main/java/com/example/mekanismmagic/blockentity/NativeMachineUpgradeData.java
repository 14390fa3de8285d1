/*
 * Carries extra per-machine state written by MachineAeResourceHooks alongside Mekanism's usual
 * machine upgrade data. Subclasses build the base data through the protected constructor. capture
 * then saves the source block entity's state into a fresh tag and keeps a copy of it. restore
 * later loads a copy of that snapshot into the target block entity. capture must run before
 * restore; data that was never captured holds a null tag, and restore does nothing with it.
 */
package com.example.mekanismmagic.blockentity;

import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import java.util.List;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.interfaces.IRedstoneControl;
import mekanism.common.upgrade.IUpgradeData;
import mekanism.common.upgrade.MachineUpgradeData;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class NativeMachineUpgradeData extends MachineUpgradeData {

    /**
     * Stays null until capture runs, and restore skips loading while it is null.
     */
    private CompoundTag nativeAeState;

    protected NativeMachineUpgradeData(
            HolderLookup.Provider registries,
            boolean redstone,
            IRedstoneControl.RedstoneControl controlType,
            IEnergyContainer energyContainer,
            int[] progress,
            EnergyInventorySlot energySlot,
            List<IInventorySlot> inputSlots,
            List<IInventorySlot> outputSlots,
            boolean sorting,
            List<ITileComponent> components) {
        super(
                registries,
                redstone,
                controlType,
                energyContainer,
                progress,
                energySlot,
                inputSlots,
                outputSlots,
                sorting,
                components);
    }

    /**
     * Returns the same instance it receives, so a caller can build the data and capture it in one
     * expression.
     */
    public static <T extends NativeMachineUpgradeData> T capture(
            T upgrade,
            BlockEntity source,
            HolderLookup.Provider registries) {

        CompoundTag state = new CompoundTag();
        MachineAeResourceHooks.save(source, state, registries);
        // The private field is only reachable through the declaring type, not through T
        NativeMachineUpgradeData payload = upgrade;
        // Storing a copy keeps the snapshot apart from the temporary tag that the hooks wrote
        // into.
        payload.nativeAeState = state.copy();
        return upgrade;
    }

    public static void restore(
            IUpgradeData upgrade,
            BlockEntity target,
            HolderLookup.Provider registries) {

        // Upgrade data of any other type is ignored, so callers may pass any IUpgradeData.
        if (upgrade instanceof NativeMachineUpgradeData nativeMachineData) {
            if (nativeMachineData.nativeAeState != null) {
                // Loading from a copy leaves the stored snapshot untouched, so the same data can
                // be restored more than once.
                MachineAeResourceHooks.load(
                        target,
                        nativeMachineData.nativeAeState.copy(),
                        registries);
            }
        }
    }
}
