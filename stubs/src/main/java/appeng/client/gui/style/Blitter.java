// Stand-in for AE2's Blitter: only the members this mod calls.
package appeng.client.gui.style;

public class Blitter {
}
