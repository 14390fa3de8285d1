// Stand-in for Forbidden & Arcanus's ClibanoCookingTimes: cooking ticks per fire type.
package com.stal111.forbidden_arcanus.common.block.entity.clibano;

public record ClibanoCookingTimes(int fire, int soulFire, int enchantedFire) {
    public int get(ClibanoFireType type) {
        return switch (type) {
            case FIRE -> fire;
            case SOUL_FIRE -> soulFire;
            case ENCHANTED_FIRE -> enchantedFire;
        };
    }
}
