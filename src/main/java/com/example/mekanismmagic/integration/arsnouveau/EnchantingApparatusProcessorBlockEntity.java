/*
 * Runs apparatus recipes from a nine-slot input window into one output slot, drawing on an int
 * Source buffer kept beside the energy store. Each server tick first pulls Source from
 * neighbouring tiles on every side, then runs the base machine tick. That tick asks findRecipe for
 * a match, checks hasRecipeResources and spends Source through consumeRecipeResources. The buffer
 * is synced to the screen, saved with the machine and clamped on load.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.blockentity.NativeMagicMachineBlockEntity;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The enchanting apparatus as a machine: the reagent and the pedestal items lie in a 3x3 window,
 * and the one apparatus recipe the window holds is made with energy and the recipe's Source. Source
 * comes from pipes and from the source tiles beside it, as into the imbuement factory.
 */
public final class EnchantingApparatusProcessorBlockEntity extends NativeMagicMachineBlockEntity implements MachineSourceBuffer {
    public static final int WINDOW = 9;
    private static final String SOURCE = "apparatus_processor_source";

    // Set while the super constructor runs (createMachineSlots), so no initializer.
    private List<IInventorySlot> window;
    /**
     * Source held for recipes, from 0 up to getMaxSource; transferSource fills it and
     * consumeRecipeResources spends it.
     */
    private int source;

    public EnchantingApparatusProcessorBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state);
    }

    @Override
    protected void createMachineSlots(InventorySlotHelper helper, IContentsListener listener) {
        window = new ArrayList<>();
        for (int index = 0; index < WINDOW; index++) {
            // A 3x3 grid with slots 18 px apart: index 4, the centre, sits at 44, 43.
            window.add(registerLogicalSlot(helper, index, InputInventorySlot.at(stack -> true, listener,
                    26 + 18 * (index % 3), 25 + 18 * (index / 3))));
        }
        // The first window slot also serves as the base machine's single input slot.
        inputSlot = window.getFirst();
        // Logical index 9 comes right after the nine window slots.
        outputSlot = registerLogicalSlot(helper, WINDOW, OutputInventorySlot.at(listener, 118, 43));
        setupNativeItemIO(window, List.of(outputSlot), List.of());
    }

    @Override
    protected boolean hasAnyRecipeInput() {
        // One non-empty window slot is enough here; whether the items form a recipe is left to
        // findRecipe.
        return window.stream().anyMatch(slot -> !slot.isEmpty());
    }

    @Override
    protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler workingSlots) {
        // The bridge gets the working slots with 0 and WINDOW, which cover the nine window slots.
        return ArsNouveauRecipeBridge.findApparatusRecipe(level, workingSlots, 0, WINDOW);
    }

    @Override
    protected boolean hasRecipeResources(MachineRecipeResult recipe) {
        // A recipe whose Source cost, read from its SOURCE_RESOURCE entry, is above the buffer
        // waits.
        return source >= recipe.resourceCost(ArsNouveauMachineConfig.SOURCE_RESOURCE);
    }

    @Override
    protected boolean consumeRecipeResources(MachineRecipeResult recipe) {
        // Always returns true; the cost is removed through MachineSourceBuffer's removeSource.
        removeSource(recipe.resourceCost(ArsNouveauMachineConfig.SOURCE_RESOURCE));
        return true;
    }

    @Override
    protected boolean onUpdateServer() {
        // Every side is treated as INPUT, so this machine only pulls Source and never pushes it.
        boolean moved = ImbuementFactoryBlockEntity.transferSource(level, worldPosition, this,
                side -> ImbuementFactoryBlockEntity.SourceMode.INPUT);
        // moved is computed first, so the transfer runs every tick whatever the base tick returns.
        return super.onUpdateServer() || moved;
    }

    @Override
    public List<IInventorySlot> mekanismMagicPatternInputs() {
        return List.copyOf(window);
    }

    @Override
    public boolean mekanismMagicSupportsPatternAutomation() {
        return true;
    }

    /** Only a pattern whose inputs the machine consumes exactly into its declared output. */
    @Override
    public Optional<List<ItemInputGroup>> mekanismMagicPlanExternalItemInputs(List<PatternStack> inputs, List<PatternStack> outputs) {
        // The base planner is used only when the pattern is an exact apparatus recipe; otherwise
        // no plan is offered.
        return ArsApparatusRecipeViews.matchesPattern(level, inputs, outputs)
                ? super.mekanismMagicPlanExternalItemInputs(inputs, outputs) : Optional.empty();
    }

    @Override
    public int getSource() {
        return source;
    }

    @Override
    public int getMaxSource() {
        // The buffer is sized as for a single imbuement lane.
        return ArsNouveauMachineConfig.imbuementSourceCapacity(1);
    }

    @Override
    public void setSourceAmount(int amount) {
        source = amount;
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        // The value received on the client is written straight into the field.
        container.track(SyncableInt.create(this::getSource, value -> source = value));
    }

    @Override
    protected void saveNativeMachineData(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveNativeMachineData(tag, provider);
        tag.putInt(SOURCE, source);
    }

    @Override
    protected void loadNativeMachineData(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadNativeMachineData(tag, provider);
        // Clamped into 0..capacity; a missing key reads as 0.
        source = Math.max(0, Math.min(getMaxSource(), tag.getInt(SOURCE)));
    }
}
