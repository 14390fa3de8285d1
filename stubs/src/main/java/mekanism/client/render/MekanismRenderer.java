// Stand-in for Mekanism's MekanismRenderer: only the members this mod calls.
package mekanism.client.render;

public class MekanismRenderer {
}
