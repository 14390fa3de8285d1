// Stand-in for Mekanism's AttachedItems: only the members this mod calls.
package mekanism.common.attachments.containers.item;

public class AttachedItems {
}
