// Stand-in for Mekanism's EnergyInventorySlot: only the members this mod calls.
package mekanism.common.inventory.slot;

import java.util.function.Supplier;

import mekanism.api.IContentsListener;
import mekanism.api.energy.IEnergyContainer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The slot that charges a machine from an energy item. The stand-in world has no energy items, so it accepts nothing. */
public class EnergyInventorySlot extends BasicInventorySlot {
    private EnergyInventorySlot(IContentsListener listener, int x, int y) {
        super(alwaysTrueBi, alwaysTrueBi, EnergyInventorySlot::holdsEnergy, listener, x, y);
    }

    /**
     * Always false here, so no item fits, while Mekanism's slot takes energy items and items that
     * convert to energy.
     */
    private static boolean holdsEnergy(ItemStack stack) {
        return false;
    }

    public static EnergyInventorySlot fillOrConvert(IEnergyContainer energyContainer, Supplier<Level> levelSupplier,
            IContentsListener listener, int x, int y) {
        return new EnergyInventorySlot(listener, x, y);
    }

    public void fillContainerOrConvert() {
    }
}
