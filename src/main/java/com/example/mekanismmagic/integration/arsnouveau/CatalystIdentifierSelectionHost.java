/*
 * Lets outside code pin a machine to one imbuement by id: it maps a recipe id to an identifier,
 * checks whether that identifier can be chosen now, then selects it.
 */
package com.example.mekanismmagic.integration.arsnouveau;

import net.minecraft.resources.ResourceLocation;

/**
 * A machine whose recipe is picked by a catalyst identifier: the id of the imbuement recipe the
 * machine is set to run.
 */
public interface CatalystIdentifierSelectionHost {
    /** The identifier that selects the recipe, or "" when the machine has none for it. */
    String catalystIdentifierIdForRecipe(ResourceLocation recipeId);

    /**
     * Whether selectCatalystIdentifierId would accept the identifier, asked without changing the
     * current selection.
     */
    boolean canSelectCatalystIdentifierId(String identifierId);

    /** Selects the identifier; false when it cannot be selected, leaving the selection as it was. */
    boolean selectCatalystIdentifierId(String identifierId);
}
