// Stand-in for Mekanism's Machine: only the members this mod calls.
package mekanism.common.content.blocktype;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import mekanism.api.Upgrade;
import mekanism.api.text.ILangEntry;
import mekanism.common.block.attribute.Attribute;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.registration.impl.ContainerTypeRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

/** A machine block type: its tile, description, menu, energy, side config, upgrades and other attributes. */
public class Machine<TILE extends TileEntityMekanism> {
    private final Supplier<TileEntityTypeRegistryObject<TILE>> tileType;
    private Supplier<? extends ContainerTypeRegistryObject<?>> gui;
    private LongSupplier energyUsage;
    private LongSupplier energyCapacity;
    private final Set<TransmissionType> sideConfig = EnumSet.noneOf(TransmissionType.class);
    private final Set<Upgrade> supportedUpgrades = new LinkedHashSet<>();
    private final List<Attribute> attributes = new ArrayList<>();

    /**
     * The description is dropped in this stub, while Mekanism's block types keep it.
     */
    protected Machine(Supplier<TileEntityTypeRegistryObject<TILE>> tileType, ILangEntry description) {
        this.tileType = tileType;
    }

    public TileEntityTypeRegistryObject<TILE> getTileType() {
        return tileType.get();
    }

    public ContainerTypeRegistryObject<?> getContainerType() {
        return gui == null ? null : gui.get();
    }

    public boolean hasEnergyConfig() {
        return energyUsage != null;
    }

    public long getUsage() {
        return energyUsage == null ? 0 : energyUsage.getAsLong();
    }

    public long getStorage() {
        return energyCapacity == null ? 0 : energyCapacity.getAsLong();
    }

    public Set<TransmissionType> getSideConfig() {
        return sideConfig;
    }

    public Set<Upgrade> getSupportedUpgrades() {
        return supportedUpgrades;
    }

    /** Adds attributes to a built type (an add-on extending its upgrade chain). */
    public void add(Attribute... extra) {
        attributes.addAll(List.of(extra));
    }

    public <A extends Attribute> A get(Class<A> type) {
        for (Attribute attribute : attributes) {
            if (type.isInstance(attribute)) {
                return type.cast(attribute);
            }
        }
        return null;
    }

    public static class FactoryMachine<TILE extends TileEntityMekanism> extends Machine<TILE> {
        /**
         * The factory type is dropped here; Mekanism's factory machines keep it.
         */
        protected FactoryMachine(Supplier<TileEntityTypeRegistryObject<TILE>> tileType, ILangEntry description, FactoryType factoryType) {
            super(tileType, description);
        }
    }

    public static class MachineBuilder<MACHINE extends Machine<TILE>, TILE extends TileEntityMekanism, BUILDER extends MachineBuilder<MACHINE, TILE, BUILDER>> {
        private final MACHINE holder;

        protected MachineBuilder(MACHINE holder) {
            this.holder = holder;
        }

        public static <TILE extends TileEntityMekanism> MachineBuilder<Machine<TILE>, TILE, ?> createMachine(
                Supplier<TileEntityTypeRegistryObject<TILE>> tileType, ILangEntry description) {
            return new MachineBuilder<>(new Machine<>(tileType, description));
        }

        public static <TILE extends TileEntityMekanism> MachineBuilder<FactoryMachine<TILE>, TILE, ?> createFactoryMachine(
                Supplier<TileEntityTypeRegistryObject<TILE>> tileType, ILangEntry description, FactoryType factoryType) {
            return new MachineBuilder<>(new FactoryMachine<>(tileType, description, factoryType));
        }

        @SuppressWarnings("unchecked")
        private BUILDER self() {
            return (BUILDER) this;
        }

        public BUILDER withGui(Supplier<? extends ContainerTypeRegistryObject<?>> gui) {
            ((Machine<TILE>) holder).gui = gui;
            return self();
        }

        public BUILDER withEnergyConfig(LongSupplier usage, LongSupplier capacity) {
            ((Machine<TILE>) holder).energyUsage = usage;
            ((Machine<TILE>) holder).energyCapacity = capacity;
            return self();
        }

        public BUILDER withSideConfig(TransmissionType... types) {
            ((Machine<TILE>) holder).sideConfig.addAll(List.of(types));
            return self();
        }

        public BUILDER withSupportedUpgrades(Upgrade... upgrades) {
            ((Machine<TILE>) holder).supportedUpgrades.addAll(List.of(upgrades));
            return self();
        }

        public BUILDER with(Attribute... attributes) {
            ((Machine<TILE>) holder).attributes.addAll(List.of(attributes));
            return self();
        }

        public MACHINE build() {
            return holder;
        }
    }
}
