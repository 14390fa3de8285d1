// Stand-in for Mekanism's TileEntityTypeDeferredRegister: only the members this mod calls.
package mekanism.common.registration.impl;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers block entity types, each named after and valid for one block. */
public class TileEntityTypeDeferredRegister {
    private final DeferredRegister<BlockEntityType<?>> types;

    public TileEntityTypeDeferredRegister(String modid) {
        types = new DeferredRegister<>(Registries.BLOCK_ENTITY_TYPE, modid) {
            @Override
            @SuppressWarnings("unchecked")
            protected <I extends BlockEntityType<?>> DeferredHolder<BlockEntityType<?>, I> createHolder(
                    ResourceKey<? extends Registry<BlockEntityType<?>>> registryKey, ResourceLocation id) {
                return (DeferredHolder<BlockEntityType<?>, I>) (Object) new TileEntityTypeRegistryObject<>(id);
            }
        };
    }

    public <BE extends BlockEntity> Builder<BE> mekBuilder(BlockRegistryObject<?, ?> block, BlockEntityType.BlockEntitySupplier<BE> factory) {
        return new Builder<>(block, factory);
    }

    public void register(IEventBus bus) {
        types.register(bus);
    }

    public final class Builder<BE extends BlockEntity> {
        private final BlockRegistryObject<?, ?> block;
        private final BlockEntityType.BlockEntitySupplier<BE> factory;
        private BlockEntityTicker<BE> serverTicker;

        private Builder(BlockRegistryObject<?, ?> block, BlockEntityType.BlockEntitySupplier<BE> factory) {
            this.block = block;
            this.factory = factory;
        }

        /**
         * Only a server ticker can be set in this stub, whereas Mekanism's builder also takes a
         * client ticker.
         */
        public Builder<BE> serverTicker(BlockEntityTicker<BE> ticker) {
            this.serverTicker = ticker;
            return this;
        }

        public TileEntityTypeRegistryObject<BE> build() {
            return (TileEntityTypeRegistryObject<BE>) types.<BlockEntityType<BE>>register(block.getName(),
                    () -> new BlockEntityType<>(factory, Set.of(block.get()), serverTicker));
        }
    }
}
