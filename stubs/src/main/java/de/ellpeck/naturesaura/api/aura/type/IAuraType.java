// Stand-in for Nature's Aura's IAuraType: only the members this mod calls.
package de.ellpeck.naturesaura.api.aura.type;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public interface IAuraType {

    ResourceLocation getName();

    int getColor();

    /** The dimension this type of aura belongs to. */
    ResourceLocation getDimension();

    default boolean isSimilar(IAuraType other) {
        return this == other;
    }

    /** The type registered for the level's dimension; the overworld type where none is. */
    static IAuraType forLevel(Level level) {
        ResourceLocation dimension = level.dimension().location();
        for (IAuraType type : NaturesAuraAPI.AURA_TYPES.values()) {
            if (type.getDimension().equals(dimension)) {
                return type;
            }
        }
        return NaturesAuraAPI.TYPE_OVERWORLD;
    }
}
