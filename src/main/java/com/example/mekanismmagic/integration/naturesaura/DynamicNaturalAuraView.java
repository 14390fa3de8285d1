/*
 * Wraps an aura container that is fetched again from a supplier on every call, so the view always
 * follows whatever container the supplier currently returns. Store and drain pass through only
 * when the fixed receive or extract flag is set and the compatible check holds at that moment;
 * otherwise they move nothing. Reads of stored aura, capacity and colour always pass through,
 * while isAcceptableType also requires the compatible check.
 */
package com.example.mekanismmagic.integration.naturesaura;

import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;
import de.ellpeck.naturesaura.api.aura.type.IAuraType;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

final class DynamicNaturalAuraView implements IAuraContainer {
    private final Supplier<? extends IAuraContainer> aura;
    private final boolean receive;
    private final boolean extract;
    private final BooleanSupplier compatible;

    DynamicNaturalAuraView(
        Supplier<? extends IAuraContainer> aura,
        boolean receive,
        boolean extract,
        BooleanSupplier compatible
    ) {
        // Both suppliers are required here, so a null one fails at construction rather than on
        // first use.
        this.aura = Objects.requireNonNull(aura, "aura");
        this.receive = receive;
        this.extract = extract;
        this.compatible = Objects.requireNonNull(compatible, "compatible");
    }

    @Override
    public int storeAura(int amount, boolean simulate) {
        return this.receive && this.compatible.getAsBoolean()
            ? this.aura.get().storeAura(amount, simulate)
            : 0;
    }

    @Override
    public int drainAura(int amount, boolean simulate) {
        return this.extract && this.compatible.getAsBoolean()
            ? this.aura.get().drainAura(amount, simulate)
            : 0;
    }

    @Override
    public int getStoredAura() {
        return this.aura.get().getStoredAura();
    }

    @Override
    public int getMaxAura() {
        return this.aura.get().getMaxAura();
    }

    @Override
    public int getAuraColor() {
        return this.aura.get().getAuraColor();
    }

    @Override
    public boolean isAcceptableType(IAuraType type) {
        return this.compatible.getAsBoolean() && this.aura.get().isAcceptableType(type);
    }
}
