// Stand-in for AE2's AEPatternDecoder: only the members this mod calls.
package appeng.crafting.pattern;

import appeng.api.crafting.IPatternDetails;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Turns encoded pattern items into pattern details. */
public final class AEPatternDecoder {
    public static final AEPatternDecoder INSTANCE = new AEPatternDecoder();

    private AEPatternDecoder() {
    }

    @Nullable
    public IPatternDetails decodePattern(AEItemKey definition, Level level) {
        // Only processing patterns decode here; AE2 also decodes crafting, smithing and
        // stonecutting patterns.
        if (definition == null || definition.get(AEComponents.ENCODED_PROCESSING_PATTERN) == null) {
            return null;
        }
        try {
            return new AEProcessingPattern(definition);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }
}
