/*
 * Checks the shared hooks on Mekanism machines in three areas. AE supply settings are written to
 * and read from the block entity tag, then sent through the menu to a client copy. Retired block
 * entities are dropped when a saved chunk is read. The retained-slot access moves a menu slot,
 * hides or shows it, and puts it back. Each test builds its own machine, tag or menu, so no test
 * depends on another.
 */
package com.example.mekanismmagic.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.blockentity.TestMachines;
import com.example.mekanismmagic.container.RetainedSlotAccess;
import com.example.mekanismmagic.integration.common.network.MachineAeResourceHooks;

import host.ExampleHost;

import java.util.List;
import java.util.UUID;

import mekanism.common.inventory.container.slot.InventoryContainerSlot;
import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.ChunkSerializer;

import org.junit.jupiter.api.Test;

/** The common hooks, as the woven stand-ins run them in the example host. */
class MixinHooksTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void aMachineSavesLoadsAndSyncsItsAeSettings() {
        TestMachines.BookMachine machine = TestMachines.place();
        CompoundTag saved = machine.saveWithoutMetadata(host.level().registryAccess());
        // A freshly placed machine saves the supply flag as true, so supply starts out enabled.
        assertTrue(saved.getBoolean("magic_native_ae_supply_enabled"));

        // Only the flag and the input mask are changed before loading; every other key is still
        // the first machine's own save.
        saved.putBoolean("magic_native_ae_supply_enabled", false);
        saved.putInt("magic_native_ae_input_mask", MachineAeResourceHooks.SOURCE);
        TestMachines.BookMachine loaded = TestMachines.place();
        // The tag is loaded into a second, fresh machine, so the disabled state can only have come
        // from the tag.
        loaded.loadWithComponents(saved, host.level().registryAccess());
        assertFalse(MachineAeResourceHooks.isEnabled(loaded));

        // Both menus get the AE trackers after Mekanism's own, so the client sees the setting.
        Level clientLevel = new Level(true, Level.OVERWORLD);
        // The client copy is built from the same type and block state and set into a separate
        // level, so it starts with none of the loaded machine's values.
        TestMachines.BookMachine client = (TestMachines.BookMachine) loaded.getType()
                .create(new BlockPos(0, 100, 0), loaded.getBlockState());
        clientLevel.setBlockEntity(client);
        Player player = new Player(host.level(), UUID.randomUUID());
        // syncTo carries the server menu's tracked values to the client menu; the saved false flag
        // arrives as inputMaster false and the mask arrives unchanged.
        new MekanismTileContainer<>(null, 1, player.getInventory(), loaded)
                .syncTo(new MekanismTileContainer<>(null, 1, player.getInventory(), client));
        assertFalse(MachineAeResourceHooks.controls(client).inputMaster());
        assertEquals(MachineAeResourceHooks.SOURCE, MachineAeResourceHooks.controls(client).configuredInputMask());
    }

    @Test
    void readingASavedChunkDropsItsRetiredMachines() {
        ListTag blockEntities = new ListTag();
        for (String id : List.of("mekanism_magic:experience_bottler", "mekanism_magic:offering_processor")) {
            CompoundTag entity = new CompoundTag();
            entity.putString("id", id);
            blockEntities.add(entity);
        }
        CompoundTag saved = new CompoundTag();
        saved.put("block_entities", blockEntities);

        // Of the two ids only experience_bottler is dropped and offering_processor is kept; after
        // the drop the tag also carries shouldSave true.
        var chunk = ChunkSerializer.read(host.level(), null, null, new ChunkPos(0, 0), saved);
        assertEquals(List.of("mekanism_magic:offering_processor"),
                chunk.getBlockEntityNbts().stream().map(tag -> tag.getString("id")).toList());
        assertTrue(saved.getBoolean("shouldSave"));
    }

    @Test
    void aRetainedSlotMovesHidesAndGoesBackToItsMenuPosition() {
        TestMachines.BookMachine machine = TestMachines.place();
        Player player = new Player(host.level(), UUID.randomUUID());
        InventoryContainerSlot slot = new MekanismTileContainer<>(null, 1, player.getInventory(), machine)
                .getInventoryContainerSlots().getFirst();
        // The menu position is recorded before any move, to compare against after the restore.
        int x = slot.x;
        int y = slot.y;
        RetainedSlotAccess access = (RetainedSlotAccess) slot;

        // The third argument false leaves the slot inactive at its new place, as the next assert
        // shows.
        access.mekanismMagic$positionRetainedSlot(200, 40, false);
        assertEquals(List.of(200, 40, false), List.of(slot.x, slot.y, slot.isActive()));
        access.mekanismMagic$setRetainedVisible(true);
        assertTrue(slot.isActive());
        // A second move keeps the menu's position as the one to go back to.
        access.mekanismMagic$positionRetainedSlot(220, 60, false);
        access.mekanismMagic$restoreRetainedSlot();
        // The restore returns to the first recorded position, not 200,40 or 220,60, and leaves the
        // slot active again.
        assertEquals(List.of(x, y, true), List.of(slot.x, slot.y, slot.isActive()));
    }
}
