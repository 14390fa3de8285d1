// Stand-in for AE2's IInWorldGridNodeHost: only the members this mod calls.
package appeng.api.networking;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface IInWorldGridNodeHost {
    @Nullable
    IGridNode getGridNode(@Nullable Direction direction);

    default AECableType getCableConnectionType(Direction direction) {
        return AECableType.GLASS;
    }
}
