// Stand-in for Nature's Aura's Helper: only the members this mod calls.
package de.ellpeck.naturesaura;

public class Helper {
}
