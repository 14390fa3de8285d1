// Stand-in for AE2's key type registry: only the members this mod calls.
package appeng.api.stacks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public final class AEKeyTypes {
    private static final Map<ResourceLocation, AEKeyType> TYPES = new LinkedHashMap<>();

    static {
        // Presets only items in this stub; AE2 also presets fluids.
        TYPES.put(AEItemKey.TYPE.getId(), AEItemKey.TYPE);
    }

    private AEKeyTypes() {
    }

    public static synchronized void register(AEKeyType type) {
        if (TYPES.putIfAbsent(type.getId(), type) != null) {
            throw new IllegalStateException("Key type already registered: " + type.getId());
        }
    }

    @Nullable
    public static synchronized AEKeyType get(ResourceLocation id) {
        return TYPES.get(id);
    }
}
