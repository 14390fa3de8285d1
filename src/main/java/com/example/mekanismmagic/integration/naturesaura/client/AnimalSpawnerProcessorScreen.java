/*
 * Client screen for the animal spawner processor, built on NativeMagicMachineScreen with the
 * animal layout's height and inventory label position. Its overrides hide the up arrow, place a
 * small right-pointing progress bar at 98, 48 and link the screen to the animal spawner recipe
 * viewer type. addMachineGuiElements installs the side configuration controls and an aura bar,
 * then two instrument lines for the selected target entity and the stored aura. Their suppliers
 * query the block entity each time they are evaluated, so the readouts follow its current values.
 * addSlots attaches slot hints once the base slots exist.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.client.gui.GuiMachineInstrument;
import com.example.mekanismmagic.client.gui.GuiMachineReadout;
import com.example.mekanismmagic.client.gui.MagicGuiTheme;
import com.example.mekanismmagic.client.screen.NativeMagicMachineScreen;
import com.example.mekanismmagic.container.MachinePanelLayout;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerProcessorBlockEntity;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerProcessorContainer;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraScreenLayout;

import java.util.List;

import mekanism.client.gui.element.progress.ProgressType;
import mekanism.client.recipe_viewer.type.IRecipeViewerRecipeType;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

public final class AnimalSpawnerProcessorScreen
        extends NativeMagicMachineScreen<AnimalSpawnerProcessorBlockEntity, AnimalSpawnerProcessorContainer> {

    public AnimalSpawnerProcessorScreen(AnimalSpawnerProcessorContainer container, Inventory inventory,
            Component title) {
        super(container, inventory, title, NatureAuraScreenLayout.ANIMAL_HEIGHT);
        // Assigned after the super constructor, so this value replaces whatever the base screen
        // set.
        inventoryLabelY = NatureAuraScreenLayout.ANIMAL_LABEL_Y;
    }

    @Override
    protected boolean showUpArrow() {
        return false;
    }

    @Override
    protected int workProgressX() {
        return 98;
    }

    @Override
    protected int workProgressY() {
        return 48;
    }

    @Override
    protected ProgressType progressType() {
        return ProgressType.SMALL_RIGHT;
    }

    @Override
    protected IRecipeViewerRecipeType<?>[] recipeViewerTypes() {
        return new IRecipeViewerRecipeType<?>[]{NaturesAuraRecipeViewerTypes.ANIMAL_SPAWNER};
    }

    @Override
    protected void addMachineGuiElements() {
        AuraIntegratedSideConfig.install(this, getTileEntity(), children(), this::addRenderableWidget,
                this::removeWidget);
        // The aura bar's x is derived from imageWidth, so it stays 20 pixels in from the right
        // edge if the width changes.
        addRenderableWidget(new GuiAuraBar(this, getTileEntity(), imageWidth - 20, 16, 52));
        // The readout shows the bare target name, while the tooltip places that same name inside a
        // longer translated sentence.
        addRenderableWidget(GuiMachineInstrument.line(this, MachinePanelLayout.ANIMAL_TARGET,
                () -> Component.translatable("gui.mekanism_magic.panel.target"), this::targetName,
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.animal_spawner.target", targetName()))));
        // The readout shows a compact form of the stored aura, while the tooltip gives the exact
        // stored amount and the capacity.
        addRenderableWidget(GuiMachineInstrument.line(this, NatureMachineLayout.ANIMAL_AURA,
                () -> Component.translatable("gui.mekanism_magic.panel.aura"),
                () -> Component.literal(GuiMachineReadout.compact(getTileEntity().getStoredAura())),
                MagicGuiTheme::accentSource,
                () -> List.of(Component.translatable("gui.mekanism_magic.aura_amount",
                        getTileEntity().getStoredAura(), getTileEntity().getAuraCapacity()))));
    }

    @Override
    protected void addSlots() {
        super.addSlots();
        // Runs after super.addSlots so the slots already exist when hints are attached.
        NatureMachineGroups.slotHints(menu,
                children());
    }

    /**
     * A null selection shows the none label, and an id missing from the entity registry is shown
     * as its raw text, so the target line is never blank.
     */
    private Component targetName() {
        ResourceLocation id = getTileEntity().getSelectedEntityId();
        if (id == null) {
            return Component.translatable("gui.mekanism_magic.panel.none");
        }
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id)
                .map(type -> type.getDescription())
                .orElseGet(() -> Component.literal(id.toString()));
    }
}
