// Stand-in for AE2's MEStorageMenu: only the members this mod calls.
package appeng.menu.me.common;

public class MEStorageMenu {
}
