// Stand-in for Forbidden & Arcanus's HephaestusForgeLevel: the five forge tiers, their essence capacities and
// the forge block of each.
package com.stal111.forbidden_arcanus.common.block.entity.forge;

import com.stal111.forbidden_arcanus.common.block.HephaestusForgeBlock;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;

public enum HephaestusForgeLevel {
    ONE(new EssencesDefinition(1_000, 64, 1_000, 1_000)),
    TWO(new EssencesDefinition(2_000, 128, 2_500, 2_500)),
    THREE(new EssencesDefinition(3_500, 256, 5_000, 5_000)),
    FOUR(new EssencesDefinition(5_000, 512, 10_000, 10_000)),
    FIVE(new EssencesDefinition(10_000, 1_024, 20_000, 20_000));

    private final EssencesDefinition maxEssences;
    private HephaestusForgeBlock block;

    HephaestusForgeLevel(EssencesDefinition maxEssences) {
        this.maxEssences = maxEssences;
    }

    public int getAsInt() {
        return ordinal() + 1;
    }

    public EssencesDefinition getMaxEssences() {
        return maxEssences;
    }

    public synchronized HephaestusForgeBlock getBlock() {
        if (block == null) {
            block = new HephaestusForgeBlock(this);
        }
        return block;
    }
}
