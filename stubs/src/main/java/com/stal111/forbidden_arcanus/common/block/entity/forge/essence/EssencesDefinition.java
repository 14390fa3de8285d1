// Stand-in for Forbidden & Arcanus's EssencesDefinition: an immutable set of the four essence amounts.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

import java.util.List;

public record EssencesDefinition(int aureal, int souls, int blood, int experience) {
    public int get(EssenceType type) {
        return switch (type) {
            case AUREAL -> aureal;
            case SOULS -> souls;
            case BLOOD -> blood;
            case EXPERIENCE -> experience;
        };
    }

    /** True when every amount is at least the other's. */
    public boolean hasMoreThan(EssencesDefinition other) {
        for (EssenceType type : EssenceType.values()) {
            if (get(type) < other.get(type)) {
                return false;
            }
        }
        return true;
    }

    public EssencesStorage mutable() {
        return new EssencesStorage(aureal, souls, blood, experience);
    }

    /** Each modifier scales the amount of its own essence type. */
    public EssencesDefinition applyModifiers(List<EssenceModifier> modifiers) {
        EssencesStorage result = mutable();
        for (EssenceModifier modifier : modifiers) {
            result.set(modifier.type(), modifier.apply(result.get(modifier.type())));
        }
        return result.immutable();
    }
}
