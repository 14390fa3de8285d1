/*
 * Presents one essence channel of an EssenceFluidBankHost as a Mekanism fluid tank. Amount,
 * capacity, insertion and extraction all go to the host, and the stack shown is rebuilt on each
 * call through EssenceFluidCodec, so the tank itself keeps no fluid state. The input and output
 * flags decide which directions this view allows. The listener hears only about executed transfers
 * that moved something.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.common.resource.EssenceResources;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.fluid.IExtendedFluidTank;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.fluids.FluidStack;

public final class EssenceBankFluidTank implements IExtendedFluidTank {
  private final EssenceFluidBankHost host;
  private final int channel;
  private final boolean input;
  private final boolean output;
  private final IContentsListener listener;

  EssenceBankFluidTank(
      EssenceFluidBankHost host,
      int channel,
      boolean input,
      boolean output,
      IContentsListener listener) {
    // Only channels 0 to 3 are accepted, so a bad index fails here instead of at first use.
    if (!EssenceResources.validChannel(channel)) {
      throw new IndexOutOfBoundsException(channel);
    }
    this.host = host;
    this.channel = channel;
    this.input = input;
    this.output = output;
    this.listener = listener;
  }

  @Override
  public FluidStack getFluid() {
    return EssenceFluidCodec.canonicalStack(channel, getFluidAmount());
  }

  @Override
  public int getFluidAmount() {
    // A negative value from the host reads as zero, here and in getCapacity.
    return Math.max(0, host.getEssenceFluidStored(channel));
  }

  @Override
  public int getCapacity() {
    return Math.max(0, host.getEssenceFluidCapacity(channel));
  }

  @Override
  public boolean isFluidValid(FluidStack stack) {
    return EssenceFluidCodec.channelOf(stack) == channel;
  }

  @Override
  public boolean isFluidEqual(FluidStack fluid) {
    // An input tank accepts any stack of its channel; a tank without input compares against the
    // current stack, components included.
    return input ? isFluidValid(fluid) : FluidStack.isSameFluidSameComponents(getFluid(), fluid);
  }

  @Override
  public FluidStack insert(
      FluidStack stack, Action action, AutomationType automationType) {
    if (!input || stack.isEmpty() || !isFluidValid(stack)) {
      return stack;
    }
    // The host's answer is clamped to the offered amount. Offering 1000 with the host reporting
    // 1200 counts as 1000 accepted and returns an empty remainder. A report of -5 counts as 0 and
    // returns the stack unchanged.
    int accepted = Math.clamp(
        host.insertEssenceFluid(channel, stack.getAmount(), action), 0, stack.getAmount());
    if (action.execute() && accepted > 0) {
      onContentsChanged();
    }
    return accepted <= 0 ? stack : stack.copyWithAmount(stack.getAmount() - accepted);
  }

  @Override
  public FluidStack extract(
      int amount, Action action, AutomationType automationType) {
    // Nothing comes out of a tank without output, or for a channel whose codec has no source
    // fluid.
    if (!output || amount <= 0 || EssenceFluidCodec.source(channel).isEmpty()) {
      return FluidStack.EMPTY;
    }
    int extracted = Math.clamp(
        host.extractEssenceFluid(channel, amount, action), 0, amount);
    if (action.execute() && extracted > 0) {
      onContentsChanged();
    }
    return EssenceFluidCodec.canonicalStack(channel, extracted);
  }

  @Override public boolean isEmpty() {
    return getFluidAmount() <= 0 || EssenceFluidCodec.source(channel).isEmpty();
  }
  /**
   * Direct setters and size changes leave the host's amounts untouched, and NBT saves and loads
   * nothing, because stored essence belongs to the host.
   */
  @Override public void setEmpty() {}
  @Override public void setStack(FluidStack stack) {}
  @Override public void setStackUnchecked(FluidStack stack) {}
  @Override public int setStackSize(int amount, Action action) { return getFluidAmount(); }
  @Override public int growStack(int amount, Action action) { return 0; }
  @Override public int shrinkStack(int amount, Action action) { return 0; }
  @Override public CompoundTag serializeNBT(HolderLookup.Provider provider) { return new CompoundTag(); }
  @Override public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {}
  @Override public void onContentsChanged() { if (listener != null) listener.onContentsChanged(); }
}
