// Stand-in for Forbidden & Arcanus's EssencesStorage: the mutable form of EssencesDefinition.
package com.stal111.forbidden_arcanus.common.block.entity.forge.essence;

public final class EssencesStorage {
    private final int[] amounts;

    public EssencesStorage(int aureal, int souls, int blood, int experience) {
        amounts = new int[]{aureal, souls, blood, experience};
    }

    public int get(EssenceType type) {
        return amounts[type.ordinal()];
    }

    public void set(EssenceType type, int amount) {
        amounts[type.ordinal()] = amount;
    }

    /** Takes each amount of the definition away, never going below zero. */
    public void reduce(EssencesDefinition definition) {
        for (EssenceType type : EssenceType.values()) {
            set(type, Math.max(0, get(type) - definition.get(type)));
        }
    }

    public EssencesDefinition immutable() {
        return new EssencesDefinition(amounts[0], amounts[1], amounts[2], amounts[3]);
    }
}
