// Stand-in for Forbidden & Arcanus's RitualRequirements: essences, forge tier and enhancers a ritual needs.
package com.stal111.forbidden_arcanus.common.block.entity.forge.ritual;

import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerDefinition;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;

public record RitualRequirements(EssencesDefinition essences, Tier tier, List<Holder<EnhancerDefinition>> enhancers) {
    /** True when the tier fits and every required enhancer is among the given ones. */
    public boolean checkRequirements(int forgeTier, HolderSet<EnhancerDefinition> present) {
        return tier.test(forgeTier) && enhancers.stream().allMatch(present::contains);
    }

    /** The forge tier a ritual needs: at least {@code tier}, or exactly it. */
    public record Tier(int tier, boolean matchExact) {
        public boolean test(int forgeTier) {
            return matchExact ? forgeTier == tier : forgeTier >= tier;
        }
    }
}
