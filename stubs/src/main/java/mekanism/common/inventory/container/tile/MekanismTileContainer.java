// Stand-in for Mekanism's MekanismTileContainer: only the members this mod calls.
package mekanism.common.inventory.container.tile;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.inventory.container.MekanismContainer;
import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** The menu of a machine: its slots and the machine's tracked values. */
public class MekanismTileContainer<TILE extends TileEntityMekanism> extends MekanismContainer {
    protected final TILE tile;

    public MekanismTileContainer(ContainerTypeRegistryObject<?> type, int id, Inventory inv, TILE tile) {
        super(type, id, inv);
        this.tile = tile;
        tile.addContainerTrackers(this);
        // Only the machine's slots are added here, while Mekanism's constructor also adds the
        // player's inventory slots at this point.
        addSlots();
    }

    public TILE getTileEntity() {
        return tile;
    }

    @Override
    protected void addSlots() {
        // A slot that makes no container slot is kept out of the menu.
        for (IInventorySlot slot : tile.getInventorySlots(null)) {
            InventoryContainerSlot containerSlot = slot.createContainerSlot();
            if (containerSlot != null) {
                addSlot(containerSlot);
            }
        }
    }

    public boolean canPlayerAccess(Player player) {
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return !tile.isRemoved() && tile.getLevel() != null && tile.getLevel().getBlockEntity(tile.getBlockPos()) == tile;
    }
}
