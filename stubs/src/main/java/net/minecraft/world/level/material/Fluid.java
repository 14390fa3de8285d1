// Stand-in for Minecraft's Fluid: a fluid and the tags it is in.
package net.minecraft.world.level.material;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.tags.TagKey;

public class Fluid {
    /** The tags this fluid is in; filled as tags load. */
    public final Set<TagKey<Fluid>> tags = new HashSet<>();

    public boolean is(TagKey<Fluid> tag) {
        return tags.contains(tag);
    }
}
