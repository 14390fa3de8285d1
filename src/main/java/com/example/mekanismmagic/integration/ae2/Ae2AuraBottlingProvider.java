/*
 * Offers AE2 crafting patterns that turn one empty bottle plus 20_000 of an aura type into a
 * filled aura bottle, one pattern per registered aura type, on each Nature's Aura generator
 * attached to a grid. register hooks into Ae2MachineResourceProvider's optional services: attach
 * adds this provider to the generator's node, and tick asks Ae2AuraBottlingService to flush
 * pending work for the generator's position. pushPattern hands the supplied inputs to
 * Ae2AuraBottlingService.acceptCraftingInputs, keyed by level and block position. Pattern
 * definitions are filled-bottle item keys carrying a custom-data marker, which tryDecode uses to
 * rebuild patterns from stored keys.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraGeneratorBlockEntity;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;
import de.ellpeck.naturesaura.items.ItemAuraBottle;
import de.ellpeck.naturesaura.items.ModItems;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.List;

import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/** AE2 crafting provider offering virtual aura-bottling patterns for a Nature's Aura generator. */
public final class Ae2AuraBottlingProvider implements ICraftingProvider {
    /**
     * Held weakly so the provider does not keep the generator alive. Once the reference is
     * cleared, the provider lists no patterns, rejects pushes and reports busy.
     */
    private final WeakReference<NatureAuraGeneratorBlockEntity> tileReference;
    /**
     * Supplies the actionable grid node and the machine action source used when pushing a pattern.
     */
    private final Ae2MachineResourceProvider host;

    private Ae2AuraBottlingProvider(NatureAuraGeneratorBlockEntity tile, Ae2MachineResourceProvider host) {
        this.tileReference = new WeakReference<>(tile);
        this.host = host;
    }

    public static void register() {
        Ae2MachineResourceProvider.registerOptionalCraftingService(new Ae2MachineResourceProvider.OptionalCraftingService() {
            @Override
            public void attach(IManagedGridNode node, TileEntityMekanism tile, Ae2MachineResourceProvider host) {
                // Other machines get no crafting service from this hook.
                if (tile instanceof NatureAuraGeneratorBlockEntity generator) {
                    node.addService(ICraftingProvider.class, new Ae2AuraBottlingProvider(generator, host));
                }
            }

            @Override
            public void tick(BlockEntity tile, IGrid grid, IActionSource actor) {
                // Flushing only happens on a server level; client-side ticks do nothing.
                if (tile instanceof NatureAuraGeneratorBlockEntity generator
                        && generator.getLevel() instanceof ServerLevel level) {
                    Ae2AuraBottlingService.flushPending(level, generator.getBlockPos(), grid, actor);
                }
            }
        });
    }

    private NatureAuraGeneratorBlockEntity tile() {
        return tileReference.get();
    }

    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        NatureAuraGeneratorBlockEntity tile = tile();
        if (tile == null || tile.isRemoved() || tile.getLevel() == null) {
            return List.of();
        }

        // Sorting by name gives the same pattern order on every call. A new list is built each
        // time, and patterns that fail valid() are dropped.
        return NaturesAuraAPI.AURA_TYPES.values().stream()
                .sorted(Comparator.comparing(type -> type.getName().toString()))
                .map(type -> new BottlePattern(this, type))
                .filter(BottlePattern::valid)
                .map(pattern -> (IPatternDetails) pattern)
                .toList();
    }

    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        NatureAuraGeneratorBlockEntity tile = tile();
        // Rejects patterns owned by another provider. Decoded patterns have a null owner, so any
        // generator accepts them.
        if (tile == null || tile.isRemoved() || !(tile.getLevel() instanceof ServerLevel level)
                || !(patternDetails instanceof BottlePattern pattern)
                || (pattern.owner != null && pattern.owner != this)) {
            return false;
        }

        // Without an active node on a grid, the push is reported as not accepted.
        IGridNode node = host.getActionableNode();
        if (node == null || !node.isActive() || node.getGrid() == null) {
            return false;
        }

        return Ae2AuraBottlingService.acceptCraftingInputs(
                level,
                tile.getBlockPos(),
                node.getGrid(),
                IActionSource.ofMachine(host),
                pattern.auraKey,
                inputHolder);
    }

    @Override
    public boolean isBusy() {
        NatureAuraGeneratorBlockEntity tile = tile();
        // Busy only when the generator is gone, removed or not on a server level; otherwise this
        // always returns false.
        return tile == null || tile.isRemoved() || !(tile.getLevel() instanceof ServerLevel);
    }

    /**
     * Rebuilds a pattern from a stored definition. The key must carry the marker, be an aura
     * bottle with a readable type, and equal the definition a fresh pattern of that type would
     * produce. A key with any extra or different data therefore yields null.
     */
    public static IPatternDetails tryDecode(AEItemKey definition) {
        if (!containsPatternMarker(definition)) {
            return null;
        }

        ItemStack stack = definition.toStack();
        if (!stack.is(ModItems.AURA_BOTTLE)) {
            return null;
        }

        IAuraType type = ItemAuraBottle.getType(stack);
        if (type == null) {
            return null;
        }

        BottlePattern pattern = new BottlePattern(null, type);
        return pattern.valid() && definition.equals(pattern.definition) ? pattern : null;
    }

    public static boolean containsPatternMarker(AEItemKey definition) {
        if (definition == null) {
            return false;
        }
        // A stack without custom data falls back to the empty default, so the marker reads as
        // false.
        return definition.toStack()
                .getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getBoolean("mekanism_magic_virtual_aura_bottling");
    }

    private static final class BottlePattern implements IPatternDetails {
        private final Ae2AuraBottlingProvider owner;
        private final AEKey auraKey;
        private final AEItemKey definition;
        private final GenericStack output;
        private final IPatternDetails.IInput[] inputs;

        private BottlePattern(Ae2AuraBottlingProvider owner, IAuraType type) {
            this.owner = owner;
            this.auraKey = MagicResourceKeys.key(type.getName());

            ItemStack filled = ItemAuraBottle.setType(new ItemStack(ModItems.AURA_BOTTLE), type);
            // output is built from filled before the marker is written, and definition after it.
            this.output = GenericStack.fromItemStack(filled);
            // The pattern definition carries a marker tag so it can be recognised when decoded
            CustomData.update(DataComponents.CUSTOM_DATA, filled,
                    nbt -> nbt.putBoolean("mekanism_magic_virtual_aura_bottling", true));
            this.definition = AEItemKey.of(filled);

            AEItemKey empty = AEItemKey.of(new ItemStack(ModItems.BOTTLE_TWO_THE_REBOTTLING));
            // Inputs are one empty bottle, then 20_000 of aura. valid() reads inputs[0], so the
            // bottle must stay first.
            this.inputs = new IPatternDetails.IInput[]{
                    new ExactInput(empty, 1L),
                    new ExactInput(auraKey, Ae2AuraBottleContainerStrategy.AURA_PER_BOTTLE)
            };
        }

        private boolean valid() {
            return this.auraKey != null
                    && this.definition != null
                    && this.output != null
                    && this.inputs[0].getPossibleInputs()[0].what() != null;
        }

        @Override
        public AEItemKey getDefinition() {
            return this.definition;
        }

        @Override
        public IPatternDetails.IInput[] getInputs() {
            // A fresh array is returned each call, so callers cannot reorder this pattern's own
            // array.
            return this.inputs.clone();
        }

        @Override
        public List<GenericStack> getOutputs() {
            return List.of(this.output);
        }

        @Override
        public boolean equals(Object other) {
            // Equality uses only the definition, so patterns of the same aura type from different
            // providers are equal and share a hash. pushPattern still checks the owner separately.
            return other instanceof BottlePattern pattern
                    && this.definition != null && this.definition.equals(pattern.definition);
        }

        @Override
        public int hashCode() {
            return this.definition == null ? 0 : this.definition.hashCode();
        }
    }

    private record ExactInput(AEKey key, long multiplier) implements IPatternDetails.IInput {
        @Override
        public GenericStack[] getPossibleInputs() {
            // Each possible input is one unit that AE2 scales by getMultiplier; for example, aura
            // is 1 × 20_000.
            return new GenericStack[]{new GenericStack(this.key, 1L)};
        }

        @Override
        public long getMultiplier() {
            return this.multiplier;
        }

        @Override
        public boolean isValid(AEKey input, Level level) {
            // Only the exact key matches; no substitute inputs are accepted.
            return this.key != null && this.key.equals(input);
        }

        @Override
        public AEKey getRemainingKey(AEKey template) {
            // Null means consuming an input leaves nothing behind to return.
            return null;
        }
    }
}
