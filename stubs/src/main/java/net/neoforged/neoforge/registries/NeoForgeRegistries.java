// Stand-in for NeoForge's NeoForgeRegistries: only the registries this mod registers into.
package net.neoforged.neoforge.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ICondition;

public final class NeoForgeRegistries {
    /** The data-load condition types, by the id data files name in their "type" field. */
    public static final Registry<MapCodec<? extends ICondition>> CONDITION_SERIALIZERS =
            new MappedRegistry<>(Keys.CONDITION_CODECS, null, null);

    private NeoForgeRegistries() {}

    public static final class Keys {
        public static final ResourceKey<Registry<MapCodec<? extends ICondition>>> CONDITION_CODECS =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "condition_codecs"));

        private Keys() {}
    }
}
