// Stand-in for Mekanism's EnumColor: only the members this mod calls.
package mekanism.api.text;

public class EnumColor {
}
