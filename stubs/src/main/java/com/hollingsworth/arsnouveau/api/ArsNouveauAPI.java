// Stand-in for Ars Nouveau's ArsNouveauAPI: only the members this mod calls.
package com.hollingsworth.arsnouveau.api;

import com.hollingsworth.arsnouveau.common.crafting.recipes.IEnchantingRecipe;
import com.hollingsworth.arsnouveau.setup.registry.RecipeRegistry;

import java.util.List;

import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public final class ArsNouveauAPI {
    private static final ArsNouveauAPI INSTANCE = new ArsNouveauAPI();

    private ArsNouveauAPI() {
    }

    public static ArsNouveauAPI getInstance() {
        return INSTANCE;
    }

    /** The apparatus recipes loaded in the level's recipe manager. */
    public List<RecipeHolder<? extends IEnchantingRecipe>> getEnchantingApparatusRecipes(Level level) {
        return List.copyOf(level.getRecipeManager().getAllRecipesFor(RecipeRegistry.APPARATUS_TYPE));
    }
}
