// Stand-in for Mekanism's AttributeTier: only the members this mod calls.
package mekanism.common.block.attribute;

public record AttributeTier<T>(T tier) implements Attribute {
}
