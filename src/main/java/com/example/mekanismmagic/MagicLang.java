/*
 * Gives each magic machine block a Mekanism language entry whose translation key names that
 * block's description text. Each constant hands its block id to the constructor, which joins it
 * with the mod id once. getTranslationKey then returns that stored string on every call.
 */
package com.example.mekanismmagic;

import mekanism.api.text.ILangEntry;

/** The machine descriptions, one per machine block: key description.mekanism_magic.<block id>. */
public enum MagicLang implements ILangEntry {
    FE_AURA_CONVERTER("fe_aura_converter"),
    AURA_FUEL_GENERATOR("aura_fuel_generator"),
    TREE_RITUAL_PROCESSOR("tree_ritual_processor"),
    ANIMAL_SPAWNER_PROCESSOR("animal_spawner_processor"),
    OFFERING_PROCESSOR("offering_processor"),
    AURA_FIELD_INTERFACE("aura_field_interface"),
    NATURE_ALTAR_PROCESSOR("nature_altar_processor"),
    BASIC_NATURE_ALTAR_FACTORY("basic_nature_altar_factory"),
    ADVANCED_NATURE_ALTAR_FACTORY("advanced_nature_altar_factory"),
    ELITE_NATURE_ALTAR_FACTORY("elite_nature_altar_factory"),
    ULTIMATE_NATURE_ALTAR_FACTORY("ultimate_nature_altar_factory"),
    ABSOLUTE_NATURE_ALTAR_FACTORY("absolute_nature_altar_factory"),
    SUPREME_NATURE_ALTAR_FACTORY("supreme_nature_altar_factory"),
    COSMIC_NATURE_ALTAR_FACTORY("cosmic_nature_altar_factory"),
    INFINITE_NATURE_ALTAR_FACTORY("infinite_nature_altar_factory"),
    CLIBANO_PROCESSOR("clibano_processor"),
    HEPHAESTUS_FORGE_PROCESSOR("hephaestus_forge_processor"),
    ESSENCE_CONDENSER("essence_condenser");

    private final String key;

    MagicLang(String blockId) {
        // Built once per constant, so FE_AURA_CONVERTER ends up with
        // description.mekanism_magic.fe_aura_converter.
        this.key = "description." + MekanismMagic.MODID + "." + blockId;
    }

    @Override
    public String getTranslationKey() {
        return key;
    }
}
