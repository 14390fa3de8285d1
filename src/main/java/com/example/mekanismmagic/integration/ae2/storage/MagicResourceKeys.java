/*
 * Registry and lookup for the magic resources exposed to AE2. It owns the custom key type and the
 * table of extension resources, which the static block seeds with four essence channels. It also
 * decides how an id becomes an AE2 key: Source maps to Ars Energistique's key when that mod is
 * present and to an own key otherwise, registered extensions and Nature's Aura types get
 * MagicResourceKey instances, and any other id yields null. resourceId reverses that mapping, and
 * the remaining methods supply names, icons, key types and the sorted resource list, each
 * depending on which companion mods are loaded.
 */
package com.example.mekanismmagic.integration.ae2.storage;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;
import com.mojang.serialization.MapCodec;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class MagicResourceKeys {
    public static final ResourceLocation SOURCE_ID = ResourceLocation.parse("ars_nouveau:source");
    public static final int ESSENCE_CHANNELS = 4;
    /**
     * Key type for MagicResourceKey; packets are read back as the single resource id that
     * MagicResourceKey.writeToPacket writes.
     */
    public static final AEKeyType TYPE = new AEKeyType(
            ResourceLocation.parse("mekanism_magic:magic"), MagicResourceKey.class,
            Component.translatable("mekanism_magic.storage.magic")) {
        @Override
        public MapCodec<MagicResourceKey> codec() {
            return MagicResourceKey.CODEC;
        }

        @Override
        public AEKey readFromPacket(RegistryFriendlyByteBuf buffer) {
            return new MagicResourceKey(buffer.readResourceLocation());
        }

        @Override
        public int getAmountPerByte() {
            // Delegates to unitsPerByte, so the key type and callers of unitsPerByte both see 1000
            // units per byte.
            return unitsPerByte();
        }

        @Override
        public int getAmountPerOperation() {
            return 1000;
        }
    };
    /**
     * Insertion-ordered table of extension resources by id; writes go through the synchronized
     * register.
     */
    private static final Map<ResourceLocation, Definition> EXTENSIONS = new LinkedHashMap<>();
    // Ars Energistique's Source key, looked up lazily on first use; OWN_SOURCE is used when it is absent.
    private static AEKey nativeSource;
    /**
     * Set once the lookup has finished, so an absent Ars Energistique is not checked again on
     * later calls.
     */
    private static boolean nativeSourceResolved;
    private static final AEKey OWN_SOURCE = new MagicResourceKey(SOURCE_ID);

    static {
        // names and icons are parallel arrays indexed by the same channel number used with
        // EssenceResources.IDS, e.g. channel 0 pairs "aureal" with the "aureal_bottle" icon.
        String[] names = {"aureal", "souls", "blood", "experience"};
        String[] icons = {"aureal_bottle", "soul", "blood_test_tube", "xpetrified_orb"};
        for (int channel = 0; channel < ESSENCE_CHANNELS; channel++) {
            register(EssenceResources.IDS.get(channel),
                    Component.translatable("mekanism_magic.storage.essence." + names[channel]),
                    ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", icons[channel]));
        }
    }

    private MagicResourceKeys() {
    }

    public static int unitsPerByte() {
        return 1000;
    }

    @Nullable
    public static AEKey essence(int channel) {
        // Channels outside 0..3 give null, e.g. -1 or 4; in-range channels resolve through key to
        // their registered essence id.
        return channel < 0 || channel >= ESSENCE_CHANNELS ? null : key(EssenceResources.IDS.get(channel));
    }

    public static int essenceChannel(ResourceLocation id) {
        return EssenceResources.channel(id);
    }

    public static synchronized AEKey source() {
        // Resolution runs once; synchronized stops concurrent first calls from racing the lookup.
        if (!nativeSourceResolved) {
            if (ModCompatibility.loaded("arseng")) {
                try {
                    // Read by reflection so this class loads without Ars Energistique on the
                    // classpath.
                    nativeSource = (AEKey) Class.forName("gripe._90.arseng.me.key.SourceKey")
                            .getField("KEY").get(null);
                } catch (ReflectiveOperationException | LinkageError failure) {
                    // With Ars Energistique present, never fall back to our own Source key.
                    throw new IllegalStateException("Ars Energistique Source key is unavailable", failure);
                }
            }
            // Marked resolved only after a successful read; if the reflective read throws, the
            // next call tries again.
            nativeSourceResolved = true;
        }
        return nativeSource == null ? OWN_SOURCE : nativeSource;
    }

    public static synchronized void register(ResourceLocation id, Component name, ResourceLocation icon) {
        // Each id may be registered only once, and the Source id is reserved.
        if (id.equals(SOURCE_ID) || EXTENSIONS.putIfAbsent(id, new Definition(name, icon)) != null) {
            throw new IllegalArgumentException("Duplicate magic resource: " + id);
        }
    }

    @Nullable
    public static AEKey key(ResourceLocation id) {
        if (id.equals(SOURCE_ID)) {
            // Source has no key at all while Ars Nouveau is absent.
            return ModCompatibility.arsNouveauLoaded() ? source() : null;
        }
        // Any other id is accepted only if it is registered here or, with Nature's Aura loaded, is
        // a known aura type; each call builds a fresh key, which compares equal by id.
        return EXTENSIONS.containsKey(id) || ModCompatibility.naturesAuraLoaded() && MagicAuraResources.contains(id)
                ? new MagicResourceKey(id) : null;
    }

    @Nullable
    public static ResourceLocation resourceId(AEKey candidate) {
        if (candidate == null) {
            return null;
        }
        // Magic keys give their id directly; any other key counts only if it equals the current
        // Source key.
        ResourceLocation id = candidate instanceof MagicResourceKey magic ? magic.resource()
                : candidate.equals(source()) ? SOURCE_ID : null;
        if (id == null) {
            return null;
        }
        // The round trip through key returns null for ids the current mod set does not support,
        // e.g. an aura id while Nature's Aura is absent, or the own Source key while Ars
        // Energistique supplies the real one.
        AEKey canonical = key(id);
        return canonical != null && canonical.equals(candidate) ? id : null;
    }

    public static Set<AEKeyType> keyTypes() {
        // The set removes the duplicate when source() is the own key, whose type is TYPE itself.
        Set<AEKeyType> types = new HashSet<>();
        types.add(TYPE);
        if (ModCompatibility.arsNouveauLoaded()) {
            types.add(source().getType());
        }
        return Set.copyOf(types);
    }

    public static List<ResourceLocation> resources() {
        Set<ResourceLocation> values = new HashSet<>(EXTENSIONS.keySet());
        // Essence ids stay registered but are left out of the list while Forbidden Arcanus is
        // absent.
        if (!ModCompatibility.forbiddenArcanusLoaded()) {
            values.removeAll(EssenceResources.IDS);
        }
        if (ModCompatibility.arsNouveauLoaded()) {
            values.add(SOURCE_ID);
        }
        if (ModCompatibility.naturesAuraLoaded()) {
            values.addAll(MagicAuraResources.ids());
        }
        // Sorted by ResourceLocation's natural order, so the list is stable across calls.
        return values.stream().sorted().toList();
    }

    public static Component displayName(ResourceLocation id) {
        if (SOURCE_ID.equals(id)) {
            return Component.translatable("mekanism_magic.storage.source");
        }
        Definition definition = EXTENSIONS.get(id);
        if (definition != null) {
            return definition.name();
        }
        if (ModCompatibility.naturesAuraLoaded() && MagicAuraResources.contains(id)) {
            // Only the naturesaura overworld, nether, end and other ids get a translated type
            // name; any other aura id shows as its raw id inside the aura_type wrapper.
            Component typeName = id.getNamespace().equals("naturesaura")
                    && Set.of("overworld", "nether", "end", "other").contains(id.getPath())
                    ? Component.translatable("mekanism_magic.storage.aura." + id.getPath())
                    : Component.literal(id.toString());
            return Component.translatable("mekanism_magic.storage.aura_type", typeName);
        }
        return Component.literal(id.toString());
    }

    public static ResourceLocation icon(ResourceLocation id) {
        if (SOURCE_ID.equals(id)) {
            return ResourceLocation.parse("ars_nouveau:source_gem");
        }
        Definition definition = EXTENSIONS.get(id);
        // Any id without a definition, including unknown ones, falls back to the aura bottle icon.
        return definition != null ? definition.icon() : ResourceLocation.parse("naturesaura:aura_bottle");
    }

    private record Definition(Component name, ResourceLocation icon) {
    }
}
