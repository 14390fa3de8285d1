// Stand-in for Mekanism's MekanismLang: only the members this mod calls.
package mekanism.common;

public class MekanismLang {
}
