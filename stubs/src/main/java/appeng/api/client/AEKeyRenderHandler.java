// Stand-in for AE2's AEKeyRenderHandler: only the members this mod calls.
package appeng.api.client;

public interface AEKeyRenderHandler<T> {
}
