// Stand-in for AE2's AEComponents: only the members this mod calls.
package appeng.api.ids;

public class AEComponents {
}
