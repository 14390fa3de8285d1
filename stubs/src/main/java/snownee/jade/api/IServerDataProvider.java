// Stand-in for Jade's IServerDataProvider: only the members this mod calls.
package snownee.jade.api;

public interface IServerDataProvider<T> {
}
