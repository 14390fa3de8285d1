// Stand-in for Mekanism's ContainerTypeRegistryObject: only the members this mod calls.
package mekanism.common.registration.impl;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.registries.DeferredHolder;

public class ContainerTypeRegistryObject<CONTAINER extends AbstractContainerMenu> extends DeferredHolder<MenuType<?>, MenuType<CONTAINER>> {
    public ContainerTypeRegistryObject(ResourceLocation id) {
        super(ResourceKey.create(Registries.MENU, id));
    }
}
