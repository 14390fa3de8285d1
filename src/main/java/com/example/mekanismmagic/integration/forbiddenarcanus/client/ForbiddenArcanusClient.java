/*
 * Wires the client side of the Forbidden & Arcanus integration: screen factories for three machine
 * menus, the forge block entity renderer, and two game-event listeners. The listeners forward
 * recipe reloads and logouts to the JEI integration class through reflection. That class is looked
 * up by name only when the integration is enabled and JEI is loaded, so this class holds no direct
 * reference to it.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;

import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Registers optional Forbidden & Arcanus screens. */
public final class ForbiddenArcanusClient {
    /**
     * Ensures the two event-bus listeners are added once, even if registerScreens runs more than
     * once.
     */
    private static boolean recipeListenersRegistered;

    private ForbiddenArcanusClient() {
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Listeners are added here, before any screen factory is registered.
        if (!recipeListenersRegistered) {
            NeoForge.EVENT_BUS.addListener(ForbiddenArcanusClient::onRecipesUpdated);
            NeoForge.EVENT_BUS.addListener(ForbiddenArcanusClient::onClientDisconnected);
            recipeListenersRegistered = true;
        }
        event.register(ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_CONTAINER.get(),
                (menu, inventory, title) -> new ClibanoProcessorScreen(
                        menu, inventory, title));
        event.register(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_CONTAINER.get(),
                (menu, inventory, title) -> new HephaestusForgeProcessorScreen(
                        menu, inventory, title));
        event.register(ForbiddenArcanusRegistries.ESSENCE_CONDENSER_CONTAINER.get(),
                (menu, inventory, title) -> new EssenceCondenserScreen(
                        menu, inventory, title));
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Forge processor block entities are drawn by HephaestusForgeRenderer, built from the
        // renderer context.
        event.registerBlockEntityRenderer(ForbiddenArcanusRegistries
                        .HEPHAESTUS_FORGE_PROCESSOR_TILE.get(),
                HephaestusForgeRenderer::new);
    }

    private static void onRecipesUpdated(RecipesUpdatedEvent event) {
        // Passes the updated recipe manager to a static onRecipesUpdated(RecipeManager) on the JEI
        // integration.
        invokeOptionalJei("onRecipesUpdated", RecipeManager.class,
                event.getRecipeManager());
    }

    private static void onClientDisconnected(ClientPlayerNetworkEvent.LoggingOut event) {
        // A null parameter type selects the no-argument overload, so the argument is ignored.
        invokeOptionalJei("onClientDisconnected", null, null);
    }

    private static void invokeOptionalJei(String method,
                                          Class<?> parameterType,
                                          Object argument) {
        // Returns quietly, without loading anything, when the integration is off or JEI is absent.
        if (!ModCompatibility.forbiddenArcanusIntegrationEnabled()
                || !ModCompatibility.loaded("jei")) return;
        try {
            // Loading by name keeps JEI classes out of this class's own references.
            Class<?> integration = Class.forName(
                    "com.example.mekanismmagic.integration.forbiddenarcanus"
                            + ".client.ForbiddenArcanusJeiIntegration");
            // getMethod finds only public methods, and invoke uses a null receiver, so the target
            // must be public and static.
            if (parameterType == null) {
                integration.getMethod(method).invoke(null);
            } else {
                integration.getMethod(method, parameterType).invoke(null, argument);
            }
        } catch (ReflectiveOperationException | LinkageError failure) {
            // Any lookup, invocation or class-loading failure is rethrown unchecked, with the
            // method name in the message.
            throw new IllegalStateException("Failed optional Forbidden & Arcanus JEI lifecycle: "
                    + method, failure);
        }
    }
}
