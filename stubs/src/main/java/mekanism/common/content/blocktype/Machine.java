// Stand-in for Mekanism's Machine: only the members this mod calls.
package mekanism.common.content.blocktype;

public class Machine<T> {
    public static class FactoryMachine<T> {
    }
    public static class MachineBuilder<T0, T1, T2> {
    }
}
