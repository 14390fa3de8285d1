/*
 * Picks the Clibano recipe that fits two input slots, a fire type and an enhancer, and caches the
 * result between calls. select compares the current inputs with copies kept from the last call. It
 * reuses the cached Selection only while stillMatches confirms it; otherwise scan tries
 * double-input recipes first, then single-input recipes slot by slot. Each Selection carries a
 * SHA-256 signature over the recipe's data and one-item copies of its inputs.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class ClibanoRecipeSelector {
  /**
   * The catalog snapshot seen on the last scan, compared by identity, so any new snapshot object
   * forces a rescan.
   */
  private ForbiddenArcanusRecipeCatalog.Snapshot previousCatalog;
  /**
   * Copies of the inputs from the last scan, so later changes to the caller's stacks can't alter
   * the cache key.
   */
  private ItemStack previousFirst = ItemStack.EMPTY;
  private ItemStack previousSecond = ItemStack.EMPTY;
  private ItemStack previousEnhancer = ItemStack.EMPTY;
  private ItemStack previousMedium = ItemStack.EMPTY;
  private ForbiddenArcanusRecipeCatalog.FireType previousFire;
  private Selection selected;
  /**
   * Counts calls to scan and is read through candidateScanCount; cache hits don't raise it.
   */
  private long candidateScans;

  public Optional<Selection> select(
      ServerLevel level,
      ItemStack first,
      ItemStack second,
      ForbiddenArcanusRecipeCatalog.FireType fire,
      ItemStack enhancer,
      ItemStack fireMedium) {
    ForbiddenArcanusRecipeCatalog.Snapshot snapshot =
        ForbiddenArcanusRecipeCatalog.snapshot(level.getServer());
    // ItemStack.matches compares item, count and components, so taking one item from a slot counts
    // as a change. The fire medium is only part of this key; scan never reads it.
    boolean unchanged = previousCatalog == snapshot
        && previousFire == fire
        && ItemStack.matches(previousFirst, first)
        && ItemStack.matches(previousSecond, second)
        && ItemStack.matches(previousEnhancer, enhancer)
        && ItemStack.matches(previousMedium, fireMedium);
    // A cached null is returned without rescanning. A cached recipe is still rechecked against the
    // current inputs, and a failed recheck falls through to a full scan.
    if (unchanged
        && (selected == null || stillMatches(level, selected, first, second, fire, enhancer))) {
      return Optional.ofNullable(selected);
    }
    previousCatalog = snapshot;
    previousFirst = first.copy();
    previousSecond = second.copy();
    previousEnhancer = enhancer.copy();
    previousMedium = fireMedium.copy();
    previousFire = fire;
    selected = scan(level, snapshot, first, second, fire, enhancer);
    return Optional.ofNullable(selected);
  }

  public boolean stillMatches(
      ServerLevel level,
      Selection selection,
      ItemStack first,
      ItemStack second,
      ForbiddenArcanusRecipeCatalog.FireType fire,
      ItemStack enhancer) {
    ForbiddenArcanusRecipeCatalog.Snapshot snapshot =
        ForbiddenArcanusRecipeCatalog.snapshot(level.getServer());
    // A reload that replaces the recipe's view object or removes the id invalidates the selection,
    // even when the id itself is unchanged.
    if (snapshot.clibanoById().get(selection.id()) != selection.view()) {
      return false;
    }
    ItemStack firstInput = at(selection.firstInputSlot(), first, second);
    // A secondInputSlot of -1 marks a single-input recipe, which is matched with an empty second
    // stack.
    ItemStack secondInput = selection.secondInputSlot() < 0
        ? ItemStack.EMPTY
        : at(selection.secondInputSlot(), first, second);
    return ForbiddenArcanusRecipeCatalog.matchesClibano(
        level, selection.id(), firstInput, secondInput, fire, enhancer);
  }

  /**
   * Forces the next select to rescan; candidateScans is not reset.
   */
  public void invalidate() {
    previousCatalog = null;
    previousFirst = ItemStack.EMPTY;
    previousSecond = ItemStack.EMPTY;
    previousEnhancer = ItemStack.EMPTY;
    previousMedium = ItemStack.EMPTY;
    previousFire = null;
    selected = null;
  }

  private Selection scan(
      ServerLevel level,
      ForbiddenArcanusRecipeCatalog.Snapshot snapshot,
      ItemStack first,
      ItemStack second,
      ForbiddenArcanusRecipeCatalog.FireType fire,
      ItemStack enhancer) {
    candidateScans++;
    // Double-input recipes are tried only when both slots hold items, with slot 0 as first and
    // slot 1 as second. The first match in the map's iteration order wins.
    if (!first.isEmpty() && !second.isEmpty()) {
      for (ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe : snapshot.clibanoById().values()) {
        if (recipe.doubleInput()
            && ForbiddenArcanusRecipeCatalog.matchesClibano(
                level, recipe.id(), first, second, fire, enhancer)) {
          return selection(level, recipe, 0, 1, first, second, fire, enhancer);
        }
      }
    }
    // Single-input fallback tries slot 0 before slot 1. For example, with slot 0 empty and slot 1
    // holding an item, only slot 1 is tested, and a match gives firstInputSlot 1 and
    // secondInputSlot -1.
    for (int i = 0; i < 2; i++) {
      ItemStack stack = at(i, first, second);
      if (stack.isEmpty()) {
        continue;
      }
      for (ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe : snapshot.clibanoById().values()) {
        if (!recipe.doubleInput()
            && ForbiddenArcanusRecipeCatalog.matchesClibano(
                level, recipe.id(), stack, ItemStack.EMPTY, fire, enhancer)) {
          return selection(level, recipe, i, -1, stack, ItemStack.EMPTY, fire, enhancer);
        }
      }
    }
    // null means no recipe fits; select turns it into an empty Optional and caches it.
    return null;
  }

  private static Selection selection(
      ServerLevel level,
      ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe,
      int firstSlot,
      int secondSlot,
      ItemStack firstStack,
      ItemStack secondStack,
      ForbiddenArcanusRecipeCatalog.FireType fire,
      ItemStack enhancer) {
    // Amounts are one item per used slot, so a single-input selection gets firstAmount 1 and
    // secondAmount 0.
    return new Selection(
        recipe.id(),
        recipe,
        firstSlot,
        secondSlot,
        1,
        secondSlot < 0 ? 0 : 1,
        signature(
            level, recipe, firstSlot, secondSlot, firstStack, secondStack, fire, enhancer));
  }

  private static String signature(
      ServerLevel level,
      ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe,
      int firstSlot,
      int secondSlot,
      ItemStack first,
      ItemStack second,
      ForbiddenArcanusRecipeCatalog.FireType fire,
      ItemStack enhancer) {
    // The hash covers timings, experience, residue and output as well as the inputs, so a change
    // to any of these gives a different signature.
    JsonObject identity = new JsonObject();
    identity.addProperty("recipe", recipe.id().toString());
    identity.addProperty("first_slot", firstSlot);
    identity.addProperty("second_slot", secondSlot);
    identity.addProperty("fire", fire.name());
    identity.addProperty("required_fire", recipe.requiredFire().name());
    recipe.requiredEnhancer()
        .ifPresent(id -> identity.addProperty("required_enhancer", id.toString()));
    identity.addProperty("fire_time", recipe.cookingTimes().fire());
    identity.addProperty("soul_time", recipe.cookingTimes().soulFire());
    identity.addProperty("enchanted_time", recipe.cookingTimes().enchantedFire());
    identity.addProperty("experience", recipe.experience());
    recipe.residue().ifPresent(residue -> {
      identity.addProperty("residue", residue.type().toString());
      identity.addProperty("residue_chance", residue.chance());
    });
    RegistryOps<JsonElement> ops =
        RegistryOps.create(JsonOps.INSTANCE, level.registryAccess());
    // Counts are set to one so that the signature stays the same as stack sizes shrink or grow.
    identity.add("first", encode(ops, first.copyWithCount(1)));
    identity.add("second", encode(ops, second.copyWithCount(1)));
    identity.add("enhancer", encode(ops, enhancer.copyWithCount(1)));
    identity.add("output", encode(ops, recipe.output()));
    try {
      // Yields 64 lowercase hex characters: the SHA-256 digest of the canonical JSON text encoded
      // in UTF-8.
      return HexFormat.of().formatHex(
          MessageDigest.getInstance("SHA-256")
              .digest(canonical(identity).toString().getBytes(StandardCharsets.UTF_8)));
    } catch (NoSuchAlgorithmException impossible) {
      throw new IllegalStateException("SHA-256 is unavailable", impossible);
    }
  }

  private static JsonElement encode(RegistryOps<JsonElement> ops, ItemStack stack) {
    // OPTIONAL_CODEC accepts empty stacks, so an empty second slot or enhancer still encodes;
    // getOrThrow throws if encoding fails.
    return ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack).getOrThrow();
  }

  // Sorts object keys recursively so the hashed JSON text is stable
  private static JsonElement canonical(JsonElement element) {
    if (element.isJsonObject()) {
      JsonObject object = new JsonObject();
      element.getAsJsonObject().entrySet().stream()
          .sorted(Map.Entry.comparingByKey())
          .forEach(entry -> object.add(entry.getKey(), canonical(entry.getValue())));
      return object;
    }
    if (element.isJsonArray()) {
      JsonArray array = new JsonArray();
      // Array element order is kept; only object keys are sorted.
      element.getAsJsonArray().forEach(value -> array.add(canonical(value)));
      return array;
    }
    return element;
  }

  private static ItemStack at(int slot, ItemStack first, ItemStack second) {
    return slot == 0 ? first : second;
  }

  long candidateScanCount() {
    return candidateScans;
  }

  /**
   * secondInputSlot is -1 for single-input recipes, and signature is the hex digest built by
   * signature().
   */
  public record Selection(
      ResourceLocation id,
      ForbiddenArcanusRecipeCatalog.ClibanoRecipeView view,
      int firstInputSlot,
      int secondInputSlot,
      int firstAmount,
      int secondAmount,
      String signature) {}
}
