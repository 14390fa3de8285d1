// Stand-in for Jade's BlockAccessor: only the members this mod calls.
package snownee.jade.api;

public class BlockAccessor {
}
