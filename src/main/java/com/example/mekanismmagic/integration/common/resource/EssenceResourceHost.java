/*
 * Contract for a block holding essence channels indexed as in EssenceResources. A Mekanism Action
 * decides whether insert and extract only simulate or actually execute.
 */
package com.example.mekanismmagic.integration.common.resource;

import mekanism.api.Action;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface EssenceResourceHost {
  int getStoredEssence(int channel);
  int getEssenceCapacity(int channel);
  int insertEssence(int channel, int amount, Action action);
  int extractEssence(int channel, int amount, Action action);
  /**
   * A host that overrides none of the defaults refunds nothing and allows no input or output on
   * any channel.
   */
  default int refundExtractedEssence(int channel, int amount, Action action) { return 0; }
  default boolean canInputEssence(int channel) { return false; }
  default boolean canOutputEssence(int channel) { return false; }
  /**
   * The sided checks ignore the side unless overridden, so a null side gives the same answer as
   * the unsided form.
   */
  default boolean canInputEssence(int channel, @Nullable Direction side) { return canInputEssence(channel); }
  default boolean canOutputEssence(int channel, @Nullable Direction side) { return canOutputEssence(channel); }
}
