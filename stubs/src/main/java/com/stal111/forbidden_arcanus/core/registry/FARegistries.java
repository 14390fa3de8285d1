// Stand-in for Forbidden & Arcanus's FARegistries: its datapack registry keys and its two built-in registries.
package com.stal111.forbidden_arcanus.core.registry;

import com.stal111.forbidden_arcanus.common.block.entity.clibano.residue.ResidueType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.circle.MagicCircleType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.input.EssenceDataInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.input.EssenceStorageInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.input.HephaestusForgeInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.RitualResult;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerDefinition;
import com.stal111.forbidden_arcanus.common.item.modifier.ItemModifier;
import com.stal111.forbidden_arcanus.core.init.ModItems;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class FARegistries {
    public static final ResourceKey<Registry<Ritual>> RITUAL = key("ritual");
    public static final ResourceKey<Registry<EnhancerDefinition>> ENHANCER_DEFINITION = key("enhancer_definition");
    public static final ResourceKey<Registry<ItemModifier>> ITEM_MODIFIER = key("item_modifier");
    public static final ResourceKey<Registry<ResidueType>> RESIDUE_TYPE = key("residue_type");
    public static final ResourceKey<Registry<MagicCircleType>> MAGIC_CIRCLE = key("magic_circle");

    public static final Registry<HephaestusForgeInput> FORGE_INPUT_REGISTRY =
            new MappedRegistry<>(key("forge_input"), null, null);
    public static final Registry<RitualResult.Type> RITUAL_RESULT_TYPE_REGISTRY =
            new MappedRegistry<>(key("ritual_result_type"), null, null);

    public static final RitualResult.Type CREATE_ITEM = resultType("create_item");
    public static final RitualResult.Type TRANSMUTE_INPUT = resultType("transmute_input");
    public static final RitualResult.Type UPGRADE_TIER = resultType("upgrade_tier");

    static {
        FORGE_INPUT_REGISTRY.register(id("essence_data"), new EssenceDataInput());
        FORGE_INPUT_REGISTRY.register(id("essence_storage"), new EssenceStorageInput());
    }

    private FARegistries() {}

    /**
     * What the mod's loading does in the game: registers its items and adds its (empty) data pack registries
     * to the server's registries, for data packs to fill.
     */
    public static void bootstrap(RegistryAccess registries) {
        // Reading a ModItems field makes that class initialise and register every item it names,
        // whereas in the mod the loader registers its items.
        ModItems.ESSENCE_UTREM_JAR.get();
        for (ResourceKey<? extends Registry<?>> key : List.of(RITUAL, ENHANCER_DEFINITION, ITEM_MODIFIER, RESIDUE_TYPE,
                MAGIC_CIRCLE)) {
            addEmpty(registries, key);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> void addEmpty(RegistryAccess registries, ResourceKey<? extends Registry<?>> key) {
        ResourceKey<Registry<T>> typed = (ResourceKey<Registry<T>>) key;
        registries.add(typed, new MappedRegistry<>(typed, null, null));
    }

    private static <T> ResourceKey<Registry<T>> key(String path) {
        return ResourceKey.createRegistryKey(id(path));
    }

    private static RitualResult.Type resultType(String path) {
        return RITUAL_RESULT_TYPE_REGISTRY.register(id(path), new RitualResult.Type());
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", path);
    }
}
