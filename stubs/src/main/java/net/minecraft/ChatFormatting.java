// Stand-in for Minecraft's ChatFormatting: only the members this mod calls.
package net.minecraft;

public enum ChatFormatting {
    DARK_AQUA, DARK_GRAY, DARK_PURPLE, GRAY
}
