/*
 * Lays out a tree ritual recipe for JEI: a grid of ritual materials, the sapling, a fixed stack of
 * gold powder per operation and the output. The ritual time and a no-aura note are drawn as text
 * below. Three chained constructors fill in the icon and the gold powder item, and the last binds
 * the category to NaturesAuraJeiIntegration.TREE_RITUAL_TYPE with a 178 by 96 area. The powder
 * item is stored once, since it comes from the registry rather than from each recipe.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.jei.MagicJeiCategory;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class TreeRitualJeiCategory extends MagicJeiCategory<TreeRitualRecipeBridge.TreeRitualRecipeView> {
    /**
     * The item shown in the gold powder slot for every recipe.
     */
    private final ItemLike goldPowder;

    public TreeRitualJeiCategory(IGuiHelper helper) {
        this(helper, NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_BLOCK);
    }

    public TreeRitualJeiCategory(IGuiHelper helper, ItemLike icon) {
        // Looks up naturesaura:gold_powder by id; if it is not registered, the item registry
        // returns air and the powder slot shows an empty stack.
        this(helper, icon, BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("naturesaura", "gold_powder")));
    }

    public TreeRitualJeiCategory(IGuiHelper helper, ItemLike icon, ItemLike goldPowder) {
        super(helper, NaturesAuraJeiIntegration.TREE_RITUAL_TYPE,
                Component.translatable("jei.mekanism_magic.tree_ritual"),
                helper.createDrawableItemLike(icon),
                178, 96);
        this.goldPowder = goldPowder;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, TreeRitualRecipeBridge.TreeRitualRecipeView recipe, IFocusGroup focuses) {
        // Ritual materials are laid out in a four-column grid, followed by the fixed sapling, powder and output slots.
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            // Index i goes to column i % 4 and row i / 4, 18 pixels apart; e.g. i = 5 lands at
            // column 1, row 1, so x = 22 and y = 36. Four columns end at x 76, before the sapling
            // slot at 88.
            input(builder.addInputSlot(4 + (i % 4) * 18, 18 + (i / 4) * 18)).setSlotName("material_" + i)
                    .addIngredients(recipe.ingredients().get(i));
        }
        input(builder.addInputSlot(88, 18)).setSlotName("sapling").addIngredients(recipe.sapling())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.tree_ritual.growth")));
        // The count is GOLD_POWDER_PER_OPERATION, so the stack shows how much powder one run takes
        // rather than a single item.
        input(builder.addInputSlot(108, 18)).setSlotName("gold_powder")
                .addItemStack(new ItemStack(goldPowder, TreeRitualRecipeBridge.GOLD_POWDER_PER_OPERATION))
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.tree_ritual.powder")));
        // The output sits at y 28, between the first two material rows, to the right of the grid
        // and the other inputs.
        output(builder.addOutputSlot(151, 28)).setSlotName("output").addItemStack(recipe.output())
                .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.translatable("jei.mekanism_magic.tree_ritual.structure")));
    }

    @Override
    public void draw(TreeRitualRecipeBridge.TreeRitualRecipeView recipe, IRecipeSlotsView slots, GuiGraphics graphics, double x, double y) {
        // super.draw runs first so the base category's drawing lies beneath the two text lines.
        super.draw(recipe, slots, graphics, x, y);
        Font font = Minecraft.getInstance().font;
        // The time line at y 65 and the note at y 80 fall below the slot rows, in grey and without
        // shadow.
        graphics.drawString(font, Component.translatable("jei.mekanism_magic.tree_ritual.time", recipe.time()), 4, 65, 0x888888, false);
        graphics.drawString(font, Component.translatable("jei.mekanism_magic.tree_ritual.no_aura"), 4, 80, 0x888888, false);
    }

    @Override
    public net.minecraft.resources.ResourceLocation getRegistryName(TreeRitualRecipeBridge.TreeRitualRecipeView recipe) {
        // JEI keys each shown recipe by this id, taken straight from the view.
        return recipe.id();
    }
}
