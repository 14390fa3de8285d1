// Stand-in for Minecraft's Window: only the members this mod calls.
package com.mojang.blaze3d.platform;

public class Window {
}
