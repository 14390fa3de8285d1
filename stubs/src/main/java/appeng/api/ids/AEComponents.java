// Stand-in for AE2's AEComponents: only the members this mod calls.
package appeng.api.ids;

import appeng.crafting.pattern.EncodedProcessingPattern;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;

public final class AEComponents {
    /** On an encoded processing pattern item: its sparse inputs and outputs. */
    public static final DataComponentType<EncodedProcessingPattern> ENCODED_PROCESSING_PATTERN =
            DataComponentType.transientType("ae2:encoded_processing_pattern");
    /** On a key whose content could not be loaded: the data kept for it. */
    public static final DataComponentType<CompoundTag> MISSING_CONTENT_AEKEY_DATA =
            DataComponentType.transientType("ae2:missing_content_aekey_data");

    private AEComponents() {
    }
}
