// Stand-in for AE2's own loading: registers the ME interface block, its block entity type, the
// processing pattern item and the generic internal inventory on the interface, on the mod bus
// ahead of the add-ons (as AE2 loads first).
package appeng.core;

import appeng.api.AECapabilities;
import appeng.block.misc.InterfaceBlock;
import appeng.blockentity.misc.InterfaceBlockEntity;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class AppEngBootstrap {
    public static final Block INTERFACE = new InterfaceBlock();
    public static final BlockEntityType<InterfaceBlockEntity> INTERFACE_TYPE =
            new BlockEntityType<>(InterfaceBlockEntity::new, Set.of(INTERFACE), null);
    /** The item an encoded processing pattern is written on. */
    public static final Item PROCESSING_PATTERN = new Item(new Item.Properties());

    private AppEngBootstrap() {
    }

    public static void register(IEventBus modBus) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("ae2", "interface");
        modBus.addListener((RegisterEvent event) -> {
            event.register(Registries.BLOCK, id, () -> INTERFACE);
            event.register(Registries.BLOCK_ENTITY_TYPE, id, () -> INTERFACE_TYPE);
            event.register(Registries.ITEM, ResourceLocation.fromNamespaceAndPath("ae2", "processing_pattern"),
                    () -> PROCESSING_PATTERN);
        });
        modBus.addListener((RegisterCapabilitiesEvent event) -> event.registerBlock(AECapabilities.GENERIC_INTERNAL_INV,
                (level, pos, state, blockEntity, side) -> blockEntity instanceof InterfaceBlockEntity face
                        ? face.getStorage() : null, INTERFACE));
    }
}
