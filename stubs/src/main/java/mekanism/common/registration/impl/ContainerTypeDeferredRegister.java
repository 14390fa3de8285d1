// Stand-in for Mekanism's ContainerTypeDeferredRegister: only the members this mod calls.
package mekanism.common.registration.impl;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers machine menu types. */
public class ContainerTypeDeferredRegister {
    private final DeferredRegister<MenuType<?>> types;

    public ContainerTypeDeferredRegister(String modid) {
        types = new DeferredRegister<>(Registries.MENU, modid) {
            @Override
            @SuppressWarnings("unchecked")
            protected <I extends MenuType<?>> DeferredHolder<MenuType<?>, I> createHolder(
                    ResourceKey<? extends Registry<MenuType<?>>> registryKey, ResourceLocation id) {
                return (DeferredHolder<MenuType<?>, I>) (Object) new ContainerTypeRegistryObject<>(id);
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <TILE extends BlockEntity, CONTAINER extends AbstractContainerMenu> ContainerTypeRegistryObject<CONTAINER> register(
            String name, Class<TILE> tileClass, TileContainerFactory<TILE, CONTAINER> factory) {
        // This stub casts the third factory argument straight to the tile class, while Mekanism
        // reads the tile's position from the opening packet and looks the tile up in the client
        // world.
        return (ContainerTypeRegistryObject<CONTAINER>) types.<MenuType<CONTAINER>>register(name,
                () -> new MenuType<>((id, inventory, tile) -> factory.create(id, inventory, tileClass.cast(tile))));
    }

    public void register(IEventBus bus) {
        types.register(bus);
    }

    @FunctionalInterface
    public interface TileContainerFactory<TILE, CONTAINER> {
        CONTAINER create(int id, Inventory inventory, TILE tile);
    }
}
