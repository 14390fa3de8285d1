/*
 * Lets the renderer ask any machine for its shown recipe items.
 */
package com.example.mekanismmagic.api;

/** A machine that shows the items it is processing (read by the machine renderer). */
public interface IRecipeItemDisplay {
    RecipeItemDisplayState mekanismMagicRecipeItemDisplay();
}
