// Stand-in for Jade's IBlockComponentProvider: only the members this mod calls.
package snownee.jade.api;

import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.config.IPluginConfig;

/** Client side: adds lines to the tooltip of the block the player looks at. */
public interface IBlockComponentProvider {
    void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config);

    ResourceLocation getUid();
}
