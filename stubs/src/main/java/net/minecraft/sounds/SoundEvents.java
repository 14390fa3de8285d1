// Stand-in for Minecraft's SoundEvents: only the members this mod calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    /**
     * Not registered, unlike Minecraft's sound events.
     */
    public static final SoundEvent BOTTLE_FILL = new SoundEvent(ResourceLocation.withDefaultNamespace("item.bottle.fill"));
    public static final SoundEvent BOTTLE_EMPTY = new SoundEvent(ResourceLocation.withDefaultNamespace("item.bottle.empty"));
}
