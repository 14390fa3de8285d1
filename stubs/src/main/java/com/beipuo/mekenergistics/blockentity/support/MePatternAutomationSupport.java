// Stand-in for MekEnergistics's pattern automation support: only the members this mod calls.
package com.beipuo.mekenergistics.blockentity.support;

import com.beipuo.mekenergistics.api.upgrade.IMePatternAutomationHost;
import com.beipuo.mekenergistics.upgrade.MeUpgradeRecipeMachineRuntime;
import com.beipuo.mekenergistics.upgrade.MeUpgradeType;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.item.ItemStack;

/**
 * The ME side of a pattern automation host: it offers its patterns while the machine holds the
 * pattern upgrade, and pushes a pattern's inputs into the host's input slots.
 */
public class MePatternAutomationSupport extends AbstractMeAeSupport {
    public MePatternAutomationSupport(TileEntityMekanism ownerTile) {
        super(ownerTile);
    }

    @Override
    protected boolean canRun(MeItemPattern pattern) {
        return ownerTile instanceof IMePatternAutomationHost host && host.meSupportsPatternAutomation()
                && MeUpgradeRecipeMachineRuntime.of(ownerTile).upgrades().has(MeUpgradeType.PATTERN);
    }

    /**
     * A host that groups parallel inputs gets each input spread over its input slots, one share a
     * lane. Either every input goes in, or the slots are put back as they were.
     */
    @Override
    protected boolean insertInputs(List<ItemStack> inputs) {
        IMePatternAutomationHost host = (IMePatternAutomationHost) ownerTile;
        if (host.meIsBusy()) {
            return false;
        }
        List<IInventorySlot> slots = host.mePatternItemInputs();
        List<ItemStack> before = slots.stream().map(slot -> slot.getStack().copy()).toList();
        for (ItemStack input : inputs) {
            if (!insert(slots, input, host.meGroupParallelItemInputs())) {
                for (int index = 0; index < slots.size(); index++) {
                    slots.get(index).setStack(before.get(index));
                }
                return false;
            }
        }
        return true;
    }

    private static boolean insert(List<IInventorySlot> slots, ItemStack stack, boolean parallel) {
        int left = parallel ? 0 : stack.getCount();
        for (int lane = 0; parallel && lane < slots.size(); lane++) {
            int share = stack.getCount() / slots.size() + (lane < stack.getCount() % slots.size() ? 1 : 0);
            if (share > 0) {
                left += slots.get(lane).insertItem(stack.copyWithCount(share), Action.EXECUTE, AutomationType.EXTERNAL).getCount();
            }
        }
        for (int index = 0; left > 0 && index < slots.size(); index++) {
            left = slots.get(index).insertItem(stack.copyWithCount(left), Action.EXECUTE, AutomationType.EXTERNAL).getCount();
        }
        return left == 0;
    }
}
