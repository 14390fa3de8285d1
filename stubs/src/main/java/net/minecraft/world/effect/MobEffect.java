// Stand-in for Minecraft's MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean beneficial;
    private final boolean instantenous;

    /**
     * Minecraft's constructor takes a category and a colour instead.
     */
    public MobEffect(boolean beneficial, boolean instantenous) {
        this.beneficial = beneficial;
        this.instantenous = instantenous;
    }

    public boolean isBeneficial() {
        return beneficial;
    }

    public boolean isInstantenous() {
        return instantenous;
    }
}
