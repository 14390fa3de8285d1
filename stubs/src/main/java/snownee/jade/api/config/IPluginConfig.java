// Stand-in for Jade's IPluginConfig: only the members this mod calls.
package snownee.jade.api.config;

/** The player's Jade settings; this mod reads none of them. */
public interface IPluginConfig {
}
