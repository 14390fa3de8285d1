// Stand-in for Mekanism's ILangEntry: only the members this mod calls. A translation key that can be
// turned into a component.
package mekanism.api.text;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public interface ILangEntry {
    String getTranslationKey();

    default MutableComponent translate(Object... args) {
        return Component.translatable(getTranslationKey(), args);
    }
}
