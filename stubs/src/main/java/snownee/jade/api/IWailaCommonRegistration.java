// Stand-in for Jade's IWailaCommonRegistration: only the members this mod calls.
package snownee.jade.api;

public interface IWailaCommonRegistration {
}
