// Stand-in for Mekanism's ISideConfiguration: only the members this mod calls.
package mekanism.common.tile.interfaces;

import mekanism.common.tile.component.TileComponentConfig;
import mekanism.common.tile.component.TileComponentEjector;

public interface ISideConfiguration {
    TileComponentConfig getConfig();

    TileComponentEjector getEjector();
}
