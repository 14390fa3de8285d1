/*
 * Defines the JEI page for the animal spawner processor. Each recipe ingredient gets its own input
 * slot, showing every item that ingredient accepts at the count that slot needs, and the spawn egg
 * fills a single output slot. draw adds text for the target entity, the aura cost and the time,
 * and recipe ids from the bridge serve as JEI registry names.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.jei.MagicJeiCategory;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import java.util.Arrays;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;

public final class AnimalSpawnerJeiCategory extends MagicJeiCategory<AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView> {

    public AnimalSpawnerJeiCategory(IGuiHelper helper) {
        // Uses the processor block as the category icon.
        this(helper, NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_BLOCK);
    }

    public AnimalSpawnerJeiCategory(IGuiHelper helper, ItemLike icon) {
        super(helper, NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE,
                Component.translatable("jei.mekanism_magic.animal_spawner"),
                helper.createDrawableItemLike(icon), 178, 96);
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView recipe,
            IFocusGroup focuses) {
        for (int slot = 0; slot < recipe.ingredients().size(); slot++) {
            // inputAmounts is read at the same index as ingredients, so both lists must be the
            // same length; every item shown in a slot is copied with that slot's amount.
            int amount = recipe.inputAmounts().get(slot);
            // Slots fill a three-column grid in 20-pixel steps: slot 4 is column 1, row 1, so x =
            // 5 + 20 = 25 and y = 16 + 20 = 36.
            input(builder.addInputSlot(5 + (slot % 3) * 20, 16 + (slot / 3) * 20))
                    .setSlotName("material_" + slot)
                    .addItemStacks(Arrays.stream(recipe.ingredients().get(slot).getItems())
                            .map(stack -> stack.copyWithCount(amount)).toList())
                    .addRichTooltipCallback((slotView, tooltip) -> {
                        tooltip.add(Component.translatable("jei.mekanism_magic.animal_spawner.structure"));
                        tooltip.add(Component.translatable("jei.mekanism_magic.animal_spawner.selection"));
                    });
        }
        output(builder.addOutputSlot(136, 28)).setSlotName("spawn_egg").addItemStack(recipe.outputEgg());
    }

    @Override
    public void draw(AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView recipe, IRecipeSlotsView slots,
            GuiGraphics graphics, double mouseX, double mouseY) {
        super.draw(recipe, slots, graphics, mouseX, mouseY);
        var font = Minecraft.getInstance().font;
        String target = Component.translatable("jei.mekanism_magic.animal_spawner.result",
                recipe.entityType().getDescription()).getString();
        // The target text is cut to 102 pixels of width, so a long entity name is truncated
        // instead of spilling past the drawn area.
        graphics.drawString(font, font.plainSubstrByWidth(target, 102), 74, 12, 0x77AD71, false);
        graphics.drawString(font, Component.translatable("jei.mekanism_magic.animal_spawner.live"), 74, 49,
                0x888888, false);
        // The summary reuses the nature altar translation key, filled with this recipe's aura cost
        // and time.
        graphics.drawString(font, Component.translatable("jei.mekanism_magic.nature_altar.summary",
                recipe.auraCost(), recipe.time()), 4, 65, 0x888888, false);
        graphics.drawString(font, Component.translatable("jei.mekanism_magic.animal_spawner.no_item"), 4, 80,
                0x888888, false);
    }

    @Override
    public ResourceLocation getRegistryName(AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView recipe) {
        return recipe.id();
    }
}
