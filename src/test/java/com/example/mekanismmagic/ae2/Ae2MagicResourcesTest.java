/*
 * Exercises this mod's magic resources as Applied Energistics keys on one shared test host. The
 * tests cover crafting and bottling Nature's Aura through a generator on a network, and filling
 * and emptying a carried bottle in an ME terminal. They also cover mapping resource ids to keys
 * and back, and which config slots accept the resource marker item. The last test covers the
 * limits and JSON form of magic cell contents.
 */
package com.example.mekanismmagic.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import appeng.api.AECapabilities;
import appeng.api.client.AEKeyRendering;
import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.MEStorage;
import appeng.helpers.externalstorage.GenericStackInv;
import appeng.me.Grid;
import appeng.menu.me.common.MEStorageMenu;
import appeng.util.ConfigMenuInventory;

import com.example.mekanismmagic.integration.ae2.Ae2AuraBottlingService;
import com.example.mekanismmagic.integration.ae2.Ae2ContentModule;
import com.example.mekanismmagic.integration.ae2.storage.MagicCellContents;
import com.example.mekanismmagic.integration.ae2.storage.MagicResourceKeys;
import com.example.mekanismmagic.integration.common.resource.EssenceResources;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.mojang.serialization.JsonOps;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.items.ItemAuraBottle;
import de.ellpeck.naturesaura.items.ModItems;

import host.ExampleHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

/** Aura, essence and Source as AE keys: bottling by crafting and on request, bottles in a terminal, cells. */
class Ae2MagicResourcesTest {
    /**
     * One host serves every test in the class, so each network needs its own block position.
     */
    private static final ExampleHost HOST = ExampleHost.start();
    /**
     * The AE key for overworld aura. The bottle keys below are the empty bottle and an aura bottle
     * set to that same type.
     */
    private static final AEKey AURA = MagicResourceKeys.key(NaturesAuraAPI.TYPE_OVERWORLD.getName());
    private static final AEItemKey EMPTY = AEItemKey.of(ModItems.BOTTLE_TWO_THE_REBOTTLING);
    private static final AEItemKey FILLED = AEItemKey.of(ItemAuraBottle.setType(new ItemStack(ModItems.AURA_BOTTLE),
            NaturesAuraAPI.TYPE_OVERWORLD));
    /**
     * This counter spaces generators 4 blocks apart along x at z = 600, giving x = 0, 4, 8 and so
     * on.
     */
    private static int next;
    private final ExampleHost host = HOST;

    private static long stored(MEStorage storage, AEKey key) {
        // A simulated extract of Long.MAX_VALUE reports the whole stored amount without removing
        // anything.
        return storage.extract(key, Long.MAX_VALUE, Actionable.SIMULATE, IActionSource.empty());
    }

    /** An aura generator (without fuel) on a network holding 3 empty bottles and 50,000 aura. */
    private Grid generatorNetwork() {
        // The generator gets one tick before its grid node is looked up through the capability.
        BlockEntity generator = host.place(NaturesAuraRegistries.AURA_FUEL_GENERATOR_BLOCK.get(), new BlockPos(next++ * 4, 64, 600));
        host.tick(1);
        IGridNode node = host.level().getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, generator.getBlockPos(), null)
                .getGridNode(null);
        // Connects the generator's node to a new network. The node's grid is read back only after
        // the connection is made.
        GridHelper.createGridConnection(Grid.createNetwork(10_000, 1_000_000, 1_000_000), node);
        Grid grid = (Grid) node.getGrid();
        grid.getInventory().insert(EMPTY, 3, Actionable.MODULATE, IActionSource.empty());
        grid.getInventory().insert(AURA, 50_000, Actionable.MODULATE, IActionSource.empty());
        return grid;
    }

    @Test
    void theNetworkCraftsAuraBottlesThroughAGeneratorAndFillsThemOnRequest() {
        Grid grid = generatorNetwork();
        // Takes the first crafting provider's pattern whose first output is a filled aura bottle.
        IPatternDetails pattern = grid.getCraftingProviders().get(0).getAvailablePatterns().stream()
                .filter(candidate -> candidate.getOutputs().get(0).what().equals(FILLED)).findFirst().orElseThrow();
        assertTrue(grid.craft(pattern, IActionSource.empty()));
        // One bottle costs 20,000 aura: 50,000 - 20,000 = 30,000.
        assertEquals(30_000, stored(grid.getInventory(), AURA));
        // The filled bottle reaches the network on the generator's next tick.
        host.tick(1);
        assertEquals(1, stored(grid.getInventory(), FILLED));
        // One empty bottle of the 3 was used.
        assertEquals(2, stored(grid.getInventory(), EMPTY));

        // A request for 5 bottles gets the one bottle the remaining 30,000 aura can fill.
        Ae2AuraBottlingService.Result result = Ae2AuraBottlingService.bottleFromNetwork(host.level(), new BlockPos(0, 0, 600),
                grid, IActionSource.empty(), AURA, 5);
        // 30,000 aura fills 30,000 / 20,000 = 1 bottle, leaving 10,000. The status is still
        // SUCCESS, although 5 were asked for.
        assertEquals(new Ae2AuraBottlingService.Result(1, Ae2AuraBottlingService.Status.SUCCESS), result);
        assertEquals(2, stored(grid.getInventory(), FILLED));
        assertEquals(10_000, stored(grid.getInventory(), AURA));
        // An essence key is not an aura type, so bottling from it is refused.
        assertEquals(Ae2AuraBottlingService.Status.INVALID_TYPE, Ae2AuraBottlingService.bottleFromNetwork(host.level(),
                new BlockPos(0, 0, 600), grid, IActionSource.empty(), MagicResourceKeys.essence(0), 1).status());
    }

    @Test
    void aBottleCarriedInAnMeTerminalFillsAndEmptiesTwentyThousandAuraAtATime() {
        // This network has no power. The terminal works on its storage directly.
        MEStorage storage = Grid.createNetwork(10_000, 0, 0).getGrid().getStorageService().getInventory();
        storage.insert(AURA, 25_000, Actionable.MODULATE, IActionSource.empty());
        Player player = new Player(host.level(), UUID.randomUUID());
        MEStorageMenu terminal = new MEStorageMenu(null, 0, player, storage);
        terminal.setCarried(new ItemStack(ModItems.BOTTLE_TWO_THE_REBOTTLING));
        // Filling the carried bottle takes 20,000 of the 25,000 aura, leaving 5,000.
        terminal.fillHeldItem(AURA);
        assertEquals(FILLED, AEItemKey.of(terminal.getCarried()));
        assertEquals(5_000, stored(storage, AURA));
        // Emptying returns the 20,000, bringing storage back to 25,000 and the carried item back
        // to an empty bottle.
        terminal.emptyHeldItem();
        assertTrue(terminal.getCarried().is(ModItems.BOTTLE_TWO_THE_REBOTTLING));
        assertEquals(25_000, stored(storage, AURA));
    }

    @Test
    void magicKeysMapToTheirResourcesAndMarkersStayOutOfStorageSlots() {
        // Essence index 1 and its resource id map to each other in both directions.
        ResourceLocation souls = EssenceResources.IDS.get(1);
        assertEquals(MagicResourceKeys.essence(1), MagicResourceKeys.key(souls));
        assertEquals(souls, MagicResourceKeys.resourceId(MagicResourceKeys.essence(1)));
        assertEquals(MagicResourceKeys.SOURCE_ID, MagicResourceKeys.resourceId(MagicResourceKeys.source()));
        // Index 4 and an unknown id both give no key.
        assertNull(MagicResourceKeys.essence(4));
        assertNull(MagicResourceKeys.key(ResourceLocation.fromNamespaceAndPath("ae2_test", "unknown")));
        assertTrue(MagicResourceKeys.resources().containsAll(List.of(souls, NaturesAuraAPI.TYPE_OVERWORLD.getName())));
        // The loader gave AE the key type, and the client its renderer.
        assertEquals(MagicResourceKeys.TYPE, AEKeyTypes.get(MagicResourceKeys.TYPE.getId()));
        assertEquals(AURA.getDisplayName(), AEKeyRendering.get(MagicResourceKeys.TYPE).getDisplayName(AURA));

        // In a STORAGE-mode slot the marker is refused and a direct set leaves the slot null. In a
        // CONFIG_TYPES-mode slot it is accepted and stored as its item key.
        ItemStack marker = new ItemStack(Ae2ContentModule.MAGIC_RESOURCE_MARKER.get());
        ConfigMenuInventory storageSlots = new ConfigMenuInventory(new GenericStackInv(null, GenericStackInv.Mode.STORAGE, 2));
        assertFalse(storageSlots.isItemValid(0, marker));
        storageSlots.setItemDirect(0, marker);
        assertNull(storageSlots.getDelegate().getStack(0));
        ConfigMenuInventory filter = new ConfigMenuInventory(new GenericStackInv(null, GenericStackInv.Mode.CONFIG_TYPES, 2));
        assertTrue(filter.isItemValid(0, marker));
        filter.setItemDirect(0, marker);
        assertEquals(AEItemKey.of(marker), filter.getDelegate().getKey(0));
    }

    @Test
    void cellContentsKeepPositiveAmountsAndAtMost63Types() {
        ResourceLocation souls = EssenceResources.IDS.get(1);
        // A filter listing the same id twice keeps it once.
        MagicCellContents contents = new MagicCellContents(Map.of(souls, 500L), List.of(souls, souls));
        assertEquals(List.of(souls), contents.filter());
        // An amount of zero is rejected, so contents hold only positive amounts.
        assertThrows(IllegalArgumentException.class, () -> contents.withAmounts(Map.of(souls, 0L)));
        Map<ResourceLocation, Long> many = new HashMap<>();
        // The loop runs from 0 to MAX_TYPES inclusive, giving MAX_TYPES + 1 distinct ids, one more
        // than allowed.
        for (int i = 0; i <= MagicCellContents.MAX_TYPES; i++) {
            many.put(ResourceLocation.fromNamespaceAndPath("ae2_test", "r" + i), 1L);
        }
        assertThrows(IllegalArgumentException.class, () -> contents.withAmounts(many));
        // The codec writes the amounts map first, then the filter list.
        assertEquals("{\"amounts\":{\"" + souls + "\":500},\"filter\":[\"" + souls + "\"]}",
                MagicCellContents.CODEC.encodeStart(JsonOps.INSTANCE, contents).getOrThrow().toString());
    }
}
