/*
 * Offers mod block entities to AE2 as pattern-driven crafting machines, on each side that exposes
 * at least one of their pattern input slots. pushPattern requires each input to be a single item
 * stack whose amount exactly matches a pattern choice. It then replays the pattern's push into a
 * map of item batches, checks that the totals agree, and hands the inputs and expected outputs to
 * ExternalItemPatternRouter. Nature altar patterns go straight to the altar host instead.
 * Identifier imbuement patterns also need a catalyst identifier selected after the push, and the
 * input slots are rolled back if that selection fails. Any runtime exception during a push counts
 * as a refusal.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.AECapabilities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.implementations.blockentities.ICraftingMachine;
import appeng.api.implementations.blockentities.PatternContainerGroup;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.api.IMekanismMagicAutomation.PatternStack;
import com.example.mekanismmagic.integration.arsnouveau.CatalystIdentifierSelectionHost;
import com.example.mekanismmagic.integration.common.recipe.ExternalItemPatternRouter;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarAutomationHost;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * Endpoint AE2 che inoltra i pattern a item verso le macchine automatizzabili della mod.
 *
 * <p>Vengono accettati solo input e output a item con quantita' esatte; ogni altro
 * pattern viene rifiutato.
 */
public final class Ae2ExternalPatternMachine implements ICraftingMachine {

    private final TileEntityMekanism tile;
    private final IMekanismMagicAutomation host;
    /**
     * The side this instance was created for. Pushes arriving on any other side are refused.
     */
    private final Direction face;

    private Ae2ExternalPatternMachine(TileEntityMekanism tile, IMekanismMagicAutomation host,
            Direction face) {
        this.tile = tile;
        this.host = host;
        this.face = face;
    }

    /**
     * Considers only block entity types in the mekanism_magic namespace. The typed helper binds
     * the generic type for each registration.
     */
    static void registerCapabilities(RegisterCapabilitiesEvent event) {
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            if (!BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).getNamespace()
                    .equals("mekanism_magic")) {
                continue;
            }
            registerType(event, type);
        }
    }

    private static <T extends BlockEntity> void registerType(RegisterCapabilitiesEvent event,
            BlockEntityType<T> type) {
        // Returns null, so AE sees no machine, in any of these cases: a null side; a tile that is
        // not both a Mekanism tile and an automation host; a host with no pattern inputs; or a
        // side whose slots include none of those inputs.
        event.registerBlockEntity(AECapabilities.CRAFTING_MACHINE, type, (be, side) -> {
            if (side == null || !(be instanceof TileEntityMekanism tile)
                    || !(be instanceof IMekanismMagicAutomation host)
                    || host.mekanismMagicPatternInputs().isEmpty()) {
                return null;
            }
            List<IInventorySlot> slots = tile.getInventorySlots(side);
            return host.mekanismMagicPatternInputs().stream().anyMatch(slots::contains)
                    ? new Ae2ExternalPatternMachine(tile, host, side)
                    : null;
        });
    }

    @Override public PatternContainerGroup getCraftingMachineInfo() {
        // Shows the block's own item and name in AE's provider view. Falls back to nothing() when
        // no AE key can be built from that item.
        ItemStack stack = new ItemStack(tile.getBlockState().getBlock().asItem());
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? PatternContainerGroup.nothing()
                : new PatternContainerGroup(key, stack.getHoverName(), List.of());
    }

    /**
     * Always reports readiness. All real checks happen in pushPattern, which refuses a push by
     * returning false.
     */
    @Override public boolean acceptsPlans() {
        return true;
    }

    @Override public boolean pushPattern(IPatternDetails pattern, KeyCounter[] inputHolder, Direction face) {
        // Refuses mismatched faces, removed tiles, client-side levels and incomplete arguments
        // before doing any work.
        if (face != this.face || tile.isRemoved() || tile.getLevel() == null
                || tile.getLevel().isClientSide() || pattern == null
                || pattern.getDefinition() == null || inputHolder == null) return false;
        try {
            // Works on a validated copy, so inputHolder stays intact for the expected total
            // computed below.
            KeyCounter[] inputs = validateAndCopy(pattern, inputHolder);
            if (inputs == null || !pattern.supportsPushInputsToExternalInventory()) return false;
            List<IInventorySlot> slots = tile.getInventorySlots(face);
            if (slots.isEmpty()) return false;
            List<PatternStack> outputs = outputs(pattern);
            if (outputs.isEmpty()) return false;
            CatalystIdentifierSelectionHost identifierHost = null;
            String identifierRecipe = null;
            if (pattern instanceof Ae2IdentifierImbuementPattern identifier
                    && identifier.requiresCatalystIdentifier()) {
                if (!(tile instanceof CatalystIdentifierSelectionHost selection)) return false;
                // The identifier is resolved and checked up front, so a pattern that could not be
                // finished is refused before any item moves. The actual selection happens only
                // after a successful push.
                identifierRecipe = selection.catalystIdentifierIdForRecipe(identifier.recipeId());
                if (identifierRecipe.isEmpty()
                        || !selection.canSelectCatalystIdentifierId(identifierRecipe)) return false;
                identifierHost = selection;
            }
            if (pattern instanceof Ae2NatureAltarPattern altar
                    && tile instanceof NatureAltarAutomationHost altarHost) {
                // The altar needs every pattern input slot exposed on this face.
                if (!slots.containsAll(host.mekanismMagicPatternInputs())) return false;
                // The altar path skips the router. The inputs are combined into one stack, and the
                // altar host decides whether to accept it.
                ItemStack stack = altar.collectInput(inputs, tile.getLevel());
                return !stack.isEmpty() && altarHost.acceptNatureAltarPattern(altar.recipeId(), stack);
            }
            // Raccoglie i lotti di item che il pattern invierebbe, senza trasferire nulla.
            Map<AEItemKey, Long> dispatched = new LinkedHashMap<>();
            pattern.pushInputsToExternalInventory(inputs, (key, amount) -> {
                // A non-item or out-of-range batch throws, and the outer catch turns that into a
                // refusal. merge with addExact likewise throws on overflow.
                if (!(key instanceof AEItemKey item) || amount <= 0
                        || amount > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException(
                            "External provider accepts item batches only");
                }
                dispatched.merge(item, amount, Math::addExact);
            });
            long expected = amount(inputHolder);
            long actual = dispatched.values().stream().reduce(0L, Math::addExact);
            // The replayed batches must add up to exactly what AE supplied. For example, 4 iron
            // and 2 gold in the holder require batches totalling 6.
            if (expected <= 0L || actual != expected) return false;
            List<PatternStack> realInputs = dispatched.entrySet().stream()
                    .map(entry -> new PatternStack(entry.getKey().toStack(1), entry.getValue()))
                    .toList();
            // Snapshot of the pattern input slots, restored if the catalyst identifier
            // can't be selected after the push.
            Map<mekanism.api.inventory.IInventorySlot, ItemStack> identifierBefore = new IdentityHashMap<>();
            // The snapshot is filled only for identifier patterns; otherwise the map stays empty
            // and restoring it does nothing. It is keyed by slot identity and holds copies, so
            // later changes to the slots leave it unchanged.
            if (identifierHost != null) {
                host.mekanismMagicPatternInputs()
                        .forEach(slot -> identifierBefore.put(slot, slot.getStack().copy()));
            }
            if (ExternalItemPatternRouter.push(host, slots, realInputs, outputs)) {
                try {
                    if (identifierHost == null) return true;
                    if (identifierHost.selectCatalystIdentifierId(identifierRecipe)) return true;
                    // Selection failed after items were placed, so the input slots get their
                    // snapshots back before the push is refused.
                    identifierBefore.forEach(mekanism.api.inventory.IInventorySlot::setStack);
                    return false;
                } catch (RuntimeException | Error error) {
                    identifierBefore.forEach(mekanism.api.inventory.IInventorySlot::setStack);
                    throw error;
                }
            }
            return false;
        } catch (RuntimeException ignored) {
            // Pattern non validi o non supportati vengono rifiutati.
            return false;
        }
    }

    /**
     * Returns null unless every input position meets all of these: it holds exactly one item key;
     * its amount is between 1 and Integer.MAX_VALUE; the template accepts it; and the amount
     * equals some choice's amount times the multiplier. For example, a choice of 2 with multiplier
     * 3 needs exactly 6. An overflow in multiplyExact throws and is caught in pushPattern.
     */
    private KeyCounter[] validateAndCopy(IPatternDetails pattern, KeyCounter[] supplied) {
        IPatternDetails.IInput[] template = pattern.getInputs();
        if (template == null || template.length == 0 || template.length != supplied.length) return null;
        KeyCounter[] owned = new KeyCounter[supplied.length];
        for (int i = 0; i < supplied.length; i++) {
            KeyCounter set = supplied[i];
            if (set == null || set.size() != 1 || template[i] == null) return null;
            var entry = set.iterator().next();
            if (!(entry.getKey() instanceof AEItemKey item) || entry.getLongValue() <= 0
                    || entry.getLongValue() > Integer.MAX_VALUE
                    || !template[i].isValid(item, tile.getLevel())) return null;
            boolean matchesExactSlot = false;
            for (GenericStack choice : template[i].getPossibleInputs()) {
                if (choice != null && item.equals(choice.what()) && choice.amount() > 0
                        && Math.multiplyExact(choice.amount(), template[i].getMultiplier())
                        == entry.getLongValue()) {
                    matchesExactSlot = true;
                    break;
                }
            }
            if (!matchesExactSlot) return null;
            owned[i] = new KeyCounter();
            owned[i].addAll(set);
        }
        return owned;
    }

    /**
     * Null outputs are skipped, but a single non-item or out-of-range output empties the whole
     * list, which makes pushPattern refuse the pattern. The result is an unmodifiable copy.
     */
    private static List<PatternStack> outputs(IPatternDetails pattern) {
        List<PatternStack> result = new ArrayList<>();
        for (GenericStack output : pattern.getOutputs()) {
            if (output == null) continue;
            if (!(output.what() instanceof AEItemKey item) || output.amount() <= 0
                    || output.amount() > Integer.MAX_VALUE) return List.of();
            result.add(new PatternStack(item.toStack(1), output.amount()));
        }
        return List.copyOf(result);
    }

    private static long amount(KeyCounter[] inputs) {
        long result = 0L;
        // Totals every entry across all input sets. addExact throws on overflow, which pushPattern
        // reports as a refusal.
        for (KeyCounter set : inputs) for (var entry : set) {
            result = Math.addExact(result, entry.getLongValue());
        }
        return result;
    }
}
