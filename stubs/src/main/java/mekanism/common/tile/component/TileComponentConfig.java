// Stand-in for Mekanism's TileComponentConfig: the side configuration of a machine per transmission type.
package mekanism.common.tile.component;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

public class TileComponentConfig implements ITileComponent {
    public final TileEntityMekanism tile;
    private final Map<TransmissionType, ConfigInfo> configInfo = new EnumMap<>(TransmissionType.class);

    public TileComponentConfig(TileEntityMekanism tile, Set<TransmissionType> types) {
        this.tile = tile;
        for (TransmissionType type : types) {
            configInfo.put(type, new ConfigInfo());
        }
        tile.addComponent(this);
    }

    public ConfigInfo getConfig(TransmissionType type) {
        return configInfo.get(type);
    }

    public ISlotInfo getSlotInfo(TransmissionType type, Direction side) {
        ConfigInfo info = configInfo.get(type);
        if (info == null || side == null) {
            return null;
        }
        return info.getSlotInfo(info.getDataType(RelativeSide.fromDirections(tile.getDirection(), side)));
    }

    /** The item slots a side exposes (none for a side set to NONE). */
    public List<IInventorySlot> getInventorySlots(Direction side) {
        return getSlotInfo(TransmissionType.ITEM, side) instanceof InventorySlotInfo info ? info.getSlots() : List.of();
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag config = new CompoundTag();
        configInfo.forEach((type, info) -> config.put(type.name(), info.save()));
        tag.put("componentConfig", config);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag config = tag.getCompound("componentConfig");
        configInfo.forEach((type, info) -> {
            if (config.contains(type.name())) {
                info.load(config.getCompound(type.name()));
            }
        });
    }
}
