// Stand-in for AE2's StorageHelper: only the members this mod calls. Every operation of
// getAmountPerOperation() units costs 1 AE of grid power; the move is cut down to what the power covers.
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    public static long poweredInsert(IEnergyService energy, MEStorage storage, AEKey what, long amount,
            IActionSource source) {
        return poweredInsert(energy, storage, what, amount, source, Actionable.MODULATE);
    }

    public static long poweredInsert(IEnergyService energy, MEStorage storage, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        return powered(energy, what, storage.insert(what, amount, Actionable.SIMULATE, source), mode,
                possible -> storage.insert(what, possible, Actionable.MODULATE, source));
    }

    public static long poweredExtraction(IEnergyService energy, MEStorage storage, AEKey what, long amount,
            IActionSource source, Actionable mode) {
        return powered(energy, what, storage.extract(what, amount, Actionable.SIMULATE, source), mode,
                possible -> storage.extract(what, possible, Actionable.MODULATE, source));
    }

    private static long powered(IEnergyService energy, AEKey what, long possible, Actionable mode,
            java.util.function.LongUnaryOperator commit) {
        if (possible <= 0) {
            return 0;
        }
        double perOperation = Math.max(1, what.getType().getAmountPerOperation());
        // Power is priced with PowerMultiplier.ONE here, while AE2 uses PowerMultiplier.CONFIG, so
        // the cost does not follow the configured multiplier.
        double available = energy.extractAEPower(possible / perOperation, Actionable.SIMULATE, PowerMultiplier.ONE);
        possible = Math.min(possible, (long) Math.floor(available * perOperation + 1.0E-9D));
        if (possible <= 0 || mode == Actionable.SIMULATE) {
            return Math.max(0, possible);
        }
        energy.extractAEPower(possible / perOperation, Actionable.MODULATE, PowerMultiplier.ONE);
        long moved = commit.applyAsLong(possible);
        if (moved < possible) {
            energy.injectPower((possible - moved) / perOperation, Actionable.MODULATE);
        }
        return moved;
    }
}
