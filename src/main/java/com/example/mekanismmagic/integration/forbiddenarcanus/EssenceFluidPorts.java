/*
 * Builds Mekanism fluid tank holders whose tanks are backed by a machine's essence banks, one tank
 * per requested channel, and registers those tanks in the machine's fluid side configuration. The
 * three public entry points all delegate to install; they differ only in the input and output
 * flags they pass. Installation returns null, and leaves the configuration untouched, when the
 * essence codec is unavailable, no channels are given, or the tile has no fluid configuration.
 * When a holder is returned, the top side is the only face whose data type is set; every other
 * side is set to none.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.IContentsListener;
import mekanism.api.RelativeSide;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.common.capabilities.holder.fluid.FluidTankHelper;
import mekanism.common.capabilities.holder.fluid.IFluidTankHolder;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.component.config.slot.FluidSlotInfo;

import org.jetbrains.annotations.Nullable;

/**
 * Installs Mekanism fluid tanks backed by the essence banks of a machine.
 * Only the top side is configured for the installed tanks; all other sides
 * are reset to none.
 */
public final class EssenceFluidPorts {

    private EssenceFluidPorts() {
    }

    public static boolean available() {
        return EssenceFluidCodec.available();
    }

    @Nullable
    public static <T extends NativeMagicMachineBlockEntity & EssenceFluidBankHost> IFluidTankHolder input(
            T tile, IContentsListener listener, int... channels) {
        return install(tile, listener, true, false, channels);
    }

    @Nullable
    public static <T extends NativeMagicMachineBlockEntity & EssenceFluidBankHost> IFluidTankHolder output(
            T tile, int channel, IContentsListener listener) {
        return install(tile, listener, false, true, channel);
    }

    @Nullable
    public static <T extends NativeMagicMachineBlockEntity & EssenceFluidBankHost> IFluidTankHolder output(
            T tile, IContentsListener listener, int... channels) {
        return install(tile, listener, false, true, channels);
    }

    @Nullable
    private static <T extends NativeMagicMachineBlockEntity & EssenceFluidBankHost> IFluidTankHolder install(
            T tile, IContentsListener listener, boolean input, boolean output, int... channels) {
        // Callers get null rather than an empty holder, so they must handle the null case.
        if (!available() || channels.length == 0) {
            return null;
        }
        ConfigInfo config = tile.getConfig().getConfig(TransmissionType.FLUID);
        if (config == null) {
            return null;
        }
        List<IExtendedFluidTank> tanks = new ArrayList<>(channels.length);
        // Each tank is added both to this holder and to the list used for the slot info below, so
        // the same instances back capability access and side configuration.
        FluidTankHelper holder = FluidTankHelper.forSideWithConfig(tile);
        for (int channel : channels) {
            IExtendedFluidTank tank = new EssenceBankFluidTank(tile, channel, input, output, listener);
            tanks.add(tank);
            holder.addTank(tank);
        }
        // The input flag decides the mode; the public callers never set both flags at once.
        DataType mode = input ? DataType.INPUT : DataType.OUTPUT;
        config.addSlotInfo(mode, new FluidSlotInfo(input, output, tanks));
        // Ejecting is enabled only for output ports, so only they push fluid out on their own.
        config.setCanEject(output);
        config.setEjecting(output);
        // Every side is cleared first, so any data type a side already had does not survive; only
        // the top side is then given the mode.
        for (RelativeSide side : RelativeSide.values()) {
            config.setDataType(DataType.NONE, side);
        }
        config.setDataType(mode, RelativeSide.TOP);
        return holder.build();
    }
}
