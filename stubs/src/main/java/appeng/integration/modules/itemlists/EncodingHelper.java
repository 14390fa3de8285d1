// Stand-in for AE2's EncodingHelper: only the members this mod calls.
package appeng.integration.modules.itemlists;

public class EncodingHelper {
}
