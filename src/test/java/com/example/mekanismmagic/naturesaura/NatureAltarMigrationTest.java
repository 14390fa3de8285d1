/*
 * Turns a current save into one of the older layouts and loads it back, checking that the catalyst
 * migration puts every stack in its current slot. legacy() makes the older layout: it writes the
 * old catalyst slot count, then shifts every saved item from a given slot down by the number of
 * slots that layout lacked.
 */
package com.example.mekanismmagic.naturesaura;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.naturesaura.NatureAltarCatalystMigration;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarFactoryBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import host.ExampleHost;

import java.util.List;

import mekanism.api.inventory.IInventorySlot;
import mekanism.common.tile.base.TileEntityMekanism;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** Saves from before the catalyst library (one or two catalyst slots) load into the 18-slot layout. */
class NatureAltarMigrationTest {
    private final ExampleHost host = ExampleHost.start();

    /** The tag as the older layout saved it: slots from firstMissing on sat missing places earlier. */
    private static CompoundTag legacy(CompoundTag current, int catalystSlots, int firstMissing, int missing) {
        // Works on an NBT copy, so the current save passed in is left as it was.
        CompoundTag tag = current.copy();
        // A one-catalyst save has no slot count key at all, while a two-catalyst save stores its
        // count, 2.
        if (catalystSlots == 1) {
            tag.remove(NatureAltarCatalystMigration.SLOT_COUNT_NBT);
        } else {
            tag.putInt(NatureAltarCatalystMigration.SLOT_COUNT_NBT, catalystSlots);
        }
        ListTag items = tag.getList("items", Tag.TAG_COMPOUND);
        for (int index = 0; index < items.size(); index++) {
            // Slot numbers are saved as bytes and read unsigned, so an index such as 200 is not
            // read back as -56.
            int slot = Byte.toUnsignedInt(items.getCompound(index).getByte("slot"));
            if (slot >= firstMissing) {
                // For example, with firstMissing 20 and missing 17, a stack saved in slot 40 is
                // moved to slot 23.
                items.getCompound(index).putByte("slot", (byte) (slot - missing));
            }
        }
        return tag;
    }

    private static List<IInventorySlot> slots(TileEntityMekanism tile) {
        return tile.getInventorySlots(null);
    }

    @Test
    void aOneCatalystFactorySaveMovesTheLaterSlotsPastTheNewOnes() {
        NatureAltarFactoryBlockEntity old = (NatureAltarFactoryBlockEntity) host.place(
                NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), NaTestContent.nextPos());
        old.mekanismMagicPatternInputs().getFirst().setStack(new ItemStack(NaTestContent.ORE, 5));
        old.mekanismMagicPersistentInputs().getFirst().setStack(new ItemStack(NaTestContent.CATALYST));
        // The last slot (energy) lay right after the single catalyst in the old layout.
        slots(old).getLast().setStack(new ItemStack(Items.BOOK));
        // The one-catalyst layout lacked 17 slots (18 minus the one it had), starting at the
        // second physical catalyst slot, whose index is taken here.
        int second = slots(old).indexOf(old.mekanismMagicPersistentInputs().get(1));
        CompoundTag saved = legacy(old.saveWithoutMetadata(host.level().registryAccess()), 1, second, 17);

        NatureAltarFactoryBlockEntity loaded = (NatureAltarFactoryBlockEntity) host.place(
                NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_BLOCK.get(), NaTestContent.nextPos());
        loaded.loadWithComponents(saved, host.level().registryAccess());
        // After loading, the ore and the first catalyst are back in place, the second catalyst
        // slot is empty, and the book is in the last slot again.
        assertEquals(5, loaded.mekanismMagicPatternInputs().getFirst().getCount());
        assertTrue(loaded.getCatalystStack().is(NaTestContent.CATALYST));
        assertTrue(loaded.mekanismMagicPersistentInputs().get(1).isEmpty());
        assertTrue(slots(loaded).getLast().getStack().is(Items.BOOK));
    }

    @Test
    void aTwoCatalystProcessorSaveRestoresItsTailFromTheOldPositions() {
        NatureAltarProcessorBlockEntity old = NatureAltarProcessorTest.placeProcessor();
        old.getLogicalSlot(0).setStack(new ItemStack(NaTestContent.ORE, 3));
        old.getLogicalSlot(17).setStack(new ItemStack(NaTestContent.CATALYST));
        old.getLogicalSlot(38).setStack(new ItemStack(NaTestContent.SECOND_CATALYST));
        old.getNativeEnergySlot().setStack(new ItemStack(Items.BOOK));
        // The two-catalyst layout lacked 16 slots (18 minus 2), starting at the first library
        // window slot.
        int firstWindow = slots(old).indexOf(old.catalystLibraryWindowSlots().getFirst());
        CompoundTag saved = legacy(old.saveWithoutMetadata(host.level().registryAccess()), 2, firstWindow, 16);

        NatureAltarProcessorBlockEntity loaded = NatureAltarProcessorTest.placeProcessor();
        loaded.loadWithComponents(saved, host.level().registryAccess());
        // The ore at logical slot 0, the second catalyst at 38 and the book in the energy slot all
        // land where they were before the shift.
        assertEquals(3, loaded.getLogicalSlot(0).getCount());
        assertTrue(loaded.getLogicalSlot(38).getStack().is(NaTestContent.SECOND_CATALYST));
        assertTrue(loaded.getNativeEnergySlot().getStack().is(Items.BOOK));
    }
}
