// Stand-in for NeoForge's FMLEnvironment: only the members this mod calls.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /** The side the host runs; the example host is a client with an integrated server. */
    public static Dist dist = Dist.CLIENT;
}
