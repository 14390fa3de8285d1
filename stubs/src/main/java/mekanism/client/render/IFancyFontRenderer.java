// Stand-in for Mekanism's IFancyFontRenderer: only the members this mod calls.
package mekanism.client.render;

public interface IFancyFontRenderer {
    public static class TextAlignment {
    }
}
