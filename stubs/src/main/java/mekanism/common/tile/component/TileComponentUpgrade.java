// Stand-in for Mekanism's TileComponentUpgrade: the upgrades installed in a machine.
package mekanism.common.tile.component;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import mekanism.api.Upgrade;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class TileComponentUpgrade implements ITileComponent {
    private final TileEntityMekanism tile;
    private final Set<Upgrade> supported;
    /**
     * In this stub the counts change only through read. Mekanism's component also holds upgrade
     * item slots and methods that install and remove upgrades.
     */
    private final Map<Upgrade, Integer> upgrades = new LinkedHashMap<>();

    public TileComponentUpgrade(TileEntityMekanism tile, Set<Upgrade> supported) {
        this.tile = tile;
        this.supported = Set.copyOf(supported);
        tile.addComponent(this);
    }

    public int getUpgrades(Upgrade upgrade) {
        return upgrades.getOrDefault(upgrade, 0);
    }

    public boolean supports(Upgrade upgrade) {
        return supported.contains(upgrade);
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag saved = new CompoundTag();
        upgrades.forEach((upgrade, count) -> saved.putInt(upgrade.getRawName(), count));
        tag.put("componentUpgrade", saved);
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag saved = tag.getCompound("componentUpgrade");
        upgrades.clear();
        for (Upgrade upgrade : supported) {
            if (saved.contains(upgrade.getRawName())) {
                upgrades.put(upgrade, Math.min(upgrade.getMax(), saved.getInt(upgrade.getRawName())));
            }
        }
        supported.forEach(tile::recalculateUpgrades);
    }
}
