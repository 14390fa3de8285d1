// Stand-in for Mekanism Extras's ExtraGuiSortingTab: only the members this mod calls.
package com.jerry.mekextras.client.gui.element.tab;

public class ExtraGuiSortingTab {
}
