// Stand-in for Nature's Aura's NaturesAuraAPI: only the members this mod calls.
package de.ellpeck.naturesaura.api;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class NaturesAuraAPI {

    public static final Map<ResourceLocation, IAuraType> AURA_TYPES = new LinkedHashMap<>();
    public static final IAuraType TYPE_OVERWORLD = register("overworld", "overworld", 0x89CC4C);
    public static final IAuraType TYPE_NETHER = register("nether", "the_nether", 0x871C0C);
    public static final IAuraType TYPE_END = register("end", "the_end", 0x302624);

    public static final BlockCapability<IAuraContainer, Direction> AURA_CONTAINER_BLOCK_CAPABILITY =
            BlockCapability.createSided(ResourceLocation.fromNamespaceAndPath("naturesaura", "aura_container"),
                    IAuraContainer.class);

    /** Aura a projectile of each entity type generates; filled by the host's content. */
    public static final Map<EntityType<?>, Integer> PROJECTILE_GENERATIONS = new HashMap<>();
    /** Block a botanist's pickaxe turns each block into. */
    public static final BiMap<BlockState, BlockState> BOTANIST_PICKAXE_CONVERSIONS = HashBiMap.create();

    private NaturesAuraAPI() {
    }

    private static IAuraType register(String name, String dimension, int color) {
        IAuraType type = new AuraType(ResourceLocation.fromNamespaceAndPath("naturesaura", name),
                ResourceLocation.withDefaultNamespace(dimension), color);
        AURA_TYPES.put(type.getName(), type);
        return type;
    }

    private record AuraType(ResourceLocation getName, ResourceLocation getDimension, int getColor) implements IAuraType {
    }
}
