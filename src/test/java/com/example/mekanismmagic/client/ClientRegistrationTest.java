/*
 * Checks what the client setup registers and what the client config changes. Every machine menu
 * must have a screen, the processors and the four altar factory tiers must have block-entity
 * renderers, and the spawn egg must have a two-layer tint. renderAltar places an altar, gives it
 * one waiting input, builds its registered renderer, draws it once and returns the items the
 * context's item renderer recorded. The altar tests compare that result with the fixed intake
 * position. The config test toggles the theme, checks the saved toml, switches the animation flags
 * and restores all three settings in a finally block.
 */
package com.example.mekanismmagic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.api.RecipeItemDisplayState;
import com.example.mekanismmagic.config.MagicClientConfig;
import com.example.mekanismmagic.integration.naturesaura.NatureAltarProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.NaturesAuraRegistries;
import com.mojang.blaze3d.vertex.PoseStack;

import host.ExampleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.fml.config.ModConfig;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

class ClientRegistrationTest {
    private final ExampleHost host = ExampleHost.start();

    @Test
    void theClientSetupRegistersTheScreensTheAnimationRenderersAndTheEggTint() {
        // The menu type's toString is the failure message, so a missing screen names its
        // container.
        List.of(NaturesAuraRegistries.FE_AURA_CONVERTER_CONTAINER, NaturesAuraRegistries.AURA_FUEL_GENERATOR_CONTAINER,
                NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_CONTAINER, NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_CONTAINER,
                NaturesAuraRegistries.OFFERING_PROCESSOR_CONTAINER, NaturesAuraRegistries.AURA_FIELD_INTERFACE_CONTAINER,
                NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_CONTAINER, NaturesAuraRegistries.NATURE_ALTAR_FACTORY_CONTAINER)
                .forEach(menu -> assertTrue(MenuScreens.hasScreen(menu.get()), menu.get().toString()));
        // Four processors and the four factory tiers.
        assertTrue(host.client.renderers.blockEntityRenderers().keySet().containsAll(List.of(
                NaturesAuraRegistries.TREE_RITUAL_PROCESSOR_TILE.get(), NaturesAuraRegistries.ANIMAL_SPAWNER_PROCESSOR_TILE.get(),
                NaturesAuraRegistries.OFFERING_PROCESSOR_TILE.get(), NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_TILE.get(),
                NaturesAuraRegistries.BASIC_NATURE_ALTAR_FACTORY_TILE.get(), NaturesAuraRegistries.ADVANCED_NATURE_ALTAR_FACTORY_TILE.get(),
                NaturesAuraRegistries.ELITE_NATURE_ALTAR_FACTORY_TILE.get(), NaturesAuraRegistries.ULTIMATE_NATURE_ALTAR_FACTORY_TILE.get())));

        // The tint is looked up by item, so the getColor calls below fail if no colour handler was
        // registered for the egg.
        ItemColor egg = host.client.itemColors.colors().get(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get());
        ItemStack stack = new ItemStack(NaturesAuraRegistries.ANIMAL_SPAWN_EGG.get());
        // Tint indexes 0 and 1 are compared as one list, so a mismatch reports both layers at
        // once.
        assertEquals(List.of(0xFF95BC73, 0xFF344F3A), List.of(egg.getColor(stack, 0), egg.getColor(stack, 1)));
    }

    @Test
    void theAltarRendererDrawsTheWaitingInputAtTheIntake() {
        List<ItemRenderer.Rendered> rendered = renderAltar(new BlockPos(0, 64, 1580));
        // Exactly one draw is expected: the single entry that renderAltar put into the display
        // state.
        assertEquals(1, rendered.size());
        // An idle altar keeps its input at the intake: the work area's centre x, item height and intake z.
        assertTrue(rendered.getFirst().position().equals(INTAKE, 1e-6F), rendered.getFirst().position().toString());
    }

    @Test
    void theClientConfigSavesTheThemeAndItsAnimationValuesReachTheRenderers() throws IOException {
        // The theme is assumed to start dark, since one toggle must make it light. The finally
        // block toggles it back for later tests.
        MagicClientConfig.toggleTheme();
        try {
            assertTrue(MagicClientConfig.isLight());
            // Reading the toml under ModConfig.folder checks that the setting was saved to disk,
            // not only changed in memory.
            assertTrue(Files.readString(ModConfig.folder.resolve("mekanism_magic-client.toml")).contains("lightTheme = true"));
            MagicClientConfig.ANIMATIONS.set(false);
            MagicClientConfig.FORCE_WORKING_ANIMATIONS.set(true);
            // With animations off, nothing is drawn, even though the forced working preview is on.
            assertEquals(List.of(), renderAltar(new BlockPos(2, 64, 1580)));
            // With animations on, the forced preview puts the idle altar's input on its orbit.
            MagicClientConfig.ANIMATIONS.set(true);
            // A fresh altar is placed at the same position, and with both flags on its input must
            // no longer sit at INTAKE.
            assertFalse(renderAltar(new BlockPos(2, 64, 1580)).getFirst().position().equals(INTAKE, 1e-6F));
        } finally {
            // These three restores put back the values the intake test expects: the original
            // theme, animations on and no forced preview.
            MagicClientConfig.toggleTheme();
            MagicClientConfig.ANIMATIONS.set(true);
            MagicClientConfig.FORCE_WORKING_ANIMATIONS.set(false);
        }
    }

    /**
     * The expected draw position in block-local coordinates, shared by both altar tests and
     * compared with a 1e-6 tolerance.
     */
    private static final Vector3f INTAKE = new Vector3f(0.5F, 0.4625F, 0.6F);

    /** An idle altar showing one waiting input, drawn once by its registered renderer: what it drew. */
    @SuppressWarnings("unchecked")
    private List<ItemRenderer.Rendered> renderAltar(BlockPos pos) {
        // The cast assumes that placing this block yields a NatureAltarProcessorBlockEntity.
        NatureAltarProcessorBlockEntity altar = (NatureAltarProcessorBlockEntity) host.place(
                NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_BLOCK.get(), pos);
        // The display state is set directly, so the renderer has an input to draw without any
        // recipe or ticking.
        altar.mekanismMagicRecipeItemDisplay().update(List.of(
                new RecipeItemDisplayState.Entry(0, new ItemStack(Items.AMETHYST_SHARD), ItemStack.EMPTY)));
        // A new context on each call gives a fresh item renderer, so the list returned at the end
        // holds only this draw.
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context();
        // The unchecked cast lets the provider be used for any BlockEntity, and create builds a
        // new renderer from it for this context.
        BlockEntityRenderer<BlockEntity> renderer = ((BlockEntityRendererProvider<BlockEntity>) host.client.renderers
                .blockEntityRenderers().get(NaturesAuraRegistries.NATURE_ALTAR_PROCESSOR_TILE.get())).create(context);
        // The altar is drawn once at partial tick 0 with light and overlay 0 and no buffer source.
        // The result is read from the recorded item draws.
        renderer.render(altar, 0.0F, new PoseStack(), null, 0, 0);
        return context.getItemRenderer().rendered();
    }
}
