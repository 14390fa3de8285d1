/*
 * Checks client wiring for the three Forbidden Arcanus machines. Placing each block and opening
 * its screen must give the expected screen class, whose menu is bound to the very block entity at
 * that position. The forge processor's block entity type must also have HephaestusForgeRenderer
 * registered. All three machines share one host level, so each gets its own x.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusRegistries;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ClibanoProcessorScreen;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.EssenceCondenserScreen;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.HephaestusForgeProcessorScreen;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.HephaestusForgeRenderer;

import host.ExampleHost;

import mekanism.common.inventory.container.tile.MekanismTileContainer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class ForbiddenScreensTest {

    /**
     * Places the block at (x, 64, 80), opens the screen for that position and checks that the
     * menu's tile entity is the same object as the level's block entity there. The casts fail the
     * test if the screen is not a container screen over a MekanismTileContainer.
     */
    private static Screen open(ExampleHost host, Block block, int x) {
        BlockPos pos = new BlockPos(x, 64, 80);
        host.place(block, pos);
        Screen screen = host.openScreen(pos);
        assertSame(host.level().getBlockEntity(pos),
                ((MekanismTileContainer<?>) ((AbstractContainerScreen<?>) screen).getMenu()).getTileEntity());
        return screen;
    }

    @Test
    void theThreeMachineScreensOpenOverTheirMenusAndTheForgeRendererIsRegistered() {
        ExampleHost host = ExampleHost.start();
        // The x values 0, 2 and 4 keep the machines apart in the shared level.
        assertInstanceOf(ClibanoProcessorScreen.class, open(host, ForbiddenArcanusRegistries.CLIBANO_PROCESSOR_BLOCK.get(), 0));
        assertInstanceOf(HephaestusForgeProcessorScreen.class,
                open(host, ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_BLOCK.get(), 2));
        assertInstanceOf(EssenceCondenserScreen.class, open(host, ForbiddenArcanusRegistries.ESSENCE_CONDENSER_BLOCK.get(), 4));

        BlockEntityRendererProvider<?> provider = host.client.renderers.blockEntityRenderers()
                .get(ForbiddenArcanusRegistries.HEPHAESTUS_FORGE_PROCESSOR_TILE.get());
        // The provider is called with no context; only the type of renderer it builds is checked.
        assertInstanceOf(HephaestusForgeRenderer.class, provider.create(null));
    }
}
