/*
 * Registers, on the client, the Nature Altar Factory screen and block entity renderers for the
 * Mekanism Extras tiers. registerScreens binds the single factory container type to a new
 * ExtraNatureAltarFactoryScreen per opened menu, and registerRenderers gives each tier's block
 * entity type the same nature-altar animation renderer.
 */
package com.example.mekanismmagic.integration.mekextras.client;

import com.example.mekanismmagic.client.MagicMachineAnimationRenderer;
import com.example.mekanismmagic.integration.mekextras.MekanismExtrasNatureAltarFactories;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** Client-only registration for the Mekanism Extras tiers of the Nature Altar Factory. */
public final class MekanismExtrasNatureAltarClient {

    /**
     * Only static registration methods, so instances are not needed.
     */
    private MekanismExtrasNatureAltarClient() {}

    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The lambda receives the menu, player inventory and title for each opened menu and passes
        // them straight to the screen constructor.
        event.register(MekanismExtrasNatureAltarFactories.NATURE_ALTAR_FACTORY_CONTAINER.get(),
                (menu, playerInventory, title) -> new ExtraNatureAltarFactoryScreen(menu, playerInventory, title));
    }

    /** Registers the Nature Altar Factory animation renderer for each of the four tier block entities. */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each tier has its own block entity type, so each needs its own registration; the
        // provider builds a renderer from the context it is given.
        event.registerBlockEntityRenderer(MekanismExtrasNatureAltarFactories.ABSOLUTE_TILE.get(),
                ctx -> new MagicMachineAnimationRenderer<>(ctx,
                        MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));
        event.registerBlockEntityRenderer(MekanismExtrasNatureAltarFactories.SUPREME_TILE.get(),
                ctx -> new MagicMachineAnimationRenderer<>(ctx,
                        MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));
        event.registerBlockEntityRenderer(MekanismExtrasNatureAltarFactories.COSMIC_TILE.get(),
                ctx -> new MagicMachineAnimationRenderer<>(ctx,
                        MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));
        event.registerBlockEntityRenderer(MekanismExtrasNatureAltarFactories.INFINITE_TILE.get(),
                ctx -> new MagicMachineAnimationRenderer<>(ctx,
                        MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));
    }
}
