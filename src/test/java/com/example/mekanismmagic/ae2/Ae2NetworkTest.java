/*
 * Places this mod's machines in a test world and connects their own grid nodes to new ME networks,
 * then checks what each tick moves. The checks cover energy from AE power and from Applied Flux
 * FE, item output, aura, essence and Source. They also cover a cool-down after a refused export,
 * exports still owed in saved data, and the dimension miner's direct output. A last test checks an
 * ME interface exposed as an essence host and as an aura container.
 */
package com.example.mekanismmagic.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.config.Actionable;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.AppEngBootstrap;
import appeng.me.Grid;

import com.example.mekanismmagic.NativeMekanismRegistries;
import com.example.mekanismmagic.arsnouveau.ImbuementFactoryTest;
import com.example.mekanismmagic.integration.arsnouveau.ArsNouveauRegistries;
import com.example.mekanismmagic.integration.arsnouveau.ImbuementFactoryBlockEntity;
import com.glodblock.github.appflux.common.me.key.FluxKey;
import com.glodblock.github.appflux.common.me.key.type.EnergyType;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.common.network.MachineDirectOutputHooks;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceCapabilities;
import com.example.mekanismmagic.integration.common.resource.EssenceResourceHost;
import com.example.mekanismmagic.integration.forbiddenarcanus.EssenceCondenserBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.FeAuraConverterBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.api.aura.container.IAuraContainer;

import host.ExampleHost;

import java.util.UUID;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.energy.IEnergyConversionHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** Machines on a stand-in ME network: energy, items, aura and essence each AE tick; ME interfaces as hosts. */
class Ae2NetworkTest {
    /**
     * Static, so it keeps counting across test instances. Each machine goes 4 blocks further along
     * x at z = 400, which keeps machines from touching.
     */
    private static int next;
    /**
     * JUnit makes a new test instance for each method by default, so each test starts its own
     * host.
     */
    private final ExampleHost host = ExampleHost.start();

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> T place(Block block) {
        return (T) host.place(block, new BlockPos(next++ * 4, 64, 400));
    }

    /** The machine's own node, as an ME cable next to it would find it. */
    private IGridNode node(BlockEntity machine) {
        // A null side asks for the node host without naming a face. Null comes back when the block
        // has no host, as after removal.
        IInWorldGridNodeHost nodeHost = host.level().getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                machine.getBlockPos(), null);
        return nodeHost == null ? null : nodeHost.getGridNode(null);
    }

    /** Joins the machine's node to a new network with storage and power; returns the grid. */
    private IGrid connect(BlockEntity machine, double power) {
        // Built like the network test comment below describes: storage 100,000, the given stored
        // power, and a power capacity of 1,000,000.
        GridHelper.createGridConnection(Grid.createNetwork(100_000, power, 1_000_000), node(machine));
        return node(machine).getGrid();
    }

    private static long stored(IGrid grid, AEKey key) {
        return grid.getStorageService().getInventory().extract(key, Long.MAX_VALUE, Actionable.SIMULATE, IActionSource.empty());
    }

    private static void insert(IGrid grid, AEKey key, long amount) {
        grid.getStorageService().getInventory().insert(key, amount, Actionable.MODULATE, IActionSource.empty());
    }

    @Test
    void eachTickAMachineTakesEnergyFromTheNetworkAndPushesItsOutputIntoIt() {
        NatureAltarProcessorBlockEntity altar = place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get());
        // One tick lets the machine create its own grid node.
        host.tick(1);
        // No cable node is there, so the machine made its own.
        assertNotNull(node(altar));
        assertTrue(node(altar).getConnections().isEmpty());

        IGrid grid = connect(altar, 1_000_000);
        altar.getNativeOutputSlot().setStack(new ItemStack(Items.ENDER_PEARL, 5));
        host.tick(1);
        // All 5 pearls leave the output slot for the network in a single tick.
        assertEquals(5, stored(grid, AEItemKey.of(Items.ENDER_PEARL)));
        assertTrue(altar.getNativeOutputSlot().getStack().isEmpty());
        assertTrue(altar.getEnergyContainer().getEnergy() > 0);
        // The machine's energy rose while the grid's stored power fell below its start, so power
        // moved from network to machine.
        assertTrue(grid.getEnergyService().getStoredPower() < 1_000_000);
        // Removal suspends the machine's node.
        altar.setRemoved();
        assertNull(node(altar));
    }

    @Test
    void aMachineRefillsItsEnergyFromAppliedFluxFeHeldInTheNetwork() {
        NatureAltarProcessorBlockEntity altar = place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get());
        host.tick(1);
        IGrid grid = connect(altar, 1_000_000);
        AEKey fe = FluxKey.of(EnergyType.FE);
        insert(grid, fe, 50_000);
        host.tick(1);
        // The FE drawn is what the network lost in that one tick.
        long drawn = 50_000 - stored(grid, fe);
        assertTrue(drawn > 0);
        // Equality means all the machine's energy after the tick matches the FE drawn, converted
        // into Mekanism's units.
        assertEquals(IEnergyConversionHelper.INSTANCE.feConversion().convertFrom(drawn), altar.getEnergyContainer().getEnergy());
    }

    @Test
    void aNetworkKeepsItsPowerReserveAndARefusedOutputWaitsBeforeItIsOfferedAgain() {
        NatureAltarProcessorBlockEntity altar = place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get());
        host.tick(1);
        // 50 AE stored of 1,000,000: the reserve (5% of capacity) leaves nothing to spend.
        GridHelper.createGridConnection(Grid.createNetwork(0, 50, 1_000_000), node(altar));
        altar.getNativeOutputSlot().setStack(new ItemStack(Items.ENDER_PEARL, 5));
        host.tick(1);
        // No AE power reached the machine.
        assertEquals(0, altar.getEnergyContainer().getEnergy());
        // The network has no storage, so the diamonds stay and the key cools down for 20 ticks.
        assertEquals(5, altar.getNativeOutputSlot().getStack().getCount());
        // A connection to a network with storage but no power is added to the same node.
        GridHelper.createGridConnection(Grid.createNetwork(100_000, 0, 0), node(altar));
        host.tick(5);
        // Five ticks into the wait the pearls are still held back.
        assertEquals(5, altar.getNativeOutputSlot().getStack().getCount());
        host.tick(20);
        // After 25 ticks in all, the pearls reach the grid the node is now on.
        assertEquals(5, stored(node(altar).getGrid(), AEItemKey.of(Items.ENDER_PEARL)));
    }

    @Test
    void outputsStillOwedWhenAMachineWasSavedReachTheNetworkAfterItLoads() {
        AEKey aura = MagicResourceKeys.key(NaturesAuraAPI.TYPE_OVERWORLD.getName());
        HolderLookup.Provider registries = host.level().registryAccess();
        NatureAltarProcessorBlockEntity altar = place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get());
        host.tick(1);
        // The machine is saved, then given a list of owed exports under the key it reads on load,
        // then loaded from that tag.
        CompoundTag saved = altar.saveWithoutMetadata(registries);
        ListTag owed = new ListTag();
        owed.add(GenericStack.writeTag(registries, new GenericStack(aura, 500)));
        // This entry is built by hand with an unregistered key type id and an amount of 3, so it
        // cannot be read as a key.
        CompoundTag unreadable = new CompoundTag();
        unreadable.putString("#t", "ae2_test:removed_type");
        unreadable.putLong("#", 3);
        owed.add(unreadable);
        saved.put("magic_native_ae_pending_exports", owed);
        altar.loadWithComponents(saved, registries);

        IGrid grid = connect(altar, 1_000_000);
        host.tick(1);
        // The readable 500 aura is delivered on the first tick after connecting.
        assertEquals(500, stored(grid, aura));
        // An entry whose key type is gone is kept as it was.
        ListTag resaved = altar.saveWithoutMetadata(registries).getList("magic_native_ae_pending_exports", Tag.TAG_COMPOUND);
        assertEquals(1, resaved.size());
        // Of the 2 owed entries, only the unreadable one remains, and it equals the tag that was
        // written.
        assertEquals(unreadable, resaved.getCompound(0));
    }

    @Test
    void theDimensionMinerHandsItsOutputStraightToTheNetworkOfItsOwnNode() {
        BlockEntity miner = place(NativeMekanismRegistries.DIMENSION_MINER_BLOCK.get());
        host.tick(1);
        ItemStack ore = new ItemStack(Items.ENDER_PEARL, 3);
        // Not connected yet: nothing is taken.
        assertEquals(3, MachineDirectOutputHooks.insert(miner, ore, Action.EXECUTE).getCount());
        IGrid grid = connect(miner, 1_000_000);
        // A simulated insert reports that everything fits, but the next line shows the grid gets
        // nothing.
        assertTrue(MachineDirectOutputHooks.insert(miner, ore, Action.SIMULATE).isEmpty());
        assertEquals(0, stored(grid, AEItemKey.of(Items.ENDER_PEARL)));
        assertTrue(MachineDirectOutputHooks.insert(miner, ore, Action.EXECUTE).isEmpty());
        assertEquals(3, stored(grid, AEItemKey.of(Items.ENDER_PEARL)));
    }

    @Test
    void machinesImportAuraAndGeneratorsExportAuraAndEssenceThroughTheNetwork() {
        AEKey aura = MagicResourceKeys.key(NaturesAuraAPI.TYPE_OVERWORLD.getName());
        NatureAltarProcessorBlockEntity altar = place(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get());
        host.tick(1);
        IGrid grid = connect(altar, 1_000_000);
        insert(grid, aura, 100_000);
        host.tick(1);
        assertTrue(altar.getStoredAura() > 0);
        // The grid loses exactly what the altar now stores, so no aura is lost in the move.
        assertEquals(100_000 - altar.getStoredAura(), stored(grid, aura));

        FeAuraConverterBlockEntity converter = place(NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get());
        // The converter gets 30,000 energy before it is connected, so it has made aura to export
        // by then.
        converter.getEnergyContainer().insert(30_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.tick(1);
        IGrid generated = connect(converter, 1_000_000);
        host.tick(1);
        assertTrue(stored(generated, aura) >= 250);

        EssenceCondenserBlockEntity condenser = place(ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get());
        // 700 essence of index 1 are put into the condenser. After connecting, all of it is
        // exported and 0 stays behind.
        condenser.refundExtractedEssence(1, 700, Action.EXECUTE);
        host.tick(1);
        IGrid souls = connect(condenser, 1_000_000);
        host.tick(1);
        assertEquals(700, stored(souls, MagicResourceKeys.essence(1)));
        assertEquals(0, condenser.getStoredEssence(1));

        HephaestusForgeProcessorBlockEntity forge = place(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.get());
        host.tick(1);
        IGrid forgeGrid = connect(forge, 1_000_000);
        insert(forgeGrid, MagicResourceKeys.essence(0), 5_000);
        host.tick(1);
        assertTrue(forge.getStoredEssence(0) > 0);
        // The forge imports index-0 essence, and the grid keeps 5,000 minus what the forge holds.
        assertEquals(5_000 - forge.getStoredEssence(0), stored(forgeGrid, MagicResourceKeys.essence(0)));
    }

    @Test
    void anImbuementFactoryTakesSourceFromTheNetworkOnlyWhileItsSourceLaneIsOn() {
        // A test imbuement turns an iron shovel into an iron pickaxe for 300 Source, with an iron
        // helmet in the catalyst slot.
        ImbuementFactoryTest.imbuement(host, "grid_source", Items.IRON_SHOVEL, Items.IRON_PICKAXE, 300, Items.IRON_HELMET);
        ImbuementFactoryBlockEntity factory = place(ArsNouveauRegistries.BASIC_IMBUEMENT_FACTORY_BLOCK.get());
        // The factory starts at full energy, so energy never holds up the imbuement.
        factory.getEnergyContainer().setEnergy(factory.getEnergyContainer().getMaxEnergy());
        factory.catalystLibraryWindowSlots().get(0).setStack(new ItemStack(Items.IRON_HELMET));
        host.tick(1);
        IGrid grid = connect(factory, 1_000_000);
        AEKey source = MagicResourceKeys.source();
        insert(grid, source, 5_000);
        ServerPlayer player = new ServerPlayer(host.level(), UUID.randomUUID());
        // The player stands next to the factory with a factory menu open, which clickMenuButton
        // needs.
        player.setPos(factory.getBlockPos().getX() + 0.5, 64, factory.getBlockPos().getZ() + 1.5);
        player.containerMenu = ArsNouveauRegistries.IMBUEMENT_FACTORY_CONTAINER.get().create(1, new Inventory(player), factory);
        AbstractContainerMenu menu = player.containerMenu;
        // 9361 switches the Source lane off: nothing moves.
        assertTrue(menu.clickMenuButton(player, 9361));
        host.tick(5);
        assertEquals(0, factory.getSource());
        assertEquals(5_000, stored(grid, source));
        // The same button id toggles, so a second click turns the Source lane back on.
        assertTrue(menu.clickMenuButton(player, 9361));
        // Slot 0 is the input and slot 1 the output, as the check after 200 ticks reads.
        factory.getInventorySlots(null).get(0).setStack(new ItemStack(Items.IRON_SHOVEL));
        host.tick(200);
        assertTrue(factory.getInventorySlots(null).get(1).getStack().is(Items.IRON_PICKAXE));
        assertTrue(factory.getSource() > 0);
        // The grid lost what the buffer took, 300 of it spent on the imbuement.
        assertEquals(5_000 - 300 - factory.getSource(), stored(grid, source));
    }

    @Test
    void anMeInterfaceIsAnEssenceHostAndAnAuraContainerForTheMachines() {
        BlockPos pos = new BlockPos(next++ * 4, 64, 400);
        // The interface stands one block above pos and is queried from its bottom face.
        host.place(AppEngBootstrap.INTERFACE, pos.offset(0, 1, 0));
        EssenceResourceHost essence = host.level().getCapability(EssenceResourceCapabilities.ESSENCE, pos.offset(0, 1, 0), Direction.DOWN);
        // Nine slots of 64 units each; the rest is refused.
        assertEquals(9 * 64, essence.getEssenceCapacity(2));
        // Of the 1,000 offered, 9 × 64 = 576 are taken. After extracting 100, 476 remain.
        assertEquals(9 * 64, essence.insertEssence(2, 1000, Action.EXECUTE));
        assertEquals(100, essence.extractEssence(2, 100, Action.EXECUTE));
        assertEquals(9 * 64 - 100, essence.getStoredEssence(2));

        // A converter below pushes the aura it makes into the interface.
        FeAuraConverterBlockEntity converter = (FeAuraConverterBlockEntity) host.place(
                NaturesAuraRegistries.FE_AURA_CONVERTER_BLOCK.get(), pos);
        BlockPos second = pos.offset(0, 2, 0);
        host.place(AppEngBootstrap.INTERFACE, second);
        IAuraContainer aura = host.level().getCapability(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY, second, Direction.DOWN);
        // false means the store and drain really happen: 40 stored, 15 drained, 25 left.
        assertEquals(40, aura.storeAura(40, false));
        assertEquals(40, aura.getStoredAura());
        assertEquals(15, aura.drainAura(15, false));
        assertEquals(25, aura.getStoredAura());
        // Once powered, the converter fills the first interface above it within one tick.
        converter.getEnergyContainer().insert(30_000L, Action.EXECUTE, AutomationType.INTERNAL);
        host.tick(1);
        IAuraContainer first = host.level().getCapability(NaturesAuraAPI.AURA_CONTAINER_BLOCK_CAPABILITY, pos.offset(0, 1, 0), Direction.DOWN);
        assertTrue(first.getStoredAura() > 0);
    }
}
