/*
 * Keeps each machine's resource-bridge settings and its most recent transfer readings, and
 * forwards lifecycle, tick and persistence calls to a single registered Handler when one exists.
 * State sits in a synchronized weak map keyed by block entity, and every accessor creates default
 * State on first use. On the server, support masks and connection data come from the handler. On
 * the client, the same accessors read mirror fields that the container trackers fill from the
 * server, so client reads only carry data while a menu registered through addContainerTrackers is
 * open. Button ids go through toggleFunction, which checks availability before flipping a bit and
 * pushing an update.
 */
package com.example.mekanismmagic.integration.common.network;

import com.example.mekanismmagic.api.IMekanismMagicAutomation;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.sync.SyncableInt;
import mekanism.common.inventory.container.sync.SyncableLong;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Not instantiable; every member is static and shared by all machines.
 */
public final class MachineAeResourceHooks {

    /**
     * The toggle id flips the input master (State.enabled), and the output master id flips
     * State.outputEnabled.
     */
    public static final int TOGGLE_BUTTON_ID = 9351;
    public static final int OUTPUT_MASTER_BUTTON_ID = 9353;
    /**
     * Each resource flag is a single bit, and the methods that take a "resource" reject values
     * with more than one bit set. ENERGY is input-only because ALL_OUTPUT_MASK leaves it out.
     */
    public static final int ENERGY = 1;
    public static final int SOURCE = 1 << 1;
    public static final int AURA = 1 << 2;
    public static final int ESSENCE_AUREAL = 1 << 3;
    public static final int ESSENCE_SOULS = 1 << 4;
    public static final int ESSENCE_BLOOD = 1 << 5;
    public static final int ESSENCE_EXPERIENCE = 1 << 6;
    /**
     * ESSENCE_MASK is 0x78, so the input and resource masks cover bits 0 to 6 (0x7F), seven bits
     * that fit in the slots packedFlags gives them.
     */
    public static final int ESSENCE_MASK =
        ESSENCE_AUREAL | ESSENCE_SOULS | ESSENCE_BLOOD | ESSENCE_EXPERIENCE;
    private static final int ALL_RESOURCE_MASK = ENERGY | SOURCE | AURA | ESSENCE_MASK;
    public static final int ALL_INPUT_MASK = ALL_RESOURCE_MASK;
    /**
     * Items and fluids exist only as outputs, so ALL_OUTPUT_MASK works out to 0x1FE (bits 1 to 8).
     */
    public static final int OUTPUT_ITEMS = 1 << 7;
    public static final int OUTPUT_FLUIDS = 1 << 8;
    public static final int ALL_OUTPUT_MASK = (SOURCE | AURA | ESSENCE_MASK) | OUTPUT_ITEMS | OUTPUT_FLUIDS;

    /**
     * Maps each button id to one flag, and no flag appears twice, so the reverse lookup in
     * buttonIdForInput has at most one match.
     */
    private static final Map<Integer, Integer> INPUT_BUTTONS = Map.of(
        9360, ENERGY,
        9361, SOURCE,
        9362, AURA,
        9363, ESSENCE_AUREAL,
        9364, ESSENCE_SOULS,
        9365, ESSENCE_BLOOD,
        9366, ESSENCE_EXPERIENCE
    );
    private static final Map<Integer, Integer> OUTPUT_BUTTONS = Map.of(
        9370, SOURCE,
        9371, AURA,
        9372, ESSENCE_AUREAL,
        9373, ESSENCE_SOULS,
        9374, ESSENCE_BLOOD,
        9375, ESSENCE_EXPERIENCE,
        9376, OUTPUT_ITEMS,
        9377, OUTPUT_FLUIDS
    );
    /**
     * This order sets the index into the essence arrays and into Snapshot.lastEssence: 0 aureal, 1
     * souls, 2 blood, 3 experience. Loops run to ESSENCE_BITS.length while the arrays are sized by
     * EssenceResources.CHANNELS, so the two must agree.
     */
    private static final int[] ESSENCE_BITS = new int[] {
        ESSENCE_AUREAL, ESSENCE_SOULS, ESSENCE_BLOOD, ESSENCE_EXPERIENCE
    };
    /**
     * NBT keys for the four settings that save always writes and load reads back with defaults.
     */
    private static final String ENABLED_TAG = "magic_native_ae_supply_enabled";
    private static final String INPUT_MASK_TAG = "magic_native_ae_input_mask";
    private static final String OUTPUT_MASK_TAG = "magic_native_ae_output_mask";
    private static final String OUTPUT_ENABLED_TAG = "magic_native_ae_output_enabled";
    // Tags kept verbatim while no handler is registered, so they survive a save.
    private static final List<String> OPAQUE_AE_TAGS = List.of(
        "magic_native_ae_pending_refunds",
        "magic_native_ae_pending_exports",
        "mekanism_magic_resource_ae",
        "mekanism_magic_direct_ae",
        "mekanism_magic_imbuement_ae"
    );
    // Ticks after a transfer during which it still counts as recent.
    private static final long RECENT_TRANSFER_TICKS = 40L;
    /**
     * Weak keys let a tile's State be dropped once the tile itself is unreachable. All access goes
     * through state().
     */
    private static final Map<BlockEntity, State> STATES =
        Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Volatile so that a handler registered on one thread is visible to others. register ignores
     * null, so once a handler is set it can be replaced but never cleared.
     */
    private static volatile Handler handler;

    private MachineAeResourceHooks() {
    }

    public static void register(final Handler candidate) {
        if (candidate != null) {
            handler = candidate;
        }
    }

    /**
     * This does not check for IMekanismMagicAutomation, so any tile passed in gets a State entry,
     * which defaults to enabled.
     */
    public static boolean isEnabled(final BlockEntity tile) {
        return tile != null && state(tile).enabled;
    }

    /**
     * A resource must be exactly one bit inside the input mask. For example, ENERGY|SOURCE (3) has
     * two bits and is rejected, and OUTPUT_ITEMS (128) lies outside the mask. The answer needs
     * both the master switch and the configured bit; the support mask is not consulted here.
     */
    public static boolean isInputEnabled(final BlockEntity tile, final int resource) {
        if (!(tile instanceof IMekanismMagicAutomation) || Integer.bitCount(resource) != 1
                || (resource & ALL_INPUT_MASK) == 0) {
            return false;
        }
        final State state = state(tile);
        return state.enabled && (state.inputMask & resource) != 0;
    }

    /**
     * Same rules against the output mask and output master, so ENERGY (1) is always refused here.
     */
    public static boolean isOutputEnabled(final BlockEntity tile, final int resource) {
        if (!(tile instanceof IMekanismMagicAutomation) || Integer.bitCount(resource) != 1
                || (resource & ALL_OUTPUT_MASK) == 0) {
            return false;
        }
        final State state = state(tile);
        return state.outputEnabled && (state.outputMask & resource) != 0;
    }

    /**
     * A null level counts as the server side. On the client this returns the mask synced by the
     * tracker, and on the server it returns the handler's mask clipped to input bits, or 0 when no
     * handler is registered.
     */
    public static int inputSupportMask(final BlockEntity tile) {
        if (!(tile instanceof IMekanismMagicAutomation)) {
            return 0;
        }
        if (tile.getLevel() != null && tile.getLevel().isClientSide()) {
            return state(tile).clientInputAvailableMask;
        }
        final Handler current = handler;
        return current == null ? 0 : current.inputSupportMask(tile) & ALL_INPUT_MASK;
    }

    public static int outputSupportMask(final BlockEntity tile) {
        if (!(tile instanceof IMekanismMagicAutomation)) {
            return 0;
        }
        if (tile.getLevel() != null && tile.getLevel().isClientSide()) {
            return state(tile).clientOutputAvailableMask;
        }
        final Handler current = handler;
        return current == null ? 0 : current.outputSupportMask(tile) & ALL_OUTPUT_MASK;
    }

    /**
     * With a null level, supported is false. The client reads bit 0 of the packed flags, which
     * packedFlags sets from Snapshot.supported. Both available masks come from the support
     * accessors, so on the client they are the synced copies.
     */
    public static ControlSnapshot controls(final BlockEntity tile) {
        if (!(tile instanceof IMekanismMagicAutomation)) {
            return ControlSnapshot.UNSUPPORTED;
        }
        final State state = state(tile);
        final Handler current = handler;
        final boolean supported = tile.getLevel() != null && (tile.getLevel().isClientSide()
            ? (state.clientPacked & 1) != 0
            : current != null && current.connection(tile).supported());
        return new ControlSnapshot(
            supported,
            state.enabled,
            state.outputEnabled,
            inputSupportMask(tile),
            outputSupportMask(tile),
            state.inputMask,
            state.outputMask
        );
    }

    public static boolean isConfigurationButton(final int buttonId) {
        return buttonId == TOGGLE_BUTTON_ID
            || buttonId == OUTPUT_MASTER_BUTTON_ID
            || INPUT_BUTTONS.containsKey(buttonId)
            || OUTPUT_BUTTONS.containsKey(buttonId);
    }

    /**
     * Returns -1 when no button exists for the value, for example ENERGY as an output or any
     * multi-bit value.
     */
    public static int buttonIdForInput(final int resource) {
        return INPUT_BUTTONS.entrySet().stream()
            .filter(entry -> entry.getValue() == resource)
            .mapToInt(Map.Entry::getKey)
            .findFirst()
            .orElse(-1);
    }

    public static int buttonIdForOutput(final int resource) {
        return OUTPUT_BUTTONS.entrySet().stream()
            .filter(entry -> entry.getValue() == resource)
            .mapToInt(Map.Entry::getKey)
            .findFirst()
            .orElse(-1);
    }

    public static boolean toggleSupply(final BlockEntity tile) {
        return toggleFunction(tile, TOGGLE_BUTTON_ID);
    }

    /**
     * Changes are applied only on the server, to a tile that is not removed and is still the block
     * entity at its own position, and only while a handler is registered. Each branch refuses a
     * change that the available masks forbid. XOR then flips one bit: inputMask 0x7F with button
     * 9361 (SOURCE) becomes 0x7D. The input master has no availability check, but the output
     * master needs at least one available output.
     */
    public static boolean toggleFunction(final BlockEntity tile, final int buttonId) {
        if (!isConfigurationButton(buttonId) || !(tile instanceof IMekanismMagicAutomation) || tile.getLevel() == null
                || tile.getLevel().isClientSide() || tile.isRemoved()
                || tile.getLevel().getBlockEntity(tile.getBlockPos()) != tile || handler == null) {
            return false;
        }
        final ControlSnapshot controls = controls(tile);
        if (!controls.supported()) {
            return false;
        }
        final State state = state(tile);
        if (buttonId == TOGGLE_BUTTON_ID) {
            state.enabled = !state.enabled;
        } else if (buttonId == OUTPUT_MASTER_BUTTON_ID) {
            if (controls.outputAvailableMask() == 0) {
                return false;
            }
            state.outputEnabled = !state.outputEnabled;
        } else if (INPUT_BUTTONS.containsKey(buttonId)) {
            final int resource = INPUT_BUTTONS.get(buttonId);
            if ((controls.inputAvailableMask() & resource) == 0) {
                return false;
            }
            state.inputMask ^= resource;
        } else {
            final int resource = OUTPUT_BUTTONS.get(buttonId);
            if ((controls.outputAvailableMask() & resource) == 0) {
                return false;
            }
            state.outputMask ^= resource;
        }
        // Marks the tile for saving; only Mekanism tiles also push a client update.
        tile.setChanged();
        if (tile instanceof TileEntityMekanism machine) {
            machine.sendUpdatePacket();
        }
        return true;
    }

    /**
     * The client branch decodes clientPacked. Bits 0 to 3 are the flags, bits 4 and up hold the
     * resource mask and bits 12 and up the transfer mask. For example, 0x1037 decodes to
     * supported, enabled and connected, resources 0x03 and transferred 0x01. The enabled input
     * mask uses State.enabled, which is synced separately, and the record constructor then clears
     * it unless supported and enabled are both set.
     */
    public static Snapshot snapshot(final BlockEntity tile) {
        if (!(tile instanceof IMekanismMagicAutomation) || tile.getLevel() == null) {
            return Snapshot.UNSUPPORTED;
        }
        final State state = state(tile);
        if (tile.getLevel().isClientSide()) {
            return new Snapshot(
                (state.clientPacked & 1) != 0,
                (state.clientPacked & 2) != 0,
                (state.clientPacked & 4) != 0,
                (state.clientPacked & 8) != 0,
                (state.clientPacked >>> 4) & ALL_RESOURCE_MASK,
                (state.clientPacked >>> 12) & ALL_RESOURCE_MASK,
                state.clientLastEnergyJ,
                state.clientLastSource,
                state.clientLastAura,
                state.clientLastEssence[0],
                state.clientLastEssence[1],
                state.clientLastEssence[2],
                state.clientLastEssence[3],
                state.enabled ? state.inputMask & state.clientInputAvailableMask : 0
            );
        }
        final Handler current = handler;
        if (current == null) {
            return Snapshot.UNSUPPORTED;
        }
        final Connection connection = current.connection(tile);
        // A resource's bit goes into the transfer mask when it was recorded within
        // RECENT_TRANSFER_TICKS of the current game time.
        final long gameTime = tile.getLevel().getGameTime();
        int transferred = 0;
        if (recent(gameTime, state.lastEnergyTime)) {
            transferred |= ENERGY;
        }
        if (recent(gameTime, state.lastSourceTime)) {
            transferred |= SOURCE;
        }
        if (recent(gameTime, state.lastAuraTime)) {
            transferred |= AURA;
        }
        for (int index = 0; index < ESSENCE_BITS.length; index++) {
            if (recent(gameTime, state.lastEssenceTime[index])) {
                transferred |= ESSENCE_BITS[index];
            }
        }
        return new Snapshot(
            connection.supported(),
            state.enabled,
            connection.connected(),
            connection.active(),
            connection.resourceMask(),
            transferred,
            state.lastEnergyJ,
            state.lastSource,
            state.lastAura,
            state.lastEssence[0],
            state.lastEssence[1],
            state.lastEssence[2],
            state.lastEssence[3],
            state.enabled ? state.inputMask & inputSupportMask(tile) : 0
        );
    }

    /**
     * Long.MIN_VALUE means "never recorded", and a timestamp later than now is not recent. For
     * example, with then = 100, now = 140 is recent (40 <= 40) but now = 141 is not.
     */
    private static boolean recent(final long now, final long then) {
        return then != Long.MIN_VALUE && now >= then && now - then <= RECENT_TRANSFER_TICKS;
    }

    /**
     * Runs only on the server and only for positive amounts, and does not check the tile type.
     * Energy is stored as a long; every other amount is clamped to int, so 3_000_000_000 becomes
     * 2_147_483_647. A value matching no single flag is ignored.
     */
    public static void recordTransfer(
        final BlockEntity tile,
        final int resource,
        final long amount
    ) {
        if (tile == null || tile.getLevel() == null || tile.getLevel().isClientSide() || amount <= 0L) {
            return;
        }
        final State state = state(tile);
        final long gameTime = tile.getLevel().getGameTime();
        if (resource == ENERGY) {
            state.lastEnergyJ = amount;
            state.lastEnergyTime = gameTime;
        } else if (resource == SOURCE) {
            state.lastSource = (int) Math.min(Integer.MAX_VALUE, amount);
            state.lastSourceTime = gameTime;
        } else if (resource == AURA) {
            state.lastAura = (int) Math.min(Integer.MAX_VALUE, amount);
            state.lastAuraTime = gameTime;
        } else {
            for (int index = 0; index < ESSENCE_BITS.length; index++) {
                if (resource == ESSENCE_BITS[index]) {
                    state.lastEssence[index] = (int) Math.min(Integer.MAX_VALUE, amount);
                    state.lastEssenceTime[index] = gameTime;
                    return;
                }
            }
        }
    }

    /**
     * Runs only on the server. The lifecycle forwards below run on either side and do nothing
     * while no handler is registered.
     */
    public static void tick(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && tile.getLevel() != null
                && !tile.getLevel().isClientSide() && handler != null) {
            handler.tick(tile);
        }
    }

    public static void onLoad(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.onLoad(tile);
        }
    }

    public static void onRemoved(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.onRemoved(tile);
        }
    }

    public static void onRevived(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.onRevived(tile);
        }
    }

    public static void refreshOwnership(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.onOwnershipChanged(tile);
        }
    }

    /**
     * Passes the caller's active flag through unchanged to the handler.
     */
    public static void beforeExternalNodeCreate(final BlockEntity tile, final boolean active) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.beforeExternalNodeCreate(tile, active);
        }
    }

    public static void afterExternalNodeDestroy(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.afterExternalNodeDestroy(tile);
        }
    }

    public static void onChunkUnloaded(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.onChunkUnloaded(tile);
        }
    }

    public static void onBlockRemoved(final BlockEntity tile) {
        if (tile instanceof IMekanismMagicAutomation && handler != null) {
            handler.onBlockRemoved(tile);
        }
    }

    /**
     * The four settings are written even without a handler, so the toggles persist. Without a
     * handler, the handler-owned tags captured by load are written back as copies, so the saved
     * tag shares no instances with the cached State.
     */
    public static void save(
        final BlockEntity tile,
        final CompoundTag tag,
        final HolderLookup.Provider registries
    ) {
        if (!(tile instanceof IMekanismMagicAutomation)) {
            return;
        }
        final State state = state(tile);
        tag.putBoolean(ENABLED_TAG, state.enabled);
        tag.putInt(INPUT_MASK_TAG, state.inputMask);
        tag.putInt(OUTPUT_MASK_TAG, state.outputMask);
        tag.putBoolean(OUTPUT_ENABLED_TAG, state.outputEnabled);
        if (handler != null) {
            handler.save(tile, tag, registries);
        } else {
            final CompoundTag opaque = state(tile).opaqueAeTags;
            if (opaque != null) {
                for (final String key : OPAQUE_AE_TAGS) {
                    if (opaque.contains(key)) {
                        tag.put(key, opaque.get(key).copy());
                    }
                }
            }
        }
    }

    /**
     * A missing key gives the default: masters on and every bit set. Stored masks are clipped, so
     * a stored input mask of 0x1FF loads as 0x7F.
     */
    public static void load(
        final BlockEntity tile,
        final CompoundTag tag,
        final HolderLookup.Provider registries
    ) {
        if (!(tile instanceof IMekanismMagicAutomation)) {
            return;
        }
        final State state = state(tile);
        state.enabled = !tag.contains(ENABLED_TAG) || tag.getBoolean(ENABLED_TAG);
        state.inputMask = tag.contains(INPUT_MASK_TAG)
            ? tag.getInt(INPUT_MASK_TAG) & ALL_INPUT_MASK
            : ALL_INPUT_MASK;
        state.outputMask = tag.contains(OUTPUT_MASK_TAG)
            ? tag.getInt(OUTPUT_MASK_TAG) & ALL_OUTPUT_MASK
            : ALL_OUTPUT_MASK;
        state.outputEnabled = !tag.contains(OUTPUT_ENABLED_TAG)
            || tag.getBoolean(OUTPUT_ENABLED_TAG);
        if (handler != null) {
            // Drops any cached tags so the handler's own save output is the only source for those
            // keys.
            state(tile).opaqueAeTags = null;
            handler.load(tile, tag, registries);
        } else {
            final CompoundTag opaque = new CompoundTag();
            for (final String key : OPAQUE_AE_TAGS) {
                if (tag.contains(key)) {
                    opaque.put(key, tag.get(key).copy());
                }
            }
            // Stores null rather than an empty tag, so save skips the copy loop when nothing was
            // captured.
            state(tile).opaqueAeTags = opaque.isEmpty() ? null : opaque;
        }
    }

    /**
     * Each getter runs on the server and each setter stores the received value into the
     * client-side State. Several getters build a full snapshot of their own.
     */
    public static void addContainerTrackers(
        final BlockEntity tile,
        final MekanismContainer container
    ) {
        if (!(tile instanceof IMekanismMagicAutomation)) {
            return;
        }
        // The packed flags land in clientPacked, which the client branches of snapshot and
        // controls decode.
        container.track(SyncableInt.create(
            () -> snapshot(tile).packedFlags(),
            value -> state(tile).clientPacked = value
        ));
        // Both masters travel in one int (bit 0 input, bit 1 output) and overwrite State directly
        // on the client.
        container.track(SyncableInt.create(
            () -> (state(tile).enabled ? 1 : 0) | (state(tile).outputEnabled ? 2 : 0),
            value -> {
                state(tile).enabled = (value & 1) != 0;
                state(tile).outputEnabled = (value & 2) != 0;
            }
        ));
        // Received masks are clipped to their valid bits before they are stored.
        container.track(SyncableInt.create(
            () -> state(tile).inputMask,
            value -> state(tile).inputMask = value & ALL_INPUT_MASK
        ));
        container.track(SyncableInt.create(
            () -> state(tile).outputMask,
            value -> state(tile).outputMask = value & ALL_OUTPUT_MASK
        ));
        container.track(SyncableInt.create(
            () -> inputSupportMask(tile),
            value -> state(tile).clientInputAvailableMask = value & ALL_INPUT_MASK
        ));
        container.track(SyncableInt.create(
            () -> outputSupportMask(tile),
            value -> state(tile).clientOutputAvailableMask = value & ALL_OUTPUT_MASK
        ));
        // Energy uses a long tracker because lastEnergyJ can exceed the int range.
        container.track(SyncableLong.create(
            () -> snapshot(tile).lastEnergyJ(),
            value -> state(tile).clientLastEnergyJ = value
        ));
        container.track(SyncableInt.create(
            () -> snapshot(tile).lastSource(),
            value -> state(tile).clientLastSource = value
        ));
        container.track(SyncableInt.create(
            () -> snapshot(tile).lastAura(),
            value -> state(tile).clientLastAura = value
        ));
        for (int index = 0; index < ESSENCE_BITS.length; index++) {
            // Copies the loop index into a final local so the lambdas can capture it; negative
            // received values are stored as 0.
            final int fixed = index;
            container.track(SyncableInt.create(
                () -> snapshot(tile).lastEssence(fixed),
                value -> state(tile).clientLastEssence[fixed] = Math.max(0, value)
            ));
        }
    }

    private static State state(final BlockEntity tile) {
        // computeIfAbsent on the synchronized map runs as one call, creating the default State the
        // first time a tile is seen.
        return STATES.computeIfAbsent(tile, ignored -> new State());
    }

    /**
     * Server-side readings (last*) and client mirrors (client*) share one object; which group is
     * meaningful depends on the tile's side. The defaults are masters on and every bit configured.
     */
    private static final class State {
        private boolean enabled = true;
        private boolean outputEnabled = true;
        private int inputMask = ALL_INPUT_MASK;
        private int outputMask = ALL_OUTPUT_MASK;
        private int clientInputAvailableMask;
        private int clientOutputAvailableMask;
        private long lastEnergyJ;
        private int lastSource;
        private int lastAura;
        /**
         * Long.MIN_VALUE marks "never transferred". The essence timestamps are filled in the
         * constructor because a long array starts at 0, and recent() would treat 0 as a transfer
         * at tick 0 for game times 0 to 40.
         */
        private long lastEnergyTime = Long.MIN_VALUE;
        private long lastSourceTime = Long.MIN_VALUE;
        private long lastAuraTime = Long.MIN_VALUE;
        private final int[] lastEssence = new int[EssenceResources.CHANNELS];
        private final long[] lastEssenceTime = new long[EssenceResources.CHANNELS];
        private int clientPacked;
        private long clientLastEnergyJ;
        private int clientLastSource;
        private int clientLastAura;
        private final int[] clientLastEssence = new int[EssenceResources.CHANNELS];
        /**
         * Handler-owned tags kept from load; null while a handler is registered or when none were
         * present.
         */
        private CompoundTag opaqueAeTags;

        private State() {
            Arrays.fill(lastEssenceTime, Long.MIN_VALUE);
        }
    }

    /**
     * The server's view of one machine. packedFlags turns its booleans and masks into one int for
     * client sync.
     */
    public record Snapshot(
        boolean supported,
        boolean enabled,
        boolean connected,
        boolean active,
        int resourceMask,
        int transferMask,
        long lastEnergyJ,
        int lastSource,
        int lastAura,
        int lastEssenceAureal,
        int lastEssenceSouls,
        int lastEssenceBlood,
        int lastEssenceExperience,
        int enabledInputMask
    ) {
        /**
         * The nine-argument form zeroes the essence readings and delegates on, so the last
         * constructor still derives enabledInputMask.
         */
        public Snapshot(
            final boolean supported,
            final boolean enabled,
            final boolean connected,
            final boolean active,
            final int resourceMask,
            final int transferMask,
            final long lastEnergyJ,
            final int lastSource,
            final int lastAura
        ) {
            this(
                supported,
                enabled,
                connected,
                active,
                resourceMask,
                transferMask,
                lastEnergyJ,
                lastSource,
                lastAura,
                0,
                0,
                0,
                0
            );
        }

        /**
         * Runs on every construction path, clearing enabledInputMask unless supported and enabled
         * are both set, and clipping it to input bits.
         */
        public Snapshot {
            enabledInputMask = supported && enabled ? enabledInputMask & ALL_INPUT_MASK : 0;
        }

        /**
         * Derives the enabled mask from resourceMask when enabled, and the compact constructor
         * then clips it again. UNSUPPORTED reaches here with enabled false, so its mask is 0.
         */
        public Snapshot(
            final boolean supported,
            final boolean enabled,
            final boolean connected,
            final boolean active,
            final int resourceMask,
            final int transferMask,
            final long lastEnergyJ,
            final int lastSource,
            final int lastAura,
            final int lastEssenceAureal,
            final int lastEssenceSouls,
            final int lastEssenceBlood,
            final int lastEssenceExperience
        ) {
            this(
                supported,
                enabled,
                connected,
                active,
                resourceMask,
                transferMask,
                lastEnergyJ,
                lastSource,
                lastAura,
                lastEssenceAureal,
                lastEssenceSouls,
                lastEssenceBlood,
                lastEssenceExperience,
                enabled ? resourceMask & ALL_INPUT_MASK : 0
            );
        }

        /**
         * Indices follow ESSENCE_BITS order, and any other index gives 0.
         */
        public int lastEssence(final int index) {
            return switch (index) {
                case 0 -> lastEssenceAureal;
                case 1 -> lastEssenceSouls;
                case 2 -> lastEssenceBlood;
                case 3 -> lastEssenceExperience;
                default -> 0;
            };
        }

        public static final Snapshot UNSUPPORTED = new Snapshot(
            false, false, false, false, 0, 0, 0L, 0, 0
        );

        public int enabledMask() {
            return enabledInputMask;
        }

        /**
         * Layout: bits 0 to 3 hold the flags, bits 4 to 10 the resource mask and bits 12 to 18 the
         * transfer mask. For example, supported, enabled and connected with resources
         * ENERGY|SOURCE and transfer ENERGY gives 7 | 0x30 | 0x1000 = 0x1037.
         */
        public int packedFlags() {
            return (supported ? 1 : 0)
                | (enabled ? 2 : 0)
                | (connected ? 4 : 0)
                | (active ? 8 : 0)
                | ((resourceMask & ALL_RESOURCE_MASK) << 4)
                | ((transferMask & ALL_RESOURCE_MASK) << 12);
        }
    }

    /**
     * What the handler reports for one tile. supported gates both controls and toggleFunction.
     */
    public record Connection(
        boolean supported,
        boolean connected,
        boolean active,
        int resourceMask
    ) {
        public static final Connection UNSUPPORTED = new Connection(false, false, false, 0);
    }

    public record ControlSnapshot(
        boolean supported,
        boolean inputMaster,
        boolean outputMaster,
        int inputAvailableMask,
        int outputAvailableMask,
        int configuredInputMask,
        int configuredOutputMask
    ) {
        /**
         * Reports full configured masks but nothing available and both masters off, so both
         * enabled masks compute to 0.
         */
        public static final ControlSnapshot UNSUPPORTED = new ControlSnapshot(
            false, false, false, 0, 0, ALL_INPUT_MASK, ALL_OUTPUT_MASK
        );

        /**
         * For example, with the master on, configured 0x7F and available 0x03, the result is 0x03.
         */
        public int enabledInputMask() {
            return inputMaster ? configuredInputMask & inputAvailableMask : 0;
        }

        public int enabledOutputMask() {
            return outputMaster ? configuredOutputMask & outputAvailableMask : 0;
        }
    }

    /**
     * Only connection and tick must be implemented. With the default support masks of 0, no
     * per-resource button can toggle, though the input master still can.
     */
    public interface Handler {
        Connection connection(BlockEntity tile);
        default int inputSupportMask(final BlockEntity tile) {
            return 0;
        }
        default int outputSupportMask(final BlockEntity tile) {
            return 0;
        }
        void tick(BlockEntity tile);
        default void onLoad(final BlockEntity tile) {
        }
        default void onRemoved(final BlockEntity tile) {
        }
        default void onRevived(final BlockEntity tile) {
        }
        default void onChunkUnloaded(final BlockEntity tile) {
        }
        default void onBlockRemoved(final BlockEntity tile) {
        }
        default void onOwnershipChanged(final BlockEntity tile) {
        }
        default void beforeExternalNodeCreate(final BlockEntity tile, final boolean active) {
        }
        default void afterExternalNodeDestroy(final BlockEntity tile) {
        }
        default void save(
            final BlockEntity tile,
            final CompoundTag tag,
            final HolderLookup.Provider registries
        ) {
        }
        default void load(
            final BlockEntity tile,
            final CompoundTag tag,
            final HolderLookup.Provider registries
        ) {
        }
    }
}
