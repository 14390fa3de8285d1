/*
 * Drives the Hephaestus forge processor through rituals added at runtime. ritual() registers a
 * ritual and its magic circle straight into the server registries, HOST.reloadRecipes() makes them
 * visible, forge() places a powered processor, and HOST.tick advances it. Tests then check what
 * was consumed, where the result went and what status is reported. The host is one static
 * instance, so rituals accumulate across tests; each test uses its own main item and x position to
 * stay independent.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForgeProcessorBlockEntity;
import com.stal111.forbidden_arcanus.common.block.entity.forge.circle.MagicCircleType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualRequirements;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.CreateItemResult;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.RitualResult;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.TransmuteInputResult;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.UpgradeTierResult;
import com.stal111.forbidden_arcanus.core.init.ModItems;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import host.ExampleHost;

import java.util.List;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;

import org.junit.jupiter.api.Test;

public class HephaestusForgeProcessorTest {
    /**
     * Started once when the class loads; ritual() and forge() depend on it, and its registries
     * keep every ritual any test adds.
     */
    private static final ExampleHost HOST = ExampleHost.start();

    /** Adds a ritual as a data pack would; call HOST.reloadRecipes() afterwards. */
    public static void ritual(String name, Item main, List<RitualInput> inputs, EssencesDefinition cost, int tier,
            RitualResult result) {
        // The containsKey check keeps repeated calls from registering the create_item circle
        // twice, so every ritual points at the one holder.
        Registry<MagicCircleType> circles = HOST.server.registryAccess().registryOrThrow(FARegistries.MAGIC_CIRCLE);
        ResourceLocation circle = ResourceLocation.fromNamespaceAndPath("forbidden_arcanus", "create_item");
        if (!circles.containsKey(circle)) {
            circles.register(circle, new MagicCircleType(circle, circle));
        }
        Holder<MagicCircleType> holder = circles.getHolder(circle).orElseThrow();
        // Each ritual is keyed test:<name>, so names must differ between calls. Its requirements
        // are the given essence cost and tier with an empty extra list.
        HOST.server.registryAccess().registryOrThrow(FARegistries.RITUAL).register(
                ResourceLocation.fromNamespaceAndPath("test", name),
                new Ritual(Ingredient.of(main), inputs, new RitualRequirements(cost,
                        new RitualRequirements.Tier(tier, false), List.of()), result, holder, 3));
    }

    /**
     * Places the processor at (x, 64, 20) and inserts 1,000,000 energy internally, so power is
     * there from the first tick.
     */
    static HephaestusForgeProcessorBlockEntity forge(int x) {
        HephaestusForgeProcessorBlockEntity tile = (HephaestusForgeProcessorBlockEntity) HOST.place(
                ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.get(), new BlockPos(x, 64, 20));
        tile.getEnergyContainer().insert(1_000_000L, Action.EXECUTE, AutomationType.INTERNAL);
        return tile;
    }

    @Test
    void loadsEssenceFromItsInputAndRunsAnAffordableRitualToItsResult() {
        // The elytra ritual needs one egg, two arrows and 30 of the first essence at tier 1.
        ritual("elytra", Items.EGG, List.of(new RitualInput(Ingredient.of(Items.ARROW), 2)),
                new EssencesDefinition(30, 0, 0, 0), 1, new CreateItemResult(new ItemStack(Items.ELYTRA)));
        HOST.reloadRecipes();
        HephaestusForgeProcessorBlockEntity tile = forge(0);
        tile.getMainInputSlot().setStack(new ItemStack(Items.EGG));
        tile.getAuxInputSlot(3).setStack(new ItemStack(Items.ARROW, 5));
        // The aureal bottle is the essence source; the assertions below show it loads 40 into
        // essence index 0 and is used up.
        tile.getEssenceInputSlot().setStack(ModItems.AUREAL_BOTTLE.get().getDefaultInstance());

        HOST.tick(5);

        assertTrue(ItemStack.matches(new ItemStack(Items.ELYTRA), tile.getNativeOutputSlot().getStack()));
        // 40 loaded minus the 30 paid leaves 10.
        assertEquals(40 - 30, tile.getStoredEssence(0));
        assertTrue(tile.getMainInputSlot().getStack().isEmpty());
        // 5 arrows minus the 2 the ritual takes leaves 3 in aux slot 3.
        assertEquals(3, tile.getAuxInputSlot(3).getStack().getCount());
        assertTrue(tile.getEssenceInputSlot().getStack().isEmpty());
    }

    @Test
    void aRitualItCannotPayForDoesNotStart() {
        // Costs 5 of the second essence while none is loaded, so the ritual must not start.
        ritual("costly", Items.ENDER_PEARL, List.of(), new EssencesDefinition(0, 5, 0, 0), 1,
                new CreateItemResult(new ItemStack(Items.ELYTRA)));
        HOST.reloadRecipes();
        HephaestusForgeProcessorBlockEntity tile = forge(4);
        tile.getMainInputSlot().setStack(new ItemStack(Items.ENDER_PEARL));

        HOST.tick(5);

        // Nothing is paid, the pearl stays in the main slot, no output appears, and the status key
        // names the missing essence.
        assertFalse(tile.hasPaidJob());
        assertEquals(1, tile.getMainInputSlot().getStack().getCount());
        assertTrue(tile.getNativeOutputSlot().getStack().isEmpty());
        assertEquals("gui.mekanism_magic.hephaestus.missing_essence", tile.getStatusKey());
    }

    @Test
    void upgradeRitualsRaiseTheInternalTierAndTransmuteRitualsKeepTheInputsData() {
        // tier_two needs tier 1 and raises the tier to 2; transmute needs tier 2, so it can run
        // only after the upgrade.
        ritual("tier_two", Items.BOOK, List.of(), new EssencesDefinition(0, 0, 0, 0), 1, new UpgradeTierResult(2));
        ritual("transmute", Items.BOW, List.of(), new EssencesDefinition(0, 0, 0, 0), 2,
                new TransmuteInputResult(Items.CROSSBOW));
        HOST.reloadRecipes();
        HephaestusForgeProcessorBlockEntity tile = forge(8);
        tile.getMainInputSlot().setStack(new ItemStack(Items.BOOK));

        HOST.tick(5);

        // An upgrade result changes the internal tier, consumes the book and puts nothing in the
        // output slot.
        assertEquals(2, tile.getForgeTier());
        assertTrue(tile.getMainInputSlot().getStack().isEmpty());
        assertTrue(tile.getNativeOutputSlot().getStack().isEmpty());

        ItemStack bow = new ItemStack(Items.BOW);
        // Custom data on the bow lets the test check that the crossbow produced by the transmute
        // carries it over unchanged.
        bow.set(DataComponents.CUSTOM_DATA,
                CustomData.of(tag("named")));
        tile.getMainInputSlot().setStack(bow);
        HOST.tick(5);

        ItemStack result = tile.getNativeOutputSlot().getStack();
        assertTrue(result.is(Items.CROSSBOW));
        assertEquals(bow.get(DataComponents.CUSTOM_DATA),
                result.get(DataComponents.CUSTOM_DATA));
    }

    private static CompoundTag tag(String value) {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", value);
        return tag;
    }
}
