// Stand-in for NeoForge's FluidStack: an amount of one fluid (the stand-in carries no components).
package net.neoforged.neoforge.fluids;

import java.util.Objects;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private final int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public boolean isEmpty() {
        return amount <= 0 || fluid == Fluids.EMPTY;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public boolean is(TagKey<Fluid> tag) {
        return getFluid().is(tag);
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public static boolean isSameFluidSameComponents(FluidStack first, FluidStack second) {
        // Compares the fluid alone, since this stack has no components; NeoForge's also compares
        // the data components.
        return first.getFluid() == second.getFluid();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FluidStack stack && stack.getFluid() == getFluid() && stack.getAmount() == getAmount();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getFluid(), getAmount());
    }

    @Override
    public String toString() {
        return getAmount() + " " + getFluid();
    }
}
