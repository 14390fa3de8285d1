// Stand-in for AE2's GenericStackInv: only the members this mod calls.
package appeng.helpers.externalstorage;

public class GenericStackInv {
    public static class Mode {
    }
}
