/*
 * Runs the clibano processor block entity inside the example host. Each test registers its recipe
 * data, reloads the recipes, places the machine, gives it 100,000 energy, fills its slots and
 * ticks. The first test burns one of two eggs into a pearl, stores the recipe's 2.5 experience,
 * and pays that out through the menu's claim button as experience orbs. The second test lights
 * soul fire from a soul, lets an amethyst enhancer double the soul duration, and checks that a
 * residue with chance 1.0 combines straight into the residue slot.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.forbiddenarcanus.ClibanoProcessorBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.ClibanoProcessorContainer;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRecipeCatalog;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.residue.ResidueType;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerDefinition;
import com.stal111.forbidden_arcanus.common.item.enhancer.effect.MultiplySoulDurationEffect;
import com.stal111.forbidden_arcanus.core.init.ModItems;
import com.stal111.forbidden_arcanus.core.init.ModRecipeTypes;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import host.ExampleHost;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.junit.jupiter.api.Test;

class ClibanoProcessorTest {

    @Test
    void burnsARecipeStoresItsExperienceAndTheClaimButtonHandsItOver() {
        ExampleHost host = ExampleHost.start();
        // The fifth and sixth recipe arguments are the enhancer and the residue chance, both empty
        // here. 2.5F is the experience a burn stores.
        host.addRecipe(ModRecipeTypes.CLIBANO_COMBUSTION.get(), new RecipeHolder<>(
                ResourceLocation.fromNamespaceAndPath("test", "egg_to_pearl"),
                new ClibanoRecipe(List.of(Ingredient.of(Items.EGG)), new ItemStack(Items.ENDER_PEARL),
                        new ClibanoCookingTimes(4, 2, 1), ClibanoFireType.FIRE, Optional.empty(), Optional.empty(),
                        2.5F)));
        // The reload must follow addRecipe, or the placed machine would not find the added recipe.
        // Every test here keeps this order.
        host.reloadRecipes();
        BlockPos pos = new BlockPos(10, 64, 0);
        ClibanoProcessorBlockEntity tile = (ClibanoProcessorBlockEntity) host.place(
                ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK.get(), pos);
        // Power goes in directly before any tick so the machine can work from the first tick.
        tile.getEnergyContainer().insert(100_000L, Action.EXECUTE, AutomationType.INTERNAL);
        tile.getInputSlot(0).setStack(new ItemStack(Items.EGG, 2));

        host.tick(6);

        // After six ticks, one operation has finished and the second has not: one egg is left and
        // one pearl sits in the output.
        assertEquals(1, tile.getInputSlot(0).getStack().getCount());
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_PEARL), tile.getNativeOutputSlot().getStack()));
        assertEquals(2.5D, tile.getStoredExperience());

        // The player stands next to the machine at 10,64,0. The menu is set as the player's open
        // container so clickMenuButton acts as if the screen were open.
        ServerPlayer player = new ServerPlayer(host.level(), UUID.randomUUID());
        player.setPos(10.5, 64, 1.5);
        ClibanoProcessorContainer menu = new ClibanoProcessorContainer(1, player.getInventory(), tile);
        player.containerMenu = menu;
        // Orb values are summed before and after the click so that only orbs spawned by the claim
        // are counted.
        int before = ExperienceOrb.spawnedIn(host.level()).stream().mapToInt(ExperienceOrb::getValue).sum();
        assertTrue(menu.clickMenuButton(player, ClibanoProcessorContainer.CLAIM_EXPERIENCE));
        int awarded = ExperienceOrb.spawnedIn(host.level()).stream().mapToInt(ExperienceOrb::getValue).sum() - before;
        // 2.5 stored points may pay out as 2 or 3, so the test does not fix how the half point is
        // resolved. Either way the store drops to 0.0, and no fraction is kept.
        assertTrue(awarded == 2 || awarded == 3, "awarded " + awarded);
        assertEquals(0.0D, tile.getStoredExperience());
    }

    @Test
    void soulFireBurnsForTheEnhancersTimeAndResiduesCombineIntoTheResidueSlot() {
        ExampleHost host = ExampleHost.start();
        var registries = host.server.registryAccess();
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("test", "doubling");
        // The enhancer, the residue type and the recipe all share the id test:doubling. The recipe
        // looks up both registry entries by that id, so they must be registered first.
        registries.registryOrThrow(FARegistries.ENHANCER_DEFINITION).register(id, new EnhancerDefinition(
                BuiltInRegistries.ITEM.getHolder(BuiltInRegistries.ITEM.getKey(Items.AMETHYST_SHARD)).orElseThrow(),
                List.of(new MultiplySoulDurationEffect(2.0D))));
        registries.registryOrThrow(FARegistries.RESIDUE_TYPE).register(id,
                new ResidueType(new ResidueType.CombineInfo(1, new ItemStack(Items.DEAD_BUSH))));
        // The enhancer holder is cast from the registry's holder type to
        // Holder<EnhancerDefinition> so it fits the recipe's Optional. A ResidueChance of 1.0
        // makes every burn yield residue.
        host.addRecipe(ModRecipeTypes.CLIBANO_COMBUSTION.get(), new RecipeHolder<>(id, new ClibanoRecipe(
                List.of(Ingredient.of(Items.ENDER_EYE)), new ItemStack(Items.ENDER_PEARL), new ClibanoCookingTimes(40, 3, 1),
                ClibanoFireType.FIRE, registries.registryOrThrow(FARegistries.ENHANCER_DEFINITION).getHolder(id)
                        .map(holder -> (Holder<EnhancerDefinition>) holder),
                Optional.of(new ClibanoRecipe.ResidueChance(
                        registries.registryOrThrow(FARegistries.RESIDUE_TYPE).getHolder(id).orElseThrow(), 1.0D)),
                0.0F)));
        host.reloadRecipes();
        ClibanoProcessorBlockEntity tile = (ClibanoProcessorBlockEntity) host.place(
                ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK.get(), new BlockPos(12, 64, 0));
        tile.getEnergyContainer().insert(100_000L, Action.EXECUTE, AutomationType.INTERNAL);
        // Two souls go into the fire slot, and only one is used to light the fire.
        tile.getFireSlot().setStack(new ItemStack(ModItems.SOUL.get(), 2));
        tile.getEnhancerSlot().setStack(new ItemStack(Items.AMETHYST_SHARD));
        tile.getInputSlot(0).setStack(new ItemStack(Items.ENDER_EYE));

        host.tick(5);

        assertEquals(ForbiddenArcanusRecipeCatalog.FireType.SOUL_FIRE, tile.getFireType());
        // The factor 2 is the MultiplySoulDurationEffect's 2.0, applied because the amethyst shard
        // matches the enhancer definition.
        assertEquals(2 * 2700, tile.getSoulDuration());
        assertEquals(1, tile.getFireSlot().getStack().getCount());
        assertTrue(tile.getNativeOutputSlot().getStack().is(Items.ENDER_PEARL));
        // The residue meets its combine count of 1 at once, so a dead bush appears and the stored
        // residue count returns to 0.
        assertTrue(tile.getResidueOutputSlot().getStack().is(Items.DEAD_BUSH));
        assertEquals(0, tile.getStoredResidueCount());
    }
}
