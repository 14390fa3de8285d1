// Stand-in for Mekanism's TileEntityTypeRegistryObject: only the members this mod calls.
package mekanism.common.registration.impl;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;

public class TileEntityTypeRegistryObject<BE extends BlockEntity> extends DeferredHolder<BlockEntityType<?>, BlockEntityType<BE>> {
    public TileEntityTypeRegistryObject(ResourceLocation id) {
        super(ResourceKey.create(Registries.BLOCK_ENTITY_TYPE, id));
    }
}
