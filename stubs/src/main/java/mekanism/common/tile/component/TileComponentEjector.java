// Stand-in for Mekanism's TileComponentEjector: pushes output items out of the sides set to eject.
package mekanism.common.tile.component;

import java.util.EnumSet;
import java.util.Set;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.RelativeSide;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.config.ConfigInfo;
import mekanism.common.tile.component.config.slot.ISlotInfo;
import mekanism.common.tile.component.config.slot.InventorySlotInfo;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class TileComponentEjector implements ITileComponent {
    private final TileEntityMekanism tile;
    private TileComponentConfig config;
    private final Set<TransmissionType> outputTypes = EnumSet.noneOf(TransmissionType.class);

    public TileComponentEjector(TileEntityMekanism tile) {
        this.tile = tile;
        tile.addComponent(this);
    }

    public TileComponentEjector setOutputData(TileComponentConfig config, TransmissionType... types) {
        this.config = config;
        for (TransmissionType type : types) {
            ConfigInfo info = config.getConfig(type);
            if (info != null) {
                info.setCanEject(true);
                outputTypes.add(type);
            }
        }
        return this;
    }

    /** Moves items of the output slots of each ejecting side into the neighbouring machine. */
    public void tickServer() {
        if (config == null || !outputTypes.contains(TransmissionType.ITEM) || tile.getLevel() == null) {
            return;
        }
        ConfigInfo info = config.getConfig(TransmissionType.ITEM);
        if (!info.isEjecting()) {
            return;
        }
        for (RelativeSide side : RelativeSide.values()) {
            ISlotInfo slotInfo = info.getSlotInfo(info.getDataType(side));
            if (!(slotInfo instanceof InventorySlotInfo inventoryInfo) || !slotInfo.canOutput()) {
                continue;
            }
            Direction direction = side.getDirection(tile.getDirection());
            BlockEntity neighbour = tile.getLevel().getBlockEntity(tile.getBlockPos().relative(direction));
            // In this stub only a neighbour that is a TileEntityMekanism receives items.
            // Mekanism's ejector pushes into any neighbouring block that exposes an item handler,
            // such as a chest.
            if (!(neighbour instanceof TileEntityMekanism target)) {
                continue;
            }
            for (IInventorySlot slot : inventoryInfo.getSlots()) {
                for (IInventorySlot targetSlot : target.getInventorySlots(direction.getOpposite())) {
                    if (slot.isEmpty()) {
                        break;
                    }
                    ItemStack remainder = targetSlot.insertItem(slot.getStack(), Action.EXECUTE, AutomationType.EXTERNAL);
                    slot.setStack(remainder);
                }
            }
        }
    }

    /**
     * This stub saves and loads nothing for the ejector, whereas Mekanism's ejector keeps its
     * strict-input flag and colour settings in the tag.
     */
    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries) {
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries) {
    }
}
