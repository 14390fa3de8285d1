/*
 * Follows the server-side recipe catalog through server start, a recipe reload, and stop and start
 * events posted to the bus. It also reads the display catalog straight from the recipe manager.
 * The revision is positive after start and grows on reload. Stopping resets it to 0 and empties
 * the clibano map, and starting makes it nonzero again.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRecipeCatalog;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoCookingTimes;
import com.stal111.forbidden_arcanus.common.block.entity.clibano.ClibanoFireType;
import com.stal111.forbidden_arcanus.common.item.crafting.ClibanoRecipe;
import com.stal111.forbidden_arcanus.core.init.ModItems;
import com.stal111.forbidden_arcanus.core.init.ModRecipeTypes;

import host.ExampleHost;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

class ForbiddenCatalogTest {

    @Test
    void theServerCatalogFollowsStartSyncAndStopAndTheDisplayCatalogReadsTheRecipes() {
        ExampleHost host = ExampleHost.start();
        ForbiddenArcanusRecipeCatalog.Snapshot started = ForbiddenArcanusRecipeCatalog.snapshot(host.server);
        assertTrue(started.revision() > 0);

        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("test", "catalog_bow");
        // Two ingredients make this recipe double-input, which the synced snapshot reports for its
        // id.
        host.addRecipe(ModRecipeTypes.CLIBANO_COMBUSTION.get(), new RecipeHolder<>(id, new ClibanoRecipe(
                List.of(Ingredient.of(Items.BOW), Ingredient.of(Items.ARROW)), new ItemStack(Items.CROSSBOW),
                new ClibanoCookingTimes(40, 20, 10), ClibanoFireType.SOUL_FIRE, Optional.empty(), Optional.empty(),
                1.0F)));
        host.reloadRecipes();
        ForbiddenArcanusRecipeCatalog.Snapshot synced = ForbiddenArcanusRecipeCatalog.snapshot(host.server);
        assertTrue(synced.revision() > started.revision());
        assertTrue(synced.clibanoById().get(id).doubleInput());

        ForbiddenRecipeDisplayCatalog.ClibanoDisplay display = ForbiddenRecipeDisplayCatalog
                .read(host.server.getRecipeManager(), host.server.registryAccess()).clibano().stream()
                .filter(candidate -> candidate.recipe().id().equals(id)).findFirst().orElseThrow();
        // Only the signature's length is fixed here, not its content.
        assertEquals(64, display.signature().length());
        // A SOUL_FIRE recipe lists the soul item among its fire media.
        assertTrue(display.fireMedia().get(ForbiddenArcanusRecipeCatalog.FireType.SOUL_FIRE).stream()
                .anyMatch(stack -> stack.is(ModItems.SOUL.get())));

        // The stop event is posted directly, without stopping the host. The catalog clears on that
        // event alone, and the same server object stays usable for the restart.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(host.server));
        assertEquals(0L, ForbiddenArcanusRecipeCatalog.snapshot(host.server).revision());
        assertTrue(ForbiddenArcanusRecipeCatalog.snapshot(host.server).clibanoById().isEmpty());
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(host.server));
        assertNotEquals(0L, ForbiddenArcanusRecipeCatalog.snapshot(host.server).revision());
    }
}
