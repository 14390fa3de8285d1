/*
 * Extends Mekanism's side-configuration window with an extra page for per-side Aura modes. The
 * constructor sorts the native children into type tabs and page elements. It then adds six side
 * buttons, a status box, a batch button and a tab that opens the Aura page. The auraPage flag
 * drives updateTabs, which swaps the native page controls for the Aura ones. Picking a native type
 * clears the flag. Clicks go to the server as menu button ids from AuraSideConfigControls, and the
 * tile's current modes are copied into the buttons in updateTabs and on every tick while the Aura
 * page is open.
 */
package com.example.mekanismmagic.integration.naturesaura.client;

import com.example.mekanismmagic.integration.naturesaura.AuraSideConfigControls;
import com.example.mekanismmagic.integration.naturesaura.AuraSideModeHost;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraMachineBlockEntity;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.RelativeSide;
import mekanism.api.text.EnumColor;
import mekanism.client.gui.GuiMekanism;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.GuiInnerScreen;
import mekanism.client.gui.element.GuiInsetElement;
import mekanism.client.gui.element.button.SideDataButton;
import mekanism.client.gui.element.button.TooltipToggleButton;
import mekanism.client.gui.element.tab.GuiConfigTypeTab;
import mekanism.client.gui.element.window.GuiSideConfiguration;
import mekanism.client.gui.tooltip.TooltipUtils;
import mekanism.client.render.IFancyFontRenderer;
import mekanism.client.render.MekanismRenderer;
import mekanism.common.MekanismLang;
import mekanism.common.inventory.container.SelectedWindowData;
import mekanism.common.lib.transmitter.TransmissionType;
import mekanism.common.tile.base.TileEntityMekanism;
import mekanism.common.tile.component.config.DataType;
import mekanism.common.tile.interfaces.ISideConfiguration;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Mekanism's own side-configuration window with an extra page for per-side Aura modes.
 */
public final class AuraSideConfigurationWindow<TILE extends TileEntityMekanism & ISideConfiguration & AuraSideModeHost>
		extends GuiSideConfiguration<TILE> {

	/**
	 * Used as the x offset when the Aura tab has to sit on the window's right side.
	 */
	static final int WINDOW_WIDTH = 156;

	private final TILE tile;
	/**
	 * These fields are filled only in the constructor body. If updateTabs runs before then, for
	 * example from the superclass constructor, its null check makes it return early.
	 */
	private List<GuiElement> nativePageElements;
	private List<GuiConfigTypeTab> nativeTypeTabs;
	private AuraButton[] auraButtons;
	private GuiInnerScreen auraStatus;
	private TooltipToggleButton auraBatchButton;
	private AuraConfigTypeTab auraTab;
	private boolean auraPage;

	public AuraSideConfigurationWindow(IGuiWrapper gui, int x, int y, TILE tile, SelectedWindowData data) {
		super(gui, x, y, tile, data);
		this.tile = tile;
		nativePageElements = new ArrayList<>();
		nativeTypeTabs = new ArrayList<>();
		auraButtons = new AuraButton[6];
		// Sorts the children created by the superclass: type tabs in one list, and the native page
		// controls that the Aura page must hide in the other.
		for (GuiElement child : List.copyOf(children())) {
			if (child instanceof GuiConfigTypeTab tab) {
				nativeTypeTabs.add(tab);
			} else if (child instanceof SideDataButton || child instanceof GuiInnerScreen
					|| child instanceof TooltipToggleButton || isNativeEjectButton(child)) {
				// The native eject button has no type of its own to match, so it is recognised by
				// its fixed position.
				nativePageElements.add(child);
			}
		}
		auraStatus = addChild(new GuiInnerScreen(gui, relativeX + 38, relativeY + 25, 80, 12,
				() -> List.of(MekanismLang.NO_EJECT.translate()))
				.tooltip(() -> List.of(MekanismLang.CANT_EJECT_TOOLTIP.translate())));
		for (RelativeSide side : RelativeSide.values()) {
			// Places the six buttons in a cross. TOP is at (67,46), LEFT/FRONT/RIGHT share row 69
			// at x 44/67/90, and BACK (44) and BOTTOM (67) share row 92. Buttons are stored by
			// side ordinal.
			int buttonX = switch (side) {
				case BACK, LEFT -> 44;
				case FRONT, BOTTOM, TOP -> 67;
				case RIGHT -> 90;
			};
			int buttonY = switch (side) {
				case BACK, BOTTOM -> 92;
				case LEFT, FRONT, RIGHT -> 69;
				case TOP -> 46;
			};
			auraButtons[side.ordinal()] = addChild(new AuraButton(gui, relativeX + buttonX, relativeY + buttonY, side, tile));
		}
		// The toggle shows its alternate state when cycling all sides would leave them at NONE.
		// Its two click actions send the disable-all and next-all button ids.
		auraBatchButton = addChild(new TooltipToggleButton(gui, relativeX + 136, relativeY + 95, 14,
				getButtonLocation("clear_sides"),
				() -> AuraSideConfigControls.nextAllMode(tile) == NatureAuraMachineBlockEntity.AuraSideMode.NONE,
				(element, mouseX, mouseY) -> sendButton(AuraSideConfigControls.DISABLE_ALL_BUTTON),
				(element, mouseX, mouseY) -> sendButton(AuraSideConfigControls.NEXT_ALL_BUTTON),
				TooltipUtils.create(MekanismLang.SIDE_CONFIG_CLEAR, MekanismLang.SIDE_CONFIG_CLEAR_ALL),
				TooltipUtils.create(MekanismLang.SIDE_CONFIG_INCREMENT)));
		// The Aura tab goes after the native tabs, four per column. With 3 native tabs it takes
		// index 3 on the left at y +86; with 4 it starts the right column at x 156, y +2.
		int tabIndex = nativeTypeTabs.size();
		boolean left = tabIndex < 4;
		auraTab = addChild(new AuraConfigTypeTab(gui, relativeX + (left ? -26 : WINDOW_WIDTH),
				relativeY + 2 + 28 * (tabIndex % 4), left, this));
		// auraPage is still false here, so this hides the new Aura controls and shows the native
		// page.
		updateTabs();
	}

	@Override
	public void setCurrentType(TransmissionType type) {
		// The flag is cleared before the superclass refresh, so choosing any native type always
		// leaves the Aura page.
		auraPage = false;
		super.setCurrentType(type);
	}

	private void showAuraPage() {
		auraPage = true;
		updateTabs();
	}

	@Override
	public void updateTabs() {
		super.updateTabs();
		if (nativePageElements == null) {
			return;
		}
		for (GuiElement element : nativePageElements) {
			boolean ejectButton = isNativeEjectButton(element);
			// On the Aura page the eject button stays visible but, like every native page element,
			// is inactive.
			element.visible = !auraPage || ejectButton;
			if (auraPage) {
				element.active = false;
			} else if (!(element instanceof SideDataButton) && !ejectButton) {
				element.active = true;
			}
		}
		// Native type tabs stay visible and clickable on the Aura page, because they are the only
		// way back to a native type.
		for (GuiConfigTypeTab tab : nativeTypeTabs) {
			if (auraPage) {
				tab.visible = true;
			}
			tab.active = true;
		}
		for (AuraButton button : auraButtons) {
			button.visible = auraPage;
			button.active = auraPage;
			// Each button shows the tile's mode for the world direction it maps to.
			button.refresh(tile.getAuraSideMode(button.absoluteDirection()));
		}
		auraStatus.visible = auraPage;
		auraStatus.active = auraPage;
		auraBatchButton.visible = auraPage;
		auraBatchButton.active = auraPage;
		// The Aura tab is hidden while its own page is open.
		auraTab.visible = !auraPage;
		auraTab.active = !auraPage;
	}

	@Override
	public void tick() {
		super.tick();
		// Re-reads the modes every tick so changes made on the server show without a click.
		if (auraPage) {
			for (AuraButton button : auraButtons) {
				button.refresh(tile.getAuraSideMode(button.absoluteDirection()));
			}
		}
	}

	@Override
	public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
		if (!auraPage) {
			super.renderForeground(graphics, mouseX, mouseY);
			return;
		}
		// Draws an Aura title in place of the native type name, plus the slots subheading.
		drawTitleText(graphics, MekanismLang.CONFIG_TYPE.translate(Component.translatable("gui.mekanism_magic.aura")), 5);
		drawScrollingString(graphics, MekanismLang.SLOTS.translate(), 0, 120, IFancyFontRenderer.TextAlignment.CENTER,
				subheadingTextColor(), 4, false);
	}

	/**
	 * Matches the native eject button by its fixed position, 136 by 6 inside the window.
	 */
	private boolean isNativeEjectButton(GuiElement element) {
		return element.getRelativeX() == relativeX + 136 && element.getRelativeY() == relativeY + 6;
	}

	/**
	 * Sends the id to the server's copy of this menu. It returns false when there is no game mode
	 * or the window is not on a Mekanism screen.
	 */
	private boolean sendButton(int id) {
		if (minecraft.gameMode == null || !(gui() instanceof GuiMekanism<?> screen)) {
			return false;
		}
		minecraft.gameMode.handleInventoryButtonClick(screen.getMenu().containerId, id);
		return true;
	}

	/**
	 * Tab with the aura bottle icon and a bright green tint; clicking it switches the window to
	 * the Aura page.
	 */
	private static final class AuraConfigTypeTab extends GuiInsetElement<Void> {

		private static final ResourceLocation ICON =
				ResourceLocation.fromNamespaceAndPath("naturesaura", "textures/item/aura_bottle.png");
		private final AuraSideConfigurationWindow<?> window;

		private AuraConfigTypeTab(IGuiWrapper gui, int x, int y, boolean left, AuraSideConfigurationWindow<?> window) {
			super(ICON, gui, null, x, y, 26, 18, left);
			this.window = window;
			setTooltip(Tooltip.create(Component.translatable("gui.mekanism_magic.aura")));
		}

		@Override
		protected void colorTab(GuiGraphics graphics) {
			MekanismRenderer.color(graphics, EnumColor.BRIGHT_GREEN);
		}

		@Override
		public void onClick(double mouseX, double mouseY, int button) {
			window.showAuraPage();
		}
	}

	/**
	 * Reuses the side button's drawing by feeding it the type and colour held in its own
	 * AuraState. Its click handling is replaced by mouseClicked.
	 */
	private static final class AuraButton extends SideDataButton {

		private final IGuiWrapper gui;
		private final TileEntityMekanism tile;
		private final RelativeSide side;
		private final AuraState state;

		private AuraButton(IGuiWrapper gui, int x, int y, RelativeSide side, TileEntityMekanism tile) {
			this(gui, x, y, side, tile, new AuraState());
		}

		private AuraButton(IGuiWrapper gui, int x, int y, RelativeSide side, TileEntityMekanism tile, AuraState state) {
			// The handler passed to the superclass returns null, so clicks are handled only by the
			// mouseClicked override.
			super(gui, x, y, side, state::dataType, state::color, tile, (pos, click, relativeSide) -> null, true);
			this.gui = gui;
			this.tile = tile;
			this.side = side;
			this.state = state;
		}

		/**
		 * Maps each Aura mode to the DataType with the same name, so the button picks up that
		 * type's colour and label.
		 */
		private void refresh(NatureAuraMachineBlockEntity.AuraSideMode mode) {
			state.type = switch(mode) {
				case NONE -> DataType.NONE;
				case INPUT -> DataType.INPUT;
				case OUTPUT -> DataType.OUTPUT;
				case INPUT_OUTPUT -> DataType.INPUT_OUTPUT;
			};
		}

		/**
		 * Converts the relative side into a world direction using the tile's facing, so the ids
		 * sent match the tile's absolute sides.
		 */
		private Direction absoluteDirection() {
			return side.getDirection(tile.getDirection());
		}

		@Override
		public boolean mouseClicked(double mouseX, double mouseY, int button) {
			if (!visible || !active || !isMouseOver(mouseX, mouseY)) {
				return false;
			}
			// A left click sends FORWARD_BUTTON_START plus the direction ordinal and a right click
			// sends REVERSE_BUTTON_START plus it. Any other mouse button is not handled.
			if (button == 0 || button == 1) {
				if (minecraft.gameMode == null || !(gui instanceof GuiMekanism<?> screen)) {
					return false;
				}
				minecraft.gameMode.handleInventoryButtonClick(screen.getMenu().containerId,
						(button == 0 ? AuraSideConfigControls.FORWARD_BUTTON_START : AuraSideConfigControls.REVERSE_BUTTON_START) + absoluteDirection().ordinal());
				return true;
			}
			return false;
		}

		private static final class AuraState {

			private DataType type = DataType.NONE;

			private DataType dataType() {
				return type;
			}

			private EnumColor color() {
				// NONE returns no colour, unlike the other modes.
				return type == DataType.NONE ? null : type.getColor();
			}
		}
	}
}
