// Stand-in for NeoForge's SizedIngredient: only the members this mod calls.
package net.neoforged.neoforge.common.crafting;

public class SizedIngredient {
}
