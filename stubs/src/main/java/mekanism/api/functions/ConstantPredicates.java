// Stand-in for Mekanism's ConstantPredicates: only the members this mod calls.
package mekanism.api.functions;

public class ConstantPredicates {
}
