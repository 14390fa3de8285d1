/*
 * Carries an altar factory's state across a Mekanism upgrade: the base machine data plus the aura
 * snapshot, catalysts, preferred recipe, and the per-lane locks, signatures, context counts and
 * required ticks. The constructor copies each array and each catalyst stack, so later changes to
 * the caller's arrays do not reach it. Array and catalyst getters also return copies. Null inputs
 * become empty collections, EMPTY stacks or empty signatures. The per-lane getters treat an
 * out-of-range lane as unlocked with no context.
 */
package com.example.mekanismmagic.integration.naturesaura;

import com.example.mekanismmagic.blockentity.NativeMachineUpgradeData;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import mekanism.api.energy.IEnergyContainer;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.slot.EnergyInventorySlot;
import mekanism.common.tile.component.ITileComponent;
import mekanism.common.tile.interfaces.IRedstoneControl;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Mekanism upgrade data extended with the altar factory's aura, catalyst and
 * recipe lock state.
 */
public final class NatureAltarFactoryUpgradeData extends NativeMachineUpgradeData {

    private final NatureAuraStorageComponent.Snapshot auraSnapshot;
    private final List<ItemStack> catalysts;
    private final ResourceLocation preferredRecipe;
    private final ResourceLocation[] lockedRecipes;
    private final String[] lockedRecipeSignatures;
    private final int[] contextRemaining;
    private final int[] requiredTicks;

    public NatureAltarFactoryUpgradeData(
            HolderLookup.Provider registries,
            boolean redstone,
            IRedstoneControl.RedstoneControl controlType,
            IEnergyContainer energyContainer,
            int[] progress,
            EnergyInventorySlot energySlot,
            List<IInventorySlot> inputSlots,
            List<IInventorySlot> outputSlots,
            boolean sorting,
            List<ITileComponent> components,
            NatureAuraStorageComponent.Snapshot auraSnapshot,
            List<ItemStack> catalysts,
            ResourceLocation preferredRecipe,
            ResourceLocation[] lockedRecipes,
            String[] lockedRecipeSignatures,
            int[] contextRemaining,
            int[] requiredTicks
    ) {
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
                components
        );
        // Unlike the other extra fields, a null snapshot throws instead of being replaced with a
        // default.
        this.auraSnapshot = Objects.requireNonNull(auraSnapshot, "auraSnapshot");
        // Each stack is copied and null entries become EMPTY; toList gives an unmodifiable list.
        this.catalysts = catalysts == null
                ? List.of()
                : catalysts.stream()
                .map(stack -> stack == null ? ItemStack.EMPTY : stack.copy())
                .toList();
        this.preferredRecipe = preferredRecipe;
        this.lockedRecipes = lockedRecipes == null ? new ResourceLocation[0] : Arrays.copyOf(lockedRecipes, lockedRecipes.length);
        this.lockedRecipeSignatures = lockedRecipeSignatures == null
                ? new String[0]
                : Arrays.copyOf(lockedRecipeSignatures, lockedRecipeSignatures.length);
        // Null signatures become empty strings, so readers can compare them without null checks.
        for (int index = 0; index < this.lockedRecipeSignatures.length; index++) {
            if (this.lockedRecipeSignatures[index] == null) {
                this.lockedRecipeSignatures[index] = "";
            }
        }
        this.contextRemaining = contextRemaining == null ? new int[0] : Arrays.copyOf(contextRemaining, contextRemaining.length);
        // Negative context counts are clamped to zero when stored.
        for (int index = 0; index < this.contextRemaining.length; index++) {
            this.contextRemaining[index] = Math.max(0, this.contextRemaining[index]);
        }
        // requiredTicks is stored as given and is clamped only in the single-lane getter.
        this.requiredTicks = requiredTicks == null ? new int[0] : Arrays.copyOf(requiredTicks, requiredTicks.length);
    }

    public NatureAuraStorageComponent.Snapshot auraSnapshot() {
        return auraSnapshot;
    }

    /**
     * Returns the same snapshot as auraSnapshot.
     */
    public NatureAuraStorageComponent.Snapshot aura() {
        return auraSnapshot;
    }

    /**
     * Returns the first catalyst, or EMPTY when there is none.
     */
    public ItemStack catalyst() {
        return catalyst(0);
    }

    public ItemStack catalyst(int index) {
        // An out-of-range index gives EMPTY. The result is a copy, so a caller cannot change the
        // stored stack.
        return index >= 0 && index < catalysts.size() ? catalysts.get(index).copy() : ItemStack.EMPTY;
    }

    public List<ItemStack> catalysts() {
        return catalysts.stream().map(ItemStack::copy).toList();
    }

    public @Nullable ResourceLocation preferredRecipe() {
        return preferredRecipe;
    }

    public @Nullable ResourceLocation lockedRecipe(int process) {
        // An out-of-range lane gives null, the same answer as an unlocked lane.
        return process >= 0 && process < lockedRecipes.length ? lockedRecipes[process] : null;
    }

    public ResourceLocation[] lockedRecipes() {
        return Arrays.copyOf(lockedRecipes, lockedRecipes.length);
    }

    public String lockedRecipeSignature(int process) {
        // An out-of-range lane gives the empty string.
        return process >= 0 && process < lockedRecipeSignatures.length && lockedRecipeSignatures[process] != null
                ? lockedRecipeSignatures[process] : "";
    }

    public String[] lockedRecipeSignatures() {
        return Arrays.copyOf(lockedRecipeSignatures, lockedRecipeSignatures.length);
    }

    public int contextRemaining(int process) {
        // An out-of-range lane gives 0.
        return process >= 0 && process < contextRemaining.length ? Math.max(0, contextRemaining[process]) : 0;
    }

    public int[] contextRemaining() {
        return Arrays.copyOf(contextRemaining, contextRemaining.length);
    }

    public int requiredTicks(int process) {
        // Never returns less than 1: a stored 0 and an out-of-range lane both give 1. The array
        // getter below returns the raw values, so a 0 stays 0 there.
        return process >= 0 && process < requiredTicks.length ? Math.max(1, requiredTicks[process]) : 1;
    }

    public int[] requiredTicks() {
        return Arrays.copyOf(requiredTicks, requiredTicks.length);
    }
}
