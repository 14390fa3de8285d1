// Stand-in for Mekanism's ItemConfigurator: only the members this mod calls. The configurator, the
// tool a player clicks Mekanism blocks with to configure them.
package mekanism.common.item;

import net.minecraft.world.item.Item;

public class ItemConfigurator extends Item {
    public ItemConfigurator(Item.Properties properties) {
        super(properties);
    }
}
