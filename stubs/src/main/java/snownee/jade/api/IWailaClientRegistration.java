// Stand-in for Jade's IWailaClientRegistration: only the members this mod calls.
package snownee.jade.api;

public interface IWailaClientRegistration {
}
