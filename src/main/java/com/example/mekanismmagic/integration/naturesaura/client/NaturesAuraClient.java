/*
 * Client-side setup for the Nature's Aura integration. It tints the animal spawn egg, binds each
 * menu type to its screen, and attaches animation renderers to machine block entities. It also
 * adds a recipe-sync listener that rebuilds the recipe scanner from the client's recipe manager.
 * Screen and renderer registration both end by forwarding the same event through reflection to an
 * optional Mekanism Extras client class, and only when that mod is loaded. A static flag makes
 * sure the recipe listener is added only once, even if screen registration runs more than once.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.MagicMachineAnimationRenderer;
import com.example.mekanismmagic.integration.ModCompatibility;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RecipesUpdatedEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class NaturesAuraClient {
    /**
     * This flag is set the first time registerScreens runs and is never cleared.
     */
    private static boolean recipeListenerRegistered;
    private NaturesAuraClient() {}
    /**
     * Tint index 0 gets the first ARGB colour and every other index gets the second. Both colours
     * have alpha FF, so they are fully opaque.
     */
    public static void registerItemColors(RegisterColorHandlersEvent.Item event) {event.register((stack,tintIndex)->tintIndex==0?0xFF95BC73:0xFF344F3A,NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get());}
    /**
     * The settings section is registered before any screen, so it is in place when a screen opens.
     * The optional Mekanism Extras screens are registered last.
     */
    public static void registerScreens(RegisterMenuScreensEvent event){NatureMachineSettingsSection.register();event.register(NaturesAuraRegistries.FE_AURA_CONVERTER_CONTAINER.get(),(menu,inventory,title)->new FeAuraConverterScreen(menu,inventory,title));event.register(NaturesAuraRegistries.AURA_FUEL_GENERATOR_CONTAINER.get(),(menu,inventory,title)->new AuraFuelGeneratorScreen(menu,inventory,title));event.register(NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_CONTAINER.get(),(menu,inventory,title)->new TreeRitualProcessorScreen(menu,inventory,title));event.register(NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_CONTAINER.get(),(menu,inventory,title)->new AnimalSpawnerProcessorScreen(menu,inventory,title));event.register(NaturesAuraRegistries.OFFERING_PROCESSOR_CONTAINER.get(),(menu,inventory,title)->new OfferingProcessorScreen(menu,inventory,title));if(!recipeListenerRegistered){NeoForge.EVENT_BUS.addListener(NaturesAuraClient::onRecipesUpdated);recipeListenerRegistered=true;}event.register(NaturesAuraRegistries.AURA_FIELD_INTERFACE_CONTAINER.get(),(menu,inventory,title)->new AuraFieldInterfaceScreen(menu,inventory,title));event.register(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_CONTAINER.get(),(menu,inventory,title)->new NatureAltarProcessorScreen(menu,inventory,title));event.register(NaturesAuraRegistries.NATURE_ALTAR_FACTORY_CONTAINER.get(),(menu,inventory,title)->new NatureAltarFactoryScreen(menu,inventory,title));invokeExtrasClient("registerScreens",RegisterMenuScreensEvent.class,event);}
    /**
     * This runs on each RecipesUpdatedEvent, so the scanner's results follow the recipes the
     * client last received.
     */
    private static void onRecipesUpdated(RecipesUpdatedEvent event){NatureAuraRecipeScanner.refresh(event.getRecipeManager());}
    /**
     * The four single-block machines each get their own animation Kind. The factory tiers are
     * handled by a helper. Mekanism Extras renderers are registered last.
     */
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event){event.registerBlockEntityRenderer(NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.TREE_RITUAL));event.registerBlockEntityRenderer(NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.ANIMAL_SPAWNER));event.registerBlockEntityRenderer(NaturesAuraRegistries.OFFERING_PROCESSOR_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.OFFERING));event.registerBlockEntityRenderer(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.NATURE_ALTAR));registerNatureAltarFactoryRenderers(event);invokeExtrasClient("registerRenderers",EntityRenderersEvent.RegisterRenderers.class,event);}
    /**
     * The class is loaded by name, so this class holds no direct reference to it. The static
     * method is looked up by name with the exact event type as its one parameter and called with a
     * null receiver. A missing class is ignored. A missing method, an access failure, an exception
     * thrown inside the call, or a linkage error is rethrown as an IllegalStateException.
     */
    private static void invokeExtrasClient(String method,Class<?>eventType,Object event){if(!ModCompatibility.mekanismExtrasLoaded())return;try{Class<?>client=Class.forName("com.example.mekanismmagic.integration.mekextras.client.MekanismExtrasNatureAltarClient");client.getMethod(method,eventType).invoke(null,event);}catch(ClassNotFoundException ignored){}catch(ReflectiveOperationException|LinkageError failure){throw new IllegalStateException("Failed to register Mekanism Extras natural altar client",failure);}}
    public static void invalidateSpriteCaches() {}
    /**
     * All four factory tiers, basic through ultimate, share the NATURE_ALTAR_FACTORY animation.
     */
    private static void registerNatureAltarFactoryRenderers(EntityRenderersEvent.RegisterRenderers event){event.registerBlockEntityRenderer(NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));event.registerBlockEntityRenderer(NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));event.registerBlockEntityRenderer(NaturesAuraRegistries.ELITE_NATURE_ALTAR_FACTORY_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));event.registerBlockEntityRenderer(NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_TILE.get(),context->new MagicMachineAnimationRenderer<>(context,MagicMachineAnimationRenderer.Kind.NATURE_ALTAR_FACTORY));}
}
