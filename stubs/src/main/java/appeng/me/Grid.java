// Stand-in for AE2's grid: the nodes joined together, with one ME storage of a fixed byte
// capacity, one energy store and the crafting providers of its nodes. Grids merge when nodes
// connect and never split.
package appeng.me;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Grid implements IGrid, IStorageService, IEnergyService {
    final Set<GridNode> nodes = new LinkedHashSet<>();
    private final Map<AEKey, Long> stored = new LinkedHashMap<>();
    private long capacityBytes;
    private double power;
    private double maxPower;
    private final MEStorage inventory = new MEStorage() {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (what == null || amount <= 0) {
                return 0;
            }
            long perByte = Math.max(1, what.getType().getAmountPerByte());
            long current = stored.getOrDefault(what, 0L);
            // Only the bytes of the amounts count here. An AE2 storage cell also charges bytes for
            // each stored type and holds a limited number of types.
            long freeBytes = Math.max(0, capacityBytes - usedBytes());
            long room;
            try {
                room = Math.multiplyExact(Math.addExact(ceilDiv(current, perByte), freeBytes), perByte) - current;
            } catch (ArithmeticException huge) {
                room = Long.MAX_VALUE - current;
            }
            long accepted = Math.max(0, Math.min(amount, room));
            if (accepted > 0 && mode == Actionable.MODULATE) {
                stored.put(what, current + accepted);
            }
            return accepted;
        }

        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            long current = what == null ? 0 : stored.getOrDefault(what, 0L);
            long taken = Math.max(0, Math.min(amount, current));
            if (taken > 0 && mode == Actionable.MODULATE) {
                if (taken == current) {
                    stored.remove(what);
                } else {
                    stored.put(what, current - taken);
                }
            }
            return taken;
        }
    };

    /** A lone node on a new grid holding the given storage and power: a network to connect to. */
    public static GridNode createNetwork(long storageBytes, double storedPower, double maxPower) {
        GridNode node = new GridNode(Map.of());
        node.grid.capacityBytes = storageBytes;
        node.grid.maxPower = maxPower;
        node.grid.power = Math.min(storedPower, maxPower);
        return node;
    }

    private static long ceilDiv(long value, long divisor) {
        return (value + divisor - 1) / divisor;
    }

    private long usedBytes() {
        long used = 0;
        for (Map.Entry<AEKey, Long> entry : stored.entrySet()) {
            used += ceilDiv(entry.getValue(), Math.max(1, entry.getKey().getType().getAmountPerByte()));
        }
        return used;
    }

    void absorb(Grid other) {
        for (GridNode node : other.nodes) {
            node.grid = this;
            nodes.add(node);
        }
        other.stored.forEach((key, amount) -> stored.merge(key, amount, Long::sum));
        capacityBytes += other.capacityBytes;
        power += other.power;
        maxPower += other.maxPower;
        other.nodes.clear();
        other.stored.clear();
    }

    @Override
    public IStorageService getStorageService() {
        return this;
    }

    @Override
    public IEnergyService getEnergyService() {
        return this;
    }

    @Override
    public MEStorage getInventory() {
        return inventory;
    }

    @Override
    public double getStoredPower() {
        return power;
    }

    @Override
    public double getMaxStoredPower() {
        return maxPower;
    }

    @Override
    public double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier) {
        double wanted = Math.max(0, amount * multiplier.multiplier);
        double taken = Math.min(wanted, power);
        if (mode == Actionable.MODULATE) {
            power -= taken;
        }
        return taken / multiplier.multiplier;
    }

    @Override
    public double injectPower(double amount, Actionable mode) {
        double accepted = Math.max(0, Math.min(amount, maxPower - power));
        if (mode == Actionable.MODULATE) {
            power += accepted;
        }
        return amount - accepted;
    }

    public List<ICraftingProvider> getCraftingProviders() {
        List<ICraftingProvider> providers = new ArrayList<>();
        for (GridNode node : nodes) {
            ICraftingProvider provider = node.getService(ICraftingProvider.class);
            if (provider != null) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * The crafting CPU's part for one craft of a pattern: takes the inputs (the first possible
     * input the storage holds enough of) from storage and pushes them to a provider offering the
     * pattern. Everything goes back to storage when an input is short or no provider takes them.
     */
    public boolean craft(IPatternDetails pattern, IActionSource source) {
        IPatternDetails.IInput[] inputs = pattern.getInputs();
        KeyCounter[] holders = new KeyCounter[inputs.length];
        boolean complete = true;
        for (int i = 0; i < inputs.length; i++) {
            holders[i] = new KeyCounter();
            boolean found = false;
            for (GenericStack choice : inputs[i].getPossibleInputs()) {
                long needed = choice.amount() * inputs[i].getMultiplier();
                if (inventory.extract(choice.what(), needed, Actionable.SIMULATE, source) == needed) {
                    holders[i].add(choice.what(), inventory.extract(choice.what(), needed, Actionable.MODULATE, source));
                    found = true;
                    break;
                }
            }
            if (!found) {
                complete = false;
                break;
            }
        }
        if (complete) {
            // Providers are tried in the order their nodes joined the grid. AE2 tries them by
            // their priority setting.
            for (ICraftingProvider provider : getCraftingProviders()) {
                if (!provider.isBusy() && provider.getAvailablePatterns().contains(pattern)
                        && provider.pushPattern(pattern, holders)) {
                    return true;
                }
            }
        }
        for (KeyCounter holder : holders) {
            if (holder != null) {
                holder.forEach(entry -> inventory.insert(entry.getKey(), entry.getLongValue(), Actionable.MODULATE, source));
            }
        }
        return false;
    }
}
