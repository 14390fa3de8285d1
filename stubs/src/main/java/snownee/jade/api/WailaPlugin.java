// Stand-in for Jade's WailaPlugin: only the members this mod calls.
package snownee.jade.api;

public @interface WailaPlugin {
}
