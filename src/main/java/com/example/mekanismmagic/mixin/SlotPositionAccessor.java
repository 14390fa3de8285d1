/*
 * A Mixin accessor on Slot that generates setters for its x and y fields. @Mutable removes their
 * final modifier so that the generated setters may write them at runtime.
 */
package com.example.mekanismmagic.mixin;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Slot positions are final in Minecraft; the retained-slot mixin moves them through these setters.
 */
@Mixin(Slot.class)
public interface SlotPositionAccessor {
    @Mutable
    @Accessor("x")
    void mekanismMagic$setX(int x);

    @Mutable
    @Accessor("y")
    void mekanismMagic$setY(int y);
}
