// Stand-in for Mekanism's ConfigInfo: only the members this mod calls.
package mekanism.common.tile.component.config;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import mekanism.api.RelativeSide;
import mekanism.common.tile.component.config.slot.ISlotInfo;

import net.minecraft.nbt.CompoundTag;

/** One transmission type's side configuration: the data type of each side and what each data type exposes. */
public class ConfigInfo {
    private final Map<RelativeSide, DataType> sideConfig = new EnumMap<>(RelativeSide.class);
    private final Map<DataType, ISlotInfo> slotInfo = new LinkedHashMap<>();
    private boolean canEject;
    private boolean ejecting;

    public ConfigInfo() {
        for (RelativeSide side : RelativeSide.values()) {
            sideConfig.put(side, DataType.NONE);
        }
    }

    public void addSlotInfo(DataType dataType, ISlotInfo info) {
        slotInfo.put(dataType, info);
    }

    public ISlotInfo getSlotInfo(DataType dataType) {
        return slotInfo.get(dataType);
    }

    public Set<DataType> getSupportedDataTypes() {
        return slotInfo.keySet();
    }

    public DataType getDataType(RelativeSide side) {
        return sideConfig.get(side);
    }

    public void setDataType(DataType dataType, RelativeSide... sides) {
        for (RelativeSide side : sides) {
            sideConfig.put(side, dataType);
        }
    }

    public boolean canEject() {
        return canEject;
    }

    public void setCanEject(boolean canEject) {
        this.canEject = canEject;
    }

    public boolean isEjecting() {
        return canEject && ejecting;
    }

    public void setEjecting(boolean ejecting) {
        this.ejecting = ejecting;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        sideConfig.forEach((side, type) -> tag.putString(side.name(), type.name()));
        tag.putBoolean("ejecting", ejecting);
        return tag;
    }

    public void load(CompoundTag tag) {
        for (RelativeSide side : RelativeSide.values()) {
            if (tag.contains(side.name())) {
                sideConfig.put(side, DataType.valueOf(tag.getString(side.name())));
            }
        }
        if (tag.contains("ejecting")) {
            ejecting = tag.getBoolean("ejecting");
        }
    }
}
