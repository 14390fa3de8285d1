/*
 * An item-to-item factory whose lanes each turn an input into an imbuement's result. Each
 * operation pays energy per tick and the imbuement's Source once, from one shared buffer. A recipe
 * is chosen and kept only while the catalyst library holds its catalysts and, if an identifier is
 * pinned, only while it is the pinned imbuement. Each tick moves Source across the six sides
 * according to their modes before the base factory tick. The library, page, modes, buffer and pin
 * are saved through saveUpgradeState, which also carries them into an upgraded tier, and the
 * screen's state is synced as ints.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import com.example.mekanismmagic.blockentity.NativeItemToItemFactoryBlockEntity;
import com.hollingsworth.arsnouveau.api.source.ISourceTile;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import mekanism.api.IContentsListener;
import mekanism.api.inventory.IInventorySlot;
import mekanism.api.recipes.cache.CachedRecipe;
import mekanism.api.recipes.cache.CachedRecipe.OperationTracker.RecipeError;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.util.MekanismUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Ars imbuement factory: every process imbues its input with Source and energy into the
 * imbuement's output, while the catalyst library holds the pedestal items the imbuement needs. Six
 * source modes, one per side, say where Source is pulled from and pushed to; a catalyst identifier
 * pins the factory to one imbuement. The Mekanism Extras tiers extend it with their own lane count
 * and panel width.
 */
public class ImbuementFactoryBlockEntity extends NativeItemToItemFactoryBlockEntity<ImbuementFactoryRecipe>
        implements MachineSourceBuffer, CatalystIdentifierSelectionHost {
    /**
     * Reported when a lane has a recipe but the buffer cannot pay its Source; it is one of the
     * errors passed to the constructor.
     */
    public static final RecipeError NOT_ENOUGH_SOURCE = RecipeError.create();
    private static final String SOURCE = "imbuement_factory_source";
    private static final String MODES = "imbuement_factory_source_modes";
    private static final String LIBRARY = "imbuement_catalyst_library";
    private static final String PAGE = "imbuement_catalyst_page";
    private static final String IDENTIFIER = "imbuement_catalyst_identifier";

    /** Where a side moves Source: in from a neighbouring source tile, out into it, or both. */
    public enum SourceMode {
        NONE(false, false),
        INPUT(true, false),
        OUTPUT(false, true),
        INPUT_OUTPUT(true, true);

        private final boolean input;
        private final boolean output;

        SourceMode(boolean input, boolean output) {
            this.input = input;
            this.output = output;
        }

        /**
         * Steps through the four modes in order and wraps: OUTPUT shifted by 2 gives NONE, and
         * INPUT shifted by -1 gives NONE.
         */
        SourceMode shift(int direction) {
            return values()[Math.floorMod(ordinal() + direction, values().length)];
        }
    }

    // Set while the super constructor runs (addSlots), so no initializers.
    private CatalystLibraryStorage library;
    private List<CatalystLibraryWindowSlot> librarySlots;
    private IContentsListener catalystListener;
    /**
     * The library page the window slots show; the change callback, cycleCatalystPage and load all
     * keep it below pageCount.
     */
    private int page;
    /**
     * Shared by all lanes; each operation pays its whole cost at once through commitSource.
     */
    private int source;
    // Set in the constructor: the lane count is known once the super constructor has run.
    private final SourceMode[] sourceModes;
    /**
     * One flag per lane, set by that lane's source check and read by the warning check.
     */
    private final boolean[] sourceShortage;
    /**
     * Absolute library slot whose catalyst lists the selectable imbuements; -1 when none is
     * picked.
     */
    private int selectedCatalystSlot;
    /**
     * Id of the pinned imbuement as a string; when it is empty, every held imbuement is allowed.
     */
    private String selectedIdentifier;

    public ImbuementFactoryBlockEntity(Holder<Block> block, BlockPos pos, BlockState state) {
        super(block, pos, state, List.of(RecipeError.NOT_ENOUGH_ENERGY, RecipeError.NOT_ENOUGH_INPUT,
                        RecipeError.NOT_ENOUGH_OUTPUT_SPACE, RecipeError.INPUT_DOESNT_PRODUCE_OUTPUT, NOT_ENOUGH_SOURCE),
                Set.of(RecipeError.NOT_ENOUGH_ENERGY, NOT_ENOUGH_SOURCE));
        sourceModes = new SourceMode[Direction.values().length];
        // Every side starts as INPUT, so a new factory pulls Source from all its neighbours.
        Arrays.fill(sourceModes, SourceMode.INPUT);
        sourceShortage = new boolean[processCount()];
        selectedIdentifier = "";
        selectedCatalystSlot = -1;
    }

    @Override
    protected void addSlots(InventorySlotHelper builder, IContentsListener listener, IContentsListener updateSortingListener) {
        super.addSlots(builder, listener, updateSortingListener);
        // Changes to the catalysts and to the selection are reported through this listener, which
        // markAllMonitorsChanged wraps around the normal one.
        catalystListener = markAllMonitorsChanged(listener);
        library = new CatalystLibraryStorage(() -> {
            // Keeps the page in range when the library shrinks: on page 2, if the count drops to 2
            // pages, page becomes 1. The lambda reads library only when it runs, after the
            // assignment.
            page = Math.min(page, library.pageCount(libraryCapacity()) - 1);
            catalystListener.onContentsChanged();
        });
        // The window reads page and capacity live, so paging or a change in the recipe set moves
        // all sixteen slots at once; only items some imbuement uses as a catalyst are valid.
        librarySlots = CatalystLibraryWindowSlot.createManualWindow(library.pageWindow(() -> page, this::libraryCapacity),
                this::isRemote, () -> true, this::isCatalyst,
                index -> CatalystLibraryLayout.slotX(imageWidth(), index),
                CatalystLibraryLayout::slotY);
        librarySlots.forEach(builder::addSlot);
    }

    /** The width of the factory's screen; the catalyst library's slots sit at its right edge. */
    public int imageWidth() {
        return ImbuementFactoryLayout.imageWidth(tier);
    }

    private List<ImbuementFactoryRecipe> recipes() {
        return ArsNouveauRecipeBridge.imbuementRecipes(level);
    }

    private boolean isCatalyst(ItemStack stack) {
        return recipes().stream().anyMatch(recipe -> recipe.usesCatalyst(stack));
    }

    /** One slot per catalyst any imbuement names, at least one page. */
    private int libraryCapacity() {
        // Three imbuements naming 3, 5 and 2 catalysts give 10, which is raised to 16; a total of
        // 30 would give two pages.
        return Math.max(CatalystLibraryStorage.PAGE_SIZE, recipes().stream().mapToInt(recipe -> recipe.catalysts().size()).sum());
    }

    public List<ItemStack> getCatalystStacks() {
        return library.snapshot();
    }

    /** The imbuement may run here: its catalysts are held, and it is the identified one if any is. */
    private boolean allowed(ImbuementFactoryRecipe recipe) {
        // Held catalysts are matched against the library snapshot, empty entries included.
        return recipe.catalystsMatch(getCatalystStacks())
                && (selectedIdentifier.isEmpty() || selectedIdentifier.equals(recipe.imbuementId().toString()));
    }

    @Override
    protected ImbuementFactoryRecipe findRecipe(int cacheIndex, ItemStack inStack, IInventorySlot fuelSlot, IInventorySlot outputSlot) {
        // The input is seen through the bridge's view; an empty view means no imbuement can take
        // it.
        ItemStack view = ArsNouveauRecipeBridge.recipeInputView(inStack);
        if (view.isEmpty()) return null;
        // A lane without an output slot is treated as having an empty one.
        ItemStack existing = outputSlot == null ? ItemStack.EMPTY : outputSlot.getStack();
        // Picks the first imbuement in recipe order that accepts the input, is allowed, and whose
        // output fits the lane's output slot.
        return recipes().stream()
                .filter(recipe -> recipe.test(view) && allowed(recipe))
                .filter(recipe -> {
                    ItemStack output = recipe.getOutput(view);
                    // && binds first: an empty output slot always fits, and otherwise the output
                    // must stack onto what is there. With 60 held, 5 made and a max of 64, the
                    // recipe is rejected.
                    return existing.isEmpty() || ItemStack.isSameItemSameComponents(existing, output)
                            && existing.getCount() + output.getCount() <= existing.getMaxStackSize();
                })
                .findFirst().orElse(null);
    }

    @Override
    public boolean isValidInputItem(ItemStack stack) {
        // Tests the raw stack against every imbuement and ignores catalysts and the pin, so an
        // input can be inserted while its catalysts are still missing.
        return recipes().stream().anyMatch(recipe -> recipe.test(stack));
    }

    @Override
    public CachedRecipe<ImbuementFactoryRecipe> createNewCachedRecipe(ImbuementFactoryRecipe recipe, int cacheIndex) {
        // Records this lane's shortage each time the cached recipe asks.
        BooleanSupplier hasSource = () -> {
            boolean enough = source >= recipe.sourceCost();
            sourceShortage[cacheIndex] = !enough;
            return enough;
        };
        BooleanSupplier commitSource = () -> {
            // Checks the buffer again, because other lanes share it; the cost is deducted and a
            // save marked only on success.
            if (source < recipe.sourceCost()) return false;
            source -= recipe.sourceCost();
            markForSave();
            return true;
        };
        // allowed is passed as a supplier, so the library and the pin are read when the check
        // runs, not when the cache is built. Required ticks never drop below 1, and at most one
        // operation runs per tick.
        return new SourceAwareImbuementCachedRecipe(recipe, recheckAllRecipeErrors[cacheIndex], inputHandlers[cacheIndex],
                outputHandlers[cacheIndex], () -> allowed(recipe), hasSource, commitSource)
                .setCanHolderFunction(this::canFunction)
                .setActive(active -> setActiveState(active, cacheIndex))
                .setEnergyRequirements(() -> MekanismUtils.getEnergyPerTick(this, ArsNouveauMachineConfig.IMBUEMENT_BASE_ENERGY_PER_TICK),
                        energyContainer)
                .setRequiredTicks(() -> Math.max(1, MekanismUtils.getTicks(this, ArsNouveauMachineConfig.IMBUEMENT_TICKS)))
                .setOperatingTicksChanged(value -> progress[cacheIndex] = value)
                .setErrorsChanged(errors -> errorTracker.onErrorsChanged(errors, cacheIndex))
                .setOnFinish(this::markForSave)
                .setBaselineMaxOperations(() -> 1);
    }

    /** A lane waiting for Source shows it; the shortage counts for the whole machine. */
    @Override
    public BooleanSupplier getWarningCheck(RecipeError error, int processIndex) {
        // Every lane's Source warning answers the same question: does any lane both lack Source
        // and hold an input? A lane that is short but has an empty input shows nothing.
        if (error == NOT_ENOUGH_SOURCE) {
            return () -> {
                for (int lane = 0; lane < sourceShortage.length; lane++) {
                    if (sourceShortage[lane] && !inputSlots.get(lane).getStack().isEmpty()) return true;
                }
                return false;
            };
        }
        return super.getWarningCheck(error, processIndex);
    }

    @Override
    protected boolean onUpdateServer() {
        // moved is computed first, so the transfer always runs, and the tick counts as a change
        // when Source moved even if the base tick reports none.
        boolean moved = transferSource(level, worldPosition, this, side -> sourceModes[side.ordinal()]);
        return super.onUpdateServer() || moved;
    }

    /**
     * Pulls Source into a machine through its INPUT sides and pushes it out through its OUTPUT
     * sides, from and to neighbouring source tiles, one transfer a side; no machine pulls from another's buffer.
     */
    static boolean transferSource(Level level, BlockPos pos, ISourceTile machine, Function<Direction, SourceMode> modes) {
        boolean moved = false;
        for (Direction side : Direction.values()) {
            SourceMode mode = modes.apply(side);
            // Pipes deliver Source themselves, at their tier's rate, so they are not pulled from.
            if (mode == SourceMode.NONE || !(level.getBlockEntity(pos.relative(side)) instanceof ISourceTile neighbour)
                    || neighbour instanceof MagicSourcePipeBlockEntity) continue;
            // Another machine's buffer holds Source for its own work: pulling from it would bounce Source between the two.
            if (mode.input && !(neighbour instanceof MachineSourceBuffer)) {
                // Limited by the per-side rate, the machine's free space and what the neighbour
                // holds: with 300 free and 100 in the neighbour, at most 100 moves.
                int amount = Math.min(ArsNouveauMachineConfig.IMBUEMENT_SOURCE_TRANSFER,
                        Math.min(machine.getMaxSource() - machine.getSource(), Math.max(0, neighbour.getSource())));
                if (amount > 0) {
                    // Only what was actually taken is added, in case the neighbour gives up less.
                    int taken = MagicSourceNetwork.SourceTransfer.take(neighbour, amount);
                    machine.addSource(taken);
                    moved |= taken > 0;
                }
            }
            if (mode.output) {
                // Limited by the rate, the machine's Source and the neighbour's free space; a side
                // with both modes can pull and then push in the same tick.
                int amount = Math.min(ArsNouveauMachineConfig.IMBUEMENT_SOURCE_TRANSFER,
                        Math.min(machine.getSource(), Math.max(0, neighbour.getMaxSource() - neighbour.getSource())));
                if (amount > 0) {
                    int given = MagicSourceNetwork.SourceTransfer.give(neighbour, amount);
                    machine.removeSource(given);
                    moved |= given > 0;
                }
            }
        }
        return moved;
    }

    public SourceMode sourceMode(Direction side) {
        return sourceModes[side.ordinal()];
    }

    public void cycleSourceMode(int side) {
        cycleSourceMode(side, 1);
    }

    public void cycleSourceMode(int side, int direction) {
        // A side index out of range is ignored, and nothing is saved.
        if (side < 0 || side >= sourceModes.length) return;
        sourceModes[side] = sourceModes[side].shift(direction);
        markForSave();
    }

    public void shiftAllSourceModes(int direction) {
        for (int side = 0; side < sourceModes.length; side++) sourceModes[side] = sourceModes[side].shift(direction);
        markForSave();
    }

    public int catalystPage() {
        return page;
    }

    public int catalystVisibleSlotCount() {
        // The number of slots the screen shows as open: the capacity, or more while entries past
        // it are still retained.
        return Math.max(libraryCapacity(), library.retainedSlotCount());
    }

    public void cycleCatalystPage(int delta) {
        // Wraps around: page 0 with delta -1 and 3 pages goes to page 2.
        page = Math.floorMod(page + delta, library.pageCount(libraryCapacity()));
        markForSave();
    }

    public List<CatalystLibraryWindowSlot> catalystLibraryWindowSlots() {
        return librarySlots;
    }

    /** Picks a library slot; the imbuements that use its catalyst become selectable. */
    public void selectCatalystIdentifier(int slot) {
        // slot is an absolute library index; an empty slot cannot be picked, and the selection
        // stays as it was.
        if (library.get(slot).isEmpty()) return;
        selectedCatalystSlot = slot;
        catalystListener.onContentsChanged();
    }

    public void clearCatalystIdentifierSelection() {
        // Clears both the picked slot and the pin, so every held imbuement may run again.
        selectedCatalystSlot = -1;
        selectedIdentifier = "";
        catalystListener.onContentsChanged();
    }

    /** The imbuements that use the picked library slot's catalyst, the ones buttons 400 and up pick. */
    public List<ImbuementFactoryRecipe> selectableRecipes() {
        // The picked slot is read on each call, so once its catalyst is taken out the list is
        // empty.
        ItemStack catalyst = selectedCatalystSlot < 0 ? ItemStack.EMPTY : library.get(selectedCatalystSlot);
        return catalyst.isEmpty() ? List.of() : recipes().stream().filter(recipe -> recipe.usesCatalyst(catalyst)).toList();
    }

    public int catalystIdentifierRecipeCount() {
        return selectableRecipes().size();
    }

    public void selectCatalystIdentifierRecipe(int index) {
        List<ImbuementFactoryRecipe> selectable = selectableRecipes();
        // An index outside the current list does nothing.
        if (index < 0 || index >= selectable.size()) return;
        selectedIdentifier = selectable.get(index).imbuementId().toString();
        catalystListener.onContentsChanged();
    }

    /** The imbuement the factory is pinned to, or "" when any held imbuement may run. */
    public String selectedCatalystIdentifier() {
        return selectedIdentifier;
    }

    @Override
    public String catalystIdentifierIdForRecipe(ResourceLocation recipeId) {
        // Any imbuement the factory knows maps to its own id, whether or not its catalysts are
        // held; an unknown id gives an empty string.
        return recipes().stream().anyMatch(recipe -> recipe.imbuementId().equals(recipeId)) ? recipeId.toString() : "";
    }

    @Override
    public boolean canSelectCatalystIdentifierId(String identifierId) {
        // Needs the imbuement's catalysts to be in the library now, so an imbuement whose
        // catalysts are missing cannot be pinned.
        return recipes().stream().anyMatch(recipe -> recipe.imbuementId().toString().equals(identifierId)
                && recipe.catalystsMatch(getCatalystStacks()));
    }

    @Override
    public boolean selectCatalystIdentifierId(String identifierId) {
        if (!canSelectCatalystIdentifierId(identifierId)) return false;
        selectedIdentifier = identifierId;
        catalystListener.onContentsChanged();
        return true;
    }

    /** The catalysts stay in the library across operations. */
    @Override
    public List<IInventorySlot> mekanismMagicPersistentInputs() {
        return List.copyOf(librarySlots);
    }

    @Override
    public int getSource() {
        return source;
    }

    @Override
    public int getMaxSource() {
        // The capacity grows with the tier's lane count.
        return ArsNouveauMachineConfig.imbuementSourceCapacity(processCount());
    }

    @Override
    public void setSourceAmount(int amount) {
        source = amount;
    }

    @Override
    public void addContainerTrackers(MekanismContainer container) {
        super.addContainerTrackers(container);
        container.track(SyncableInt.create(this::getSource, value -> source = value));
        // The screen labels each side's button with its mode.
        for (Direction side : Direction.values()) {
            // Each side's mode is sent as its ordinal; floorMod keeps any received value within
            // the four modes.
            container.track(SyncableInt.create(() -> sourceModes[side.ordinal()].ordinal(),
                    value -> sourceModes[side.ordinal()] = SourceMode.values()[Math.floorMod(value, SourceMode.values().length)]));
        }
        // The client never takes a negative page.
        container.track(SyncableInt.create(this::catalystPage, value -> page = Math.max(0, value)));
        // The screen lists the picked slot's imbuements and names the pinned one.
        container.track(SyncableInt.create(() -> selectedCatalystSlot, value -> selectedCatalystSlot = value));
        // The pin is sent as its index in the recipe list, or -1 when it is not found, and the
        // client maps the index back through its own list, so both sides must list recipes in the
        // same order.
        container.track(SyncableInt.create(() -> recipes().stream().map(recipe -> recipe.imbuementId().toString()).toList()
                .indexOf(selectedIdentifier), value -> selectedIdentifier = value < 0 || value >= recipes().size() ? ""
                : recipes().get(value).imbuementId().toString()));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Regular saves write the same keys as a tier upgrade, so one loader serves both.
        saveUpgradeState(tag, registries);
    }

    /** The Source, the side modes, the catalyst library and the pinned imbuement, saved and carried across a tier upgrade. */
    @Override
    protected void saveUpgradeState(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt(SOURCE, source);
        // Modes are stored as ordinals in side order.
        tag.putIntArray(MODES, Arrays.stream(sourceModes).mapToInt(Enum::ordinal).toArray());
        library.save(tag, LIBRARY, registries);
        tag.putInt(PAGE, page);
        tag.putString(IDENTIFIER, selectedIdentifier);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        loadUpgradeState(tag, registries);
    }

    @Override
    protected void loadUpgradeState(CompoundTag tag, HolderLookup.Provider registries) {
        // Clamped into 0..capacity, where the capacity depends on this factory's lane count.
        source = Math.max(0, Math.min(getMaxSource(), tag.getInt(SOURCE)));
        int[] modes = tag.getIntArray(MODES);
        // A shorter or missing array leaves the remaining sides as they are, which is INPUT on a
        // new factory.
        for (int side = 0; side < Math.min(modes.length, sourceModes.length); side++) {
            sourceModes[side] = SourceMode.values()[Math.floorMod(modes[side], SourceMode.values().length)];
        }
        // Without a saved list the library is emptied instead of keeping the stacks it held
        // before.
        if (!library.load(tag, LIBRARY, registries)) library.clear();
        // The page is clamped after the library loads, because load does not run the change
        // callback.
        page = Math.max(0, Math.min(tag.getInt(PAGE), library.pageCount(libraryCapacity()) - 1));
        // A missing key leaves no imbuement pinned.
        selectedIdentifier = tag.getString(IDENTIFIER);
    }
}
