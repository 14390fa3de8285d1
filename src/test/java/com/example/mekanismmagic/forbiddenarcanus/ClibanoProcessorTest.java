package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.forbiddenarcanus.ClibanoProcessorBlockEntity;
import com.example.mekanismmagic.integration.forbiddenarcanus.ClibanoProcessorContainer;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;
import com.stal111.forbidden_arcanus.core.init.ModRecipeTypes;

import host.ExampleHost;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.BlockPos;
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
        host.addRecipe(ModRecipeTypes.CLIBANO_COMBUSTION.get(), new RecipeHolder<>(
                ResourceLocation.fromNamespaceAndPath("test", "egg_to_pearl"),
                new ClibanoRecipe(List.of(Ingredient.of(Items.EGG)), new ItemStack(Items.ENDER_PEARL),
                        new ClibanoCookingTimes(4, 2, 1), ClibanoFireType.FIRE, Optional.empty(), Optional.empty(),
                        2.5F)));
        host.reloadRecipes();
        BlockPos pos = new BlockPos(10, 64, 0);
        ClibanoProcessorBlockEntity tile = (ClibanoProcessorBlockEntity) host.place(
                ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK.get(), pos);
        tile.getEnergyContainer().insert(100_000L, Action.EXECUTE, AutomationType.INTERNAL);
        tile.getInputSlot(0).setStack(new ItemStack(Items.EGG, 2));

        host.tick(6);

        assertEquals(1, tile.getInputSlot(0).getStack().getCount());
        assertTrue(ItemStack.matches(new ItemStack(Items.ENDER_PEARL), tile.getNativeOutputSlot().getStack()));
        assertEquals(2.5D, tile.getStoredExperience());

        ServerPlayer player = new ServerPlayer(host.level(), UUID.randomUUID());
        player.setPos(10.5, 64, 1.5);
        ClibanoProcessorContainer menu = new ClibanoProcessorContainer(1, player.getInventory(), tile);
        player.containerMenu = menu;
        int before = ExperienceOrb.spawnedIn(host.level()).stream().mapToInt(ExperienceOrb::getValue).sum();
        assertTrue(menu.clickMenuButton(player, ClibanoProcessorContainer.CLAIM_EXPERIENCE));
        int awarded = ExperienceOrb.spawnedIn(host.level()).stream().mapToInt(ExperienceOrb::getValue).sum() - before;
        assertTrue(awarded == 2 || awarded == 3, "awarded " + awarded);
        assertEquals(0.0D, tile.getStoredExperience());
    }
}
