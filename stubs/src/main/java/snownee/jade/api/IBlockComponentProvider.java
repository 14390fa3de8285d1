// Stand-in for Jade's IBlockComponentProvider: only the members this mod calls.
package snownee.jade.api;

public interface IBlockComponentProvider {
}
