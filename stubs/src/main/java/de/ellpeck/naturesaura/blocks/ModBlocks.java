// Stand-in for Nature's Aura's ModBlocks: only the members this mod calls.
package de.ellpeck.naturesaura.blocks;

public class ModBlocks {
}
