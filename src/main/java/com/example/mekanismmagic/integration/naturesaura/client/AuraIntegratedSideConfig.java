/*
 * Swaps Mekanism's native side-configuration tab on a machine screen for the Aura-aware tab.
 * install scans the screen's current children once, removes every native tab it finds and adds a
 * single Aura tab if none exists yet. The new tab gets a supplier that searches the screen's
 * children each time it is called, so it always resolves to the tab that is actually attached.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.tab.window.GuiSideConfigurationTab;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.interfaces.ISideConfiguration;

import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * Replaces Mekanism's native side-configuration tab with the Aura-aware one.
 */
public final class AuraIntegratedSideConfig {

	private AuraIntegratedSideConfig() {
	}

	/**
	 * The tile must be a Mekanism tile with side configuration that also hosts Aura side modes,
	 * because the Aura tab needs all three.
	 */
	public static <TILE extends TileEntityMekanism & ISideConfiguration & AuraSideModeHost>
	void install(IGuiWrapper gui, TILE tile, Iterable<? extends GuiEventListener> children,
			Consumer<GuiElement> add, Consumer<GuiEventListener> removeWidget) {
		// A GuiMekanism is needed so that findCurrentTab can later search that screen's children.
		if (!(gui instanceof GuiMekanism<?> screen)) {
			throw new IllegalArgumentException("Aura side configuration requires a Mekanism screen");
		}
		// Native tabs are collected during the loop and removed afterwards, so the children being
		// iterated are not changed mid-loop.
		boolean installed = false;
		List<GuiEventListener> nativeTabs = new ArrayList<>();
		for (GuiEventListener child : children) {
			if (child instanceof AuraSideConfigurationTab<?>) {
				installed = true;
			} else if (child instanceof GuiSideConfigurationTab) {
				nativeTabs.add(child);
			}
		}
		// Removal runs even when an Aura tab already exists, so calling install again also drops
		// any native tab that has reappeared.
		nativeTabs.forEach(removeWidget);
		if (installed) {
			return;
		}
		// The lookup is deferred: the lambda searches the screen's children only when the tab
		// calls it.
		add.accept(new AuraSideConfigurationTab<>(gui, tile, () -> findCurrentTab(screen)));
	}

	/**
	 * Returns the first Aura tab among the screen's children and throws if there is none. The
	 * unchecked cast is needed because the wildcard match cannot restore the tile type.
	 */
	@SuppressWarnings("unchecked")
	private static <TILE extends TileEntityMekanism & ISideConfiguration & AuraSideModeHost>
	AuraSideConfigurationTab<TILE> findCurrentTab(GuiMekanism<?> screen) {
		for (GuiEventListener child : screen.children()) {
			if (child instanceof AuraSideConfigurationTab<?> tab) {
				return (AuraSideConfigurationTab<TILE>) tab;
			}
		}
		throw new IllegalStateException("Aura side configuration tab is missing from its screen");
	}
}
