// Stand-in for Mekanism's IExtendedFluidTank: a fluid tank with automation-aware insert and extract.
package mekanism.api.fluid;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Mekanism's gives isEmpty, setEmpty, growStack and shrinkStack default bodies; here every method
 * is abstract and must be written.
 */
public interface IExtendedFluidTank {
    FluidStack getFluid();

    int getFluidAmount();

    int getCapacity();

    boolean isFluidValid(FluidStack stack);

    boolean isFluidEqual(FluidStack stack);

    /** Returns what was not accepted. */
    FluidStack insert(FluidStack stack, Action action, AutomationType automationType);

    FluidStack extract(int amount, Action action, AutomationType automationType);

    boolean isEmpty();

    void setEmpty();

    void setStack(FluidStack stack);

    void setStackUnchecked(FluidStack stack);

    int setStackSize(int amount, Action action);

    int growStack(int amount, Action action);

    int shrinkStack(int amount, Action action);

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag);

    void onContentsChanged();
}
