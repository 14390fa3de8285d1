/*
 * Lets a host expose its essence banks as per-channel fluid amounts. The four generic essence
 * resource methods forward to the fluid-named ones, so an implementer writes only the fluid
 * methods, and callers of either interface see the same banks.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;

import mekanism.api.Action;

public interface EssenceFluidBankHost extends EssenceResourceHost {
    int getEssenceFluidStored(int channel);
    int getEssenceFluidCapacity(int channel);
    int insertEssenceFluid(int channel, int requested, Action action);
    int extractEssenceFluid(int channel, int requested, Action action);

    @Override default int getStoredEssence(int channel) { return getEssenceFluidStored(channel); }
    @Override default int getEssenceCapacity(int channel) { return getEssenceFluidCapacity(channel); }
    @Override default int insertEssence(int channel, int requested, Action action) { return insertEssenceFluid(channel, requested, action); }
    @Override default int extractEssence(int channel, int requested, Action action) { return extractEssenceFluid(channel, requested, action); }
}
