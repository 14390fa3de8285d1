/*
 * Keeps entity container adapters in a static list and answers a stack query by asking each
 * adapter in registration order. The first non-empty result wins, and the answer is empty when no
 * adapter reads one.
 */
package com.example.mekanismmagic.integration.common.entity;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.item.ItemStack;

/** The registered entity container adapters, asked in registration order. */
public final class EntityContainerRegistry {
    /**
     * Copy-on-write, so each lookup iterates a fixed snapshot even if an adapter registers during
     * it.
     */
    private static final List<EntityContainerAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    private EntityContainerRegistry() {}

    public static void register(EntityContainerAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    /** The entity held by the stack, from the first adapter that reads one. */
    public static Optional<CapturedEntity> capturedEntity(ItemStack stack) {
        for (EntityContainerAdapter adapter : ADAPTERS) {
            Optional<CapturedEntity> captured = adapter.capturedEntity(stack);
            if (captured.isPresent()) {
                return captured;
            }
        }
        return Optional.empty();
    }
}
