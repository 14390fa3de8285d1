// Stand-in for AE2's AEBaseMenu: only the members this mod calls.
package appeng.menu;

public class AEBaseMenu {
}
