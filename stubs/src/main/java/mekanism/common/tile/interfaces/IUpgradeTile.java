// Stand-in for Mekanism's IUpgradeTile: a tile that may hold upgrades.
package mekanism.common.tile.interfaces;

import mekanism.common.tile.component.TileComponentUpgrade;

public interface IUpgradeTile {
    TileComponentUpgrade getComponent();
}
