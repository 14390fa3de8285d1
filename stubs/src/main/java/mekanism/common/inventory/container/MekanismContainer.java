// Stand-in for Mekanism's MekanismContainer: only the members this mod calls.
package mekanism.common.inventory.container;

import java.util.ArrayList;
import java.util.List;

import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.sync.ISyncableData;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

/** A menu with tracked values that are copied from the server menu to the client menu. */
public abstract class MekanismContainer extends AbstractContainerMenu {
    private final List<ISyncableData> trackedData = new ArrayList<>();
    private final List<InventoryContainerSlot> inventoryContainerSlots = new ArrayList<>();

    protected MekanismContainer(ContainerTypeRegistryObject<?> type, int id, Inventory inv) {
        super(type == null || !type.isBound() ? null : type.get(), id);
    }

    public void track(ISyncableData data) {
        trackedData.add(data);
    }

    /** Copies every tracked value of this (server) menu into the matching tracker of the client menu. */
    public void syncTo(MekanismContainer client) {
        for (int index = 0; index < trackedData.size() && index < client.trackedData.size(); index++) {
            client.trackedData.get(index).receive(trackedData.get(index).read());
        }
    }

    @Override
    protected Slot addSlot(Slot slot) {
        if (slot instanceof InventoryContainerSlot containerSlot) {
            inventoryContainerSlots.add(containerSlot);
        }
        return super.addSlot(slot);
    }

    public List<InventoryContainerSlot> getInventoryContainerSlots() {
        return List.copyOf(inventoryContainerSlots);
    }

    protected void addSlots() {
    }

    protected int getInventoryYOffset() {
        return 84;
    }

    protected int getInventoryXOffset() {
        return 8;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
