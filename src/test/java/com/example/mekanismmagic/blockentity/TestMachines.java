/*
 * Builds a minimal machine on the mod's native machine base and registers it the way the mod's own
 * machines are registered, so tests can place it through ExampleHost. The registry objects are
 * declared first and bound in the static block by posting register events on a private bus. place
 * then puts each new instance at the next free x. BookMachine supplies the slot layout, a one-rule
 * recipe search and the slot lists read by pattern automation and the persistent-input guard.
 */
package com.example.mekanismmagic.blockentity;

import com.example.mekanismmagic.block.NativeMachineBlock;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.example.mekanismmagic.integration.common.recipe.MachineRecipeResult;

import host.ExampleHost;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;
import mekanism.api.Upgrade;
import mekanism.api.inventory.IInventorySlot;
import mekanism.common.capabilities.holder.slot.InventorySlotHelper;
import mekanism.common.content.blocktype.Machine;
import mekanism.common.inventory.slot.BasicInventorySlot;
import mekanism.common.inventory.slot.InputInventorySlot;
import mekanism.common.inventory.slot.OutputInventorySlot;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.registration.impl.BlockDeferredRegister;
import mekanism.common.registration.impl.BlockRegistryObject;
import mekanism.common.registration.impl.TileEntityTypeDeferredRegister;
import mekanism.common.registration.impl.TileEntityTypeRegistryObject;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * A small machine on the mod's machine base, registered like the mod's own machines: two books in
 * logical slot 0 (or 1) make an enchanted book in slot 16 after 4 ticks at 10 J/t; slot 17 holds a
 * kept catalyst only a player can take out.
 */
public final class TestMachines {
    /**
     * Blocks and block entity types are registered under their own test namespace.
     */
    static final BlockDeferredRegister BLOCKS = new BlockDeferredRegister("mekanism_magic_test");
    static final TileEntityTypeDeferredRegister TILES = new TileEntityTypeDeferredRegister("mekanism_magic_test");
    /**
     * The machine type sets 10 energy per tick and a capacity of 1,000, item and energy side
     * configs, and speed and energy upgrades. TILE is read through a supplier because it is
     * declared after TYPE.
     */
    static final Machine<BookMachine> TYPE = Machine.MachineBuilder
            .createMachine(() -> TestMachines.TILE, () -> "description.mekanism_magic_test.book_machine")
            .withEnergyConfig(() -> 10L, () -> 1000L)
            .withSideConfig(TransmissionType.ITEM, TransmissionType.ENERGY)
            .withSupportedUpgrades(Upgrade.SPEED, Upgrade.ENERGY)
            .build();
    /**
     * The block wraps TYPE in a NativeMachineBlock with default properties and is registered with
     * a BlockItem.
     */
    static final BlockRegistryObject<NativeMachineBlock<BookMachine>, BlockItem> BLOCK =
            BLOCKS.register("book_machine", () -> new NativeMachineBlock<>(TYPE, BlockBehaviour.Properties.of()));
    /**
     * The tile type is built for BLOCK, and its server ticker hands off to
     * TileEntityMekanism.tickServer so that host ticks run the machine.
     */
    static final TileEntityTypeRegistryObject<BookMachine> TILE = TILES.mekBuilder(BLOCK, BookMachine::new)
            .serverTicker((level, pos, state, tile) -> TileEntityMekanism.tickServer(level, pos, state, tile))
            .build();
    /**
     * Placement index; place doubles it, so machines stand at x = 0, 2, 4 and so on, with a gap
     * between neighbours.
     */
    private static int nextX;

    static {
        // The host is started before any registry work. The events are posted for blocks, then
        // items, then block entity types; the item and the tile type both refer to BLOCK.
        ExampleHost.start();
        IEventBus bus = BusBuilder.builder().build();
        BLOCKS.register(bus);
        TILES.register(bus);
        bus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        bus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        bus.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
    }

    private TestMachines() {
    }

    /** A new machine placed in the host's level, each at its own position. */
    public static synchronized BookMachine place() {
        // synchronized keeps two callers from taking the same nextX.
        return (BookMachine) ExampleHost.start().place(BLOCK.get(), new BlockPos(nextX++ * 2, 64, 0));
    }

    /**
     * Two book inputs, one output and a catalyst; inputSlot and outputSlot are base-class fields
     * assigned in createMachineSlots.
     */
    public static final class BookMachine extends NativeMagicMachineBlockEntity {
        IInventorySlot secondInput;
        BasicInventorySlot catalyst;

        BookMachine(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
            super(BLOCK.get().builtInRegistryHolder(), pos, state);
        }

        @Override
        protected void createMachineSlots(InventorySlotHelper slotHelper, IContentsListener listener) {
            // Logical ids 0, 1, 16 and 17 are the numbers the base resolves through
            // getLogicalSlot; the x offsets 0, 18, 36 and 54 lay the slots out in a row.
            inputSlot = registerLogicalSlot(slotHelper, 0, InputInventorySlot.at(stack -> stack.is(Items.BOOK), listener, 0, 0));
            secondInput = registerLogicalSlot(slotHelper, 1, InputInventorySlot.at(stack -> stack.is(Items.BOOK), listener, 18, 0));
            outputSlot = registerLogicalSlot(slotHelper, 16, OutputInventorySlot.at(listener, 36, 0));
            // The catalyst allows extraction only for MANUAL access and always allows insertion of
            // any item.
            catalyst = registerLogicalSlot(slotHelper, 17, BasicInventorySlot.at(
                    (stack, automation) -> automation == AutomationType.MANUAL, (stack, automation) -> true,
                    stack -> true, listener, 54, 0));
            // Groups the slots for the base's item handling: inputs, then outputs, then persistent
            // catalysts.
            setupNativeItemIO(List.of(inputSlot, secondInput), List.of(outputSlot), List.of(catalyst));
        }

        @Override
        protected Optional<MachineRecipeResult> findRecipe(ItemStackHandler workingSlots) {
            // Example: slot 0 with 1 book and slot 1 with 3 picks slot 1, while both below 2 gives
            // no recipe. The result makes one enchanted book in 4 ticks and uses 2 items from the
            // chosen slot.
            int slot = workingSlots.getStackInSlot(0).getCount() >= 2 ? 0 : 1;
            if (workingSlots.getStackInSlot(slot).getCount() < 2) {
                return Optional.empty();
            }
            return Optional.of(new MachineRecipeResult(ResourceLocation.fromNamespaceAndPath("mekanism_magic_test", "books"),
                    new ItemStack(Items.ENCHANTED_BOOK), 4, List.of(new InputUse(slot, 2)), -1, -1, null, null, Map.of()));
        }

        @Override
        protected boolean hasAnyRecipeInput() {
            // True with even one book, so a machine holding too few books still counts as having
            // input when no recipe matches.
            return !inputSlot.isEmpty() || !secondInput.isEmpty();
        }

        @Override
        public boolean mekanismMagicSupportsPatternAutomation() {
            return true;
        }

        @Override
        public List<IInventorySlot> mekanismMagicPatternInputs() {
            return List.of(inputSlot, secondInput);
        }

        @Override
        public List<IInventorySlot> mekanismMagicPersistentInputs() {
            return List.of(catalyst);
        }
    }
}
