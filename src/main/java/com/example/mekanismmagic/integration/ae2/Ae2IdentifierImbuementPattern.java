/*
 * Wraps an AE2 pattern to carry two extra facts for the machine that receives it: the imbuement
 * recipe id, and whether a catalyst identifier must be selected first. Every crafting call,
 * including pushing inputs, is passed straight to the wrapped pattern, so the wrapper changes no
 * inputs, outputs or tooltip.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsTooltip;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An Ars imbuement processing pattern. When it requires a catalyst identifier, the machine it is
 * pushed into must first select the identifier of its imbuement recipe (Ae2ExternalPatternMachine).
 * Inputs, outputs and tooltip are those of the wrapped AE2 pattern.
 */
public final class Ae2IdentifierImbuementPattern implements IPatternDetails {
    private final IPatternDetails delegate;
    /**
     * Id of the imbuement recipe whose identifier the receiving machine selects when
     * requiresCatalystIdentifier is true.
     */
    private final ResourceLocation recipeId;
    private final boolean requiresCatalystIdentifier;

    public Ae2IdentifierImbuementPattern(IPatternDetails delegate, ResourceLocation recipeId,
            boolean requiresCatalystIdentifier) {
        this.delegate = delegate;
        this.recipeId = recipeId;
        this.requiresCatalystIdentifier = requiresCatalystIdentifier;
    }

    public boolean requiresCatalystIdentifier() {
        return requiresCatalystIdentifier;
    }

    public ResourceLocation recipeId() {
        return recipeId;
    }

    @Override
    public AEItemKey getDefinition() {
        return delegate.getDefinition();
    }

    @Override
    public IInput[] getInputs() {
        return delegate.getInputs();
    }

    @Override
    public List<GenericStack> getOutputs() {
        return delegate.getOutputs();
    }

    @Override
    public boolean supportsPushInputsToExternalInventory() {
        return delegate.supportsPushInputsToExternalInventory();
    }

    @Override
    public void pushInputsToExternalInventory(KeyCounter[] inputHolder, PatternInputSink inputSink) {
        // Inputs are pushed exactly as the wrapped pattern pushes them; nothing is added here for
        // the identifier.
        delegate.pushInputsToExternalInventory(inputHolder, inputSink);
    }

    @Override
    public PatternDetailsTooltip getTooltip(Level level, TooltipFlag flag) {
        return delegate.getTooltip(level, flag);
    }

    @Override
    public boolean equals(Object other) {
        // Equality uses only the pattern definition. Two wrappers of the same definition are
        // therefore equal even when their recipe ids or flags differ, and a wrapper is never equal
        // to a pattern of another class.
        return other instanceof Ae2IdentifierImbuementPattern pattern
                && getDefinition().equals(pattern.getDefinition());
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal wrappers share a definition and so share a hash.
        return getDefinition().hashCode();
    }
}
