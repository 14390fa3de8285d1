/*
 * Checks that the Forbidden Arcanus integration is wired into the host at startup.
 * EntityContainerRegistry must find an adapter that reads a quantum catcher's stored entity.
 * NeoForge's condition serializer registry must hold the enabled condition's codec. Each test
 * calls ExampleHost.start() before any lookup, so registration has already run.
 */
package com.example.mekanismmagic.forbiddenarcanus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.mekanismmagic.integration.common.entity.CapturedEntity;
import com.example.mekanismmagic.integration.common.entity.EntityContainerRegistry;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusEnabledCondition;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanusEntityContainerAdapter;
import com.stal111.forbidden_arcanus.common.item.component.StoredEntity;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;
import com.stal111.forbidden_arcanus.core.init.ModItems;

import host.ExampleHost;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

import org.junit.jupiter.api.Test;

class ForbiddenLoaderHooksTest {

    /**
     * Builds a quantum catcher whose StoredEntity component holds NBT with the given id and a
     * Health of 7, so the tests differ only in the entity id.
     */
    private static ItemStack catcher(String entity) {
        CompoundTag data = new CompoundTag();
        data.putString("id", entity);
        data.putFloat("Health", 7.0F);
        ItemStack stack = new ItemStack(ModItems.QUANTUM_CATCHER.get());
        stack.set(ModDataComponents.STORED_ENTITY, new StoredEntity(CustomData.of(data)));
        return stack;
    }

    @Test
    void theCapturedEntityAdapterIsRegisteredAndReadsTheStoredEntity() {
        ExampleHost.start();
        ItemStack pig = catcher("minecraft:pig");
        // orElseThrow fails the test if no registered adapter claims the stack.
        CapturedEntity captured = EntityContainerRegistry.capturedEntity(pig).orElseThrow();
        assertEquals(ResourceLocation.withDefaultNamespace("pig"), captured.entityId());
        assertEquals(7.0F, captured.entityData().getFloat("Health"));

        // A player id and an id with no known type both give no captured entity, even though the
        // component is present on the stack.
        assertTrue(EntityContainerRegistry.capturedEntity(catcher("minecraft:player")).isEmpty());
        assertTrue(EntityContainerRegistry.capturedEntity(catcher("test:unknown")).isEmpty());
        // empty(pig) returns true, and afterwards the stack no longer has the component, so it
        // clears the stored entity on the stack itself; the reads above must come before it.
        assertTrue(ForbiddenArcanusEntityContainerAdapter.INSTANCE.empty(pig));
        assertFalse(pig.has(ModDataComponents.STORED_ENTITY));
    }

    @Test
    void theEnabledConditionIsRegisteredWithNeoForgesConditionsAndPasses() {
        ExampleHost.start();
        assertSame(ForbiddenArcanusEnabledCondition.CODEC, NeoForgeRegistries.CONDITION_SERIALIZERS
                .get(ResourceLocation.fromNamespaceAndPath("mekanism_magic", "forbidden_arcanus_enabled")));
        // The condition passes with the empty context, so it needs no context data.
        assertTrue(new ForbiddenArcanusEnabledCondition().test(ICondition.IContext.EMPTY));
    }
}
