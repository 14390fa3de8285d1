/*
 * Turns an AE2 encoded processing pattern that carries one Nature's Altar context item into a
 * pattern AE2 can run without that item. tryDecode removes the context slot, requires exactly one
 * real input of amount one and one item output, checks them against the live Nature's Aura recipe,
 * and builds an AEProcessingPattern over a copy whose context slot is empty. Inputs, outputs and
 * tooltip come from that delegate. Before pushing, the recipe is checked again through a weakly
 * held level, the single input kind is gathered, and each pushed item is tagged with the context.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsTooltip;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.EncodedProcessingPattern;

import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Wraps a real AE2 processing pattern whose Nature's Altar context input has
 * been removed. Inputs, outputs and tooltip are delegated to AE2, while the
 * recipe, its output and the accepted input are checked against the current
 * Nature's Aura recipe before anything is pushed.
 */
public final class Ae2NatureAltarPattern implements IPatternDetails {
    /**
     * The original key, context slot included; getDefinition returns it and equals and hashCode
     * compare only it.
     */
    private final AEItemKey definition;
    /**
     * Built from the copy whose context slot is null, so AE2 never asks the network for the
     * context item.
     */
    private final AEProcessingPattern delegate;
    private final ResourceLocation recipeId;
    private final ItemStack context;
    /**
     * Recorded at decode time and compared with the recipe's output on every isCurrent call, so a
     * changed recipe output stops pushing.
     */
    private final GenericStack expectedOutput;
    /**
     * Held weakly so the pattern does not keep a level alive; once it is cleared,
     * supportsPushInputsToExternalInventory returns false and pushInputsToExternalInventory does
     * nothing.
     */
    private final WeakReference<Level> levelReference;

    private Ae2NatureAltarPattern(AEItemKey definition, AEProcessingPattern delegate, ResourceLocation recipeId,
            ItemStack context, GenericStack expectedOutput, Level level) {
        this.definition = definition;
        this.delegate = delegate;
        this.recipeId = recipeId;
        this.context = context;
        this.expectedOutput = expectedOutput;
        this.levelReference = new WeakReference<>(level);
    }

    /**
     * Returns null on every rejection. Example: sparse inputs [context x1, iron x1] become core
     * inputs [null, iron x1], with realInputs 1 and realInput iron x1.
     */
    public static Ae2NatureAltarPattern tryDecode(AEItemKey definition, Level level) {
        if (definition == null || level == null) return null;
        EncodedProcessingPattern encoded = definition.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) return null;

        ItemStack context = ItemStack.EMPTY;
        ResourceLocation recipeId = null;
        int realInputs = 0;
        GenericStack realInput = null;
        // Keeps the same slot positions as the encoded inputs, so the context slot becomes null
        // instead of shifting later inputs.
        List<GenericStack> coreInputs = new ArrayList<>(encoded.sparseInputs().size());
        for (GenericStack input : encoded.sparseInputs()) {
            ItemStack stack = itemStack(input);
            if (NatureAuraRecipeBridge.isPatternContext(stack)) {
                // A pattern with more than one context, or a context of any
                // amount other than one, is malformed.
                if (!context.isEmpty()
                        || input == null || input.amount() != 1) return null;
                context = stack.copyWithCount(1);
                recipeId = NatureAuraRecipeBridge.patternRecipe(context);
                // Null placeholder for the context slot.
                coreInputs.add(null);
                continue;
            }
            coreInputs.add(input);
            // Null or non-positive entries are still copied into coreInputs but do not count as
            // real inputs.
            if (input != null && input.amount() > 0) {
                realInputs++;
                realInput = input;
            }
        }
        // Iron x2 fails the amount check, and two different inputs give realInputs 2; both return
        // null.
        if (context.isEmpty() || recipeId == null || realInputs != 1
                || realInput == null || realInput.amount() != 1) return null;
        GenericStack output = singleOutput(encoded.sparseOutputs());
        // Decode-time check that also tests the input against the recipe, which the later
        // isCurrent does not.
        if (output == null || !matchesCurrentRecipe(level, recipeId, context, realInput, output)) return null;
        // Keep the original definition, but let AE2 work with a copy whose
        // context slot is empty.
        ItemStack coreDefinition = definition.toStack();
        coreDefinition.set(AEComponents.ENCODED_PROCESSING_PATTERN,
                new EncodedProcessingPattern(coreInputs, encoded.sparseOutputs()));
        AEItemKey coreKey = AEItemKey.of(coreDefinition);
        // A null key from the modified stack also rejects the pattern.
        if (coreKey == null) return null;
        // An IllegalArgumentException from the AEProcessingPattern constructor is caught and
        // turned into a null result.
        try {
            return new Ae2NatureAltarPattern(definition, new AEProcessingPattern(coreKey),
                    recipeId, context, output, level);
        } catch (IllegalArgumentException invalidPattern) {
            return null;
        }
    }

    /**
     * Cheap check for a Nature's Altar context item among the encoded inputs.
     * It does not validate the recipe.
     */
    public static boolean containsNatureAltarContext(AEItemKey definition) {
        // Unlike tryDecode, it ignores amounts, the number of contexts and the recipe; it only
        // looks for the context item type.
        if (definition == null) return false;
        EncodedProcessingPattern encoded = definition.get(AEComponents.ENCODED_PROCESSING_PATTERN);
        if (encoded == null) return false;
        for (GenericStack input : encoded.sparseInputs()) {
            if (input != null && input.what() instanceof AEItemKey item
                    && item.is(NaturesAuraRegistries.NATURE_ALTAR_CONTEXT_ITEM.get())) {
                return true;
            }
        }
        return false;
    }

    public ResourceLocation recipeId() {
        return recipeId;
    }

    /**
     * Each counter must hold exactly one positive item key that the current recipe accepts, and
     * every counter must hold the same key; amounts are summed. Example: two counters of iron x3
     * give iron x6. Any other case returns ItemStack.EMPTY.
     */
    public ItemStack collectInput(KeyCounter[] inputItems, Level level) {
        if (level == null || inputItems == null || inputItems.length == 0 || !isCurrent(level)) {
            return ItemStack.EMPTY;
        }
        AEItemKey selected = null;
        long amount = 0L;
        try {
            for (KeyCounter counter : inputItems) {
                if (counter == null || counter.size() != 1) return ItemStack.EMPTY;
                Iterator<Object2LongMap.Entry<AEKey>> iterator = counter.iterator();
                if (!iterator.hasNext()) return ItemStack.EMPTY;
                Object2LongMap.Entry<AEKey> entry = iterator.next();
                if (iterator.hasNext()
                        || !(entry.getKey() instanceof AEItemKey key)
                        || entry.getLongValue() <= 0 || !acceptsCurrentInput(level, key)) return ItemStack.EMPTY;
                if (selected != null && !selected.equals(key)) return ItemStack.EMPTY;
                selected = key;
                // addExact throws on long overflow, which the catch below turns into EMPTY; the
                // int check follows because ItemStack counts are ints.
                amount = Math.addExact(amount, entry.getLongValue());
                if (amount > Integer.MAX_VALUE) return ItemStack.EMPTY;
            }
        } catch (ArithmeticException overflow) {
            return ItemStack.EMPTY;
        }
        // The cast cannot truncate because the loop rejected totals above Integer.MAX_VALUE.
        return selected != null && amount > 0 ? selected.toStack((int) amount) : ItemStack.EMPTY;
    }

    /**
     * Looks the recipe up afresh on every call; a missing recipe counts as not accepted.
     */
    private boolean acceptsCurrentInput(Level level, AEItemKey input) {
        return NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId)
                .map(recipe -> recipe.input().test(input.toStack(1))).orElse(false);
    }

    /**
     * Requires the context to still match the recipe and the recipe's output item and count to
     * equal expectedOutput; the input is not rechecked here.
     */
    private boolean isCurrent(Level level) {
        return NatureAuraRecipeBridge.patternContextMatchesRecipe(level, context, recipeId)
                && NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId).map(recipe -> {
                    AEItemKey currentOutput = AEItemKey.of(recipe.output());
                    return currentOutput != null && currentOutput.equals(expectedOutput.what())
                            && recipe.output().getCount() == expectedOutput.amount();
                }).orElse(false);
    }

    private static boolean matchesCurrentRecipe(Level level, ResourceLocation recipeId, ItemStack context,
            GenericStack realInput, GenericStack expectedOutput) {
        // Both the input and the output must be item keys, and the context must still belong to
        // this recipe.
        if (!(realInput.what() instanceof AEItemKey inputKey)
                || !(expectedOutput.what() instanceof AEItemKey outputKey)
                || !NatureAuraRecipeBridge.patternContextMatchesRecipe(level, context, recipeId)) return false;
        return NatureAuraRecipeScanner.find(level.getRecipeManager(), recipeId).map(recipe -> {
            AEItemKey currentOutput = AEItemKey.of(recipe.output());
            return recipe.input().test(inputKey.toStack(1)) && currentOutput != null
                    && currentOutput.equals(outputKey)
                    && recipe.output().getCount() == expectedOutput.amount();
        }).orElse(false);
    }

    /**
     * Skips null and empty entries; a second output or a non-item output returns null, as does
     * having no output at all.
     */
    private static GenericStack singleOutput(List<GenericStack> outputs) {
        GenericStack found = null;
        for (GenericStack stack : outputs) {
            if (stack == null || stack.amount() <= 0) continue;
            // Only a single item output is accepted.
            if (found != null || !(stack.what() instanceof AEItemKey)) return null;
            found = stack;
        }
        return found;
    }

    private static ItemStack itemStack(GenericStack stack) {
        // Null, non-item and non-positive stacks all map to ItemStack.EMPTY.
        if (stack == null || !(stack.what() instanceof AEItemKey key) || stack.amount() <= 0) {
            return ItemStack.EMPTY;
        }
        // Clamps the long amount into int range before building the stack.
        return key.toStack((int) Math.min(Integer.MAX_VALUE, stack.amount()));
    }

    @Override
    public AEItemKey getDefinition() {
        return definition;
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
        Level level = levelReference.get();
        // Push is offered only while the level is alive and the recipe still matches the decoded
        // one.
        return level != null && isCurrent(level) && delegate.supportsPushInputsToExternalInventory();
    }

    @Override
    public void pushInputsToExternalInventory(KeyCounter[] inputHolder, PatternInputSink inputSink) {
        Level level = levelReference.get();
        // collectInput serves only as a check here; its returned stack is discarded.
        if (level == null || !isCurrent(level) || collectInput(inputHolder, level).isEmpty()) return;
        // The delegate calls back once for each key it would push. Keys that are not item keys, or
        // that the current recipe rejects, are never passed to inputSink.
        delegate.pushInputsToExternalInventory(inputHolder, (key, amount) -> {
            if (key instanceof AEItemKey item && acceptsCurrentInput(level, item)) {
                // Push the input tagged with this pattern's context.
                ItemStack stack = NatureAuraRecipeBridge.markPatternInput(item.toStack(1), context);
                AEItemKey markedInput = AEItemKey.of(stack);
                // If the marked stack gives no key, nothing is pushed for that entry.
                if (markedInput != null) inputSink.pushInput(markedInput, amount);
            }
        });
    }

    @Override
    public PatternDetailsTooltip getTooltip(Level level, TooltipFlag flag) {
        PatternDetailsTooltip tooltip = delegate.getTooltip(level, flag);
        // Adds the context item's name to the delegate's tooltip as an extra property.
        tooltip.addProperty(Component.translatable("ae2.mekanism_magic.virtual_catalyst"),
                context.getHoverName());
        return tooltip;
    }

    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal only when their original definitions are equal, whatever their
        // delegate or level.
        return other instanceof Ae2NatureAltarPattern pattern && definition.equals(pattern.definition);
    }

    @Override
    public int hashCode() {
        return definition.hashCode();
    }
}
