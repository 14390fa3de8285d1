// Stand-in for Mekanism's MekanismLang: only the members this mod calls.
package mekanism.common;

import mekanism.api.text.ILangEntry;

public enum MekanismLang implements ILangEntry {
    NO_EJECT("gui.no_eject"),
    CANT_EJECT_TOOLTIP("gui.cant_eject.tooltip"),
    SIDE_CONFIG_CLEAR("side_config.clear"),
    SIDE_CONFIG_CLEAR_ALL("side_config.clear.all"),
    SIDE_CONFIG_INCREMENT("side_config.increment"),
    CONFIG_TYPE("gui.config_type"),
    SLOTS("gui.slots");

    private final String key;

    MekanismLang(String path) {
        // This stub builds keys as "mekanism." plus the path, giving mekanism.gui.no_eject, while
        // Mekanism's own keys put the category first, as gui.mekanism.no_eject.
        this.key = "mekanism." + path;
    }

    @Override
    public String getTranslationKey() {
        return key;
    }
}
