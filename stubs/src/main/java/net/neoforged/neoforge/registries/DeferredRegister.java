// Stand-in for NeoForge's DeferredRegister: only the members this mod calls.
package net.neoforged.neoforge.registries;

public class DeferredRegister {
    public static class Items {
    }
}
