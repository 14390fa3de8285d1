/*
 * Declares the sided NeoForge block capability through which a block exposes an
 * EssenceResourceHost, looked up per Direction under one fixed resource location.
 */
package com.example.mekanismmagic.integration.common.resource;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class EssenceResourceCapabilities {
  public static final BlockCapability<EssenceResourceHost, Direction> ESSENCE =
      BlockCapability.createSided(
          ResourceLocation.parse("mekanism_magic:essence"), EssenceResourceHost.class);
  private EssenceResourceCapabilities() {}
}
