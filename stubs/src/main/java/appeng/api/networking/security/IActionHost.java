// Stand-in for AE2's IActionHost: only the members this mod calls.
package appeng.api.networking.security;

import appeng.api.networking.IGridNode;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface IActionHost {
    @Nullable
    IGridNode getActionableNode();
}
