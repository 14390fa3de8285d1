// Stand-in for AE2's AEKeyRendering: only the members this mod calls.
package appeng.api.client;

public class AEKeyRendering {
}
