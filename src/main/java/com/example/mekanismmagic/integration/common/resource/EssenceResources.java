/*
 * Fixes the four essence channel indices and maps each one to a Forbidden Arcanus essence id, with
 * list position equal to channel number.
 */
package com.example.mekanismmagic.integration.common.resource;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class EssenceResources {
  public static final int AUREAL = 0;
  public static final int SOULS = 1;
  public static final int BLOOD = 2;
  public static final int EXPERIENCE = 3;
  public static final int CHANNELS = 4;

  /**
   * The order must match the constants above, because channel() returns the list index:
   * essence_blood at index 2 maps to BLOOD.
   */
  public static final List<ResourceLocation> IDS = List.of(
      ResourceLocation.parse("forbidden_arcanus:essence_aureal"),
      ResourceLocation.parse("forbidden_arcanus:essence_souls"),
      ResourceLocation.parse("forbidden_arcanus:essence_blood"),
      ResourceLocation.parse("forbidden_arcanus:essence_experience")
  );

  private EssenceResources() {}
  public static boolean validChannel(int channel) { return channel >= 0 && channel < CHANNELS; }
  /**
   * Returns -1 for null or for any id not in IDS, and validChannel rejects -1.
   */
  public static int channel(ResourceLocation id) { return id == null ? -1 : IDS.indexOf(id); }
}
