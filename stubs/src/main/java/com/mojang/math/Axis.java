// Stand-in for Minecraft's Axis: only the members this mod calls.
package com.mojang.math;

public class Axis {
}
