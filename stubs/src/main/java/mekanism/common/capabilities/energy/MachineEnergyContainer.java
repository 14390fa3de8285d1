// Stand-in for Mekanism's MachineEnergyContainer: only the members this mod calls.
package mekanism.common.capabilities.energy;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.energy.IEnergyContainer;
import mekanism.common.tile.base.TileEntityMekanism;

/**
 * A machine's energy buffer: others may insert but not extract; the machine draws its per-tick
 * usage internally. Capacity and base usage come from the machine type.
 */
public class MachineEnergyContainer<TILE extends TileEntityMekanism> implements IEnergyContainer {
    private final IContentsListener listener;
    private final long maxEnergy;
    private long energyPerTick;
    private long stored;

    /**
     * The tile is not kept in this stub, so the energy per tick never follows installed upgrades;
     * Mekanism's container recomputes it from the tile's upgrades.
     */
    protected MachineEnergyContainer(long maxEnergy, long baseEnergyPerTick, TILE tile, IContentsListener listener) {
        this.maxEnergy = maxEnergy;
        this.energyPerTick = baseEnergyPerTick;
        this.listener = listener;
    }

    public static <TILE extends TileEntityMekanism> MachineEnergyContainer<TILE> input(TILE tile, IContentsListener listener) {
        var machine = tile.getMachineType();
        return new MachineEnergyContainer<>(machine == null ? 0 : machine.getStorage(), machine == null ? 0 : machine.getUsage(),
                tile, listener);
    }

    @Override
    public long getEnergy() {
        return stored;
    }

    @Override
    public void setEnergy(long energy) {
        long clamped = Math.max(0, Math.min(energy, maxEnergy));
        if (clamped != stored) {
            stored = clamped;
            if (listener != null) {
                listener.onContentsChanged();
            }
        }
    }

    @Override
    public long getMaxEnergy() {
        return maxEnergy;
    }

    @Override
    public long insert(long amount, Action action, AutomationType automationType) {
        if (amount <= 0) {
            return amount;
        }
        long accepted = Math.min(amount, getNeeded());
        if (action.execute() && accepted > 0) {
            setEnergy(stored + accepted);
        }
        return amount - accepted;
    }

    @Override
    public long extract(long amount, Action action, AutomationType automationType) {
        if (amount <= 0 || automationType == AutomationType.EXTERNAL) {
            return 0;
        }
        long taken = Math.min(amount, stored);
        if (action.execute() && taken > 0) {
            setEnergy(stored - taken);
        }
        return taken;
    }

    public long getEnergyPerTick() {
        return energyPerTick;
    }

    public void setEnergyPerTick(long energyPerTick) {
        this.energyPerTick = energyPerTick;
    }
}
