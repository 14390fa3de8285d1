/*
 * Reads a captured mob out of the mod's catcher items and can release it by deleting the
 * stored-entity data component. capturedEntity does all the validation, and empty relies on it, so
 * any stack it rejects is also never emptied. A result needs a catcher item, a stored component
 * with data, a string "id" naming a registered entity type, and a type other than player.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.common.entity.CapturedEntity;
import com.example.mekanismmagic.integration.common.entity.EntityContainerAdapter;
import com.stal111.forbidden_arcanus.common.item.component.StoredEntity;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;
import com.stal111.forbidden_arcanus.core.init.ModItems;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

/** Adapter for Forbidden & Arcanus Quantum Catcher, dyed Quantum Catcher and Boss Catcher items. */
public final class ForbiddenArcanusEntityContainerAdapter implements EntityContainerAdapter {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final ForbiddenArcanusEntityContainerAdapter INSTANCE =
            new ForbiddenArcanusEntityContainerAdapter();

    private ForbiddenArcanusEntityContainerAdapter() {}

    @Override
    public String modId() {
        return "forbidden_arcanus";
    }

    @Override
    public Optional<CapturedEntity> capturedEntity(ItemStack stack) {
        if (!isCatcher(stack)) return Optional.empty();
        // A catcher with nothing captured has no component, or one without data; both cases report
        // no entity.
        StoredEntity stored = stack.get(ModDataComponents.STORED_ENTITY);
        if (stored == null || stored.data() == null) return Optional.empty();

        // The tag from copyTag is the one handed to CapturedEntity, so checks below and callers
        // all see the same entity data.
        CompoundTag tag = stored.data().copyTag();
        if (!tag.contains("id", Tag.TAG_STRING)) return Optional.empty();
        // tryParse returns null for a malformed id. A well-formed id such as "minecraft:zombie"
        // still fails if no entity type is registered under it.
        ResourceLocation entityId = ResourceLocation.tryParse(tag.getString("id"));
        if (entityId == null || !BuiltInRegistries.ENTITY_TYPE.containsKey(entityId)) return Optional.empty();
        // Captured players are never exposed.
        if (BuiltInRegistries.ENTITY_TYPE.get(entityId) == EntityType.PLAYER) return Optional.empty();
        return Optional.of(new CapturedEntity(entityId, tag));
    }

    @Override
    public boolean empty(ItemStack stack) {
        // Only stacks that yield a valid non-player entity can be emptied; anything else returns
        // false without touching the stack.
        CapturedEntity captured = capturedEntity(stack).orElse(null);
        if (captured == null) return false;
        var tag = captured.entityData();
        // A "Passengers" entry blocks emptying unless it is an empty list. For example, an empty
        // list is allowed, a list with one rider returns false, and a non-list value also returns
        // false.
        if (tag.contains("Passengers") && (!(tag.get("Passengers") instanceof ListTag passengers)
                || !passengers.isEmpty())) return false;
        // True only when the component was actually removed from the stack.
        return stack.remove(ModDataComponents.STORED_ENTITY) != null;
    }

    private static boolean isCatcher(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(ModItems.QUANTUM_CATCHER.get()) || stack.is(ModItems.BOSS_CATCHER.get())) return true;
        // Checks the plain and boss catchers first, then each dyed variant in turn.
        return ModItems.DYED_QUANTUM_CATCHERS.values().stream().anyMatch(holder -> stack.is(holder.get()));
    }
}
