/*
 * Maps one item stack to a Fuel record. The record holds the fuel kind, the aura from one unit, a
 * secondary stack, a remainder stack, and whether the fuel is overworld-only. lookup tests cases
 * in a fixed order: end flower, ancient leaves, the projectile table, firework rockets, lingering
 * potions, and then block items that are conversion targets or small flowers. fuel() drops any
 * result with no positive aura, so the firework and potion scorers also decide whether those
 * stacks count as fuel. displayFuels builds a sample list for display from the registries.
 */
package com.example.mekanismmagic.integration.naturesaura;

import de.ellpeck.naturesaura.api.NaturesAuraAPI;
import de.ellpeck.naturesaura.blocks.ModBlocks;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.block.state.BlockState;

/** Resolves one item to its Nature's Aura fuel behavior. */
public final class NatureAuraFuelCatalog {

    public enum Kind { PROJECTILE, FLOWER, MOSS, FIREWORK, POTION, ANCIENT_LEAVES, END_FLOWER }

    public record Fuel(
            ResourceLocation id,
            Kind kind,
            ItemStack input,
            ItemStack secondary,
            ItemStack remainder,
            long aura,
            boolean overworldOnly
    ) {
    }

    /**
     * Projectile items are scored by their entity type in NaturesAuraAPI.PROJECTILE_GENERATIONS.
     * Arrows and tipped arrows share ARROW, so both yield the same aura.
     */
    private static final Map<Item, EntityType<?>> PROJECTILES = Map.ofEntries(
            Map.entry(Items.EGG, EntityType.EGG),
            Map.entry(Items.SNOWBALL, EntityType.SNOWBALL),
            Map.entry(Items.FIRE_CHARGE, EntityType.SMALL_FIREBALL),
            Map.entry(Items.ENDER_PEARL, EntityType.ENDER_PEARL),
            Map.entry(Items.EXPERIENCE_BOTTLE, EntityType.EXPERIENCE_BOTTLE),
            Map.entry(Items.ARROW, EntityType.ARROW),
            Map.entry(Items.TIPPED_ARROW, EntityType.ARROW),
            Map.entry(Items.SPECTRAL_ARROW, EntityType.SPECTRAL_ARROW),
            Map.entry(Items.TRIDENT, EntityType.TRIDENT)
    );
    /**
     * Bonus per explosion shape, indexed by Shape.getId(), so it needs an entry for every shape
     * id.
     */
    private static final float[] FIREWORK_SHAPES = {0.0f, 1.0f, 0.5f, 20.0f, 0.5f};

    private NatureAuraFuelCatalog() {
    }

    /**
     * Ender eyes are accepted although lookup gives them no Fuel. End-flower fuels carry an ender
     * eye as their secondary stack.
     */
    public static boolean accepts(ItemStack stack) {
        return !stack.isEmpty()
                && (stack.is(Items.ENDER_EYE) || lookup(stack).isPresent());
    }

    public static Optional<Fuel> lookup(ItemStack stack) {
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        if (stack.is(ModBlocks.END_FLOWER.asItem())) {
            // End flower and ancient leaves stacks that carry block entity data are not fuel.
            return stack.has(DataComponents.BLOCK_ENTITY_DATA) ? Optional.empty() : fuel(
                    stack, Kind.END_FLOWER, 500_000L, false,
                    new ItemStack(Items.ENDER_EYE), new ItemStack(Items.DEAD_BUSH));
        }
        if (stack.is(ModBlocks.ANCIENT_LEAVES.asItem())) {
            return stack.has(DataComponents.BLOCK_ENTITY_DATA) ? Optional.empty() : fuel(
                    stack, Kind.ANCIENT_LEAVES, 2_000L, true,
                    ItemStack.EMPTY, new ItemStack(ModBlocks.DECAYED_LEAVES));
        }

        EntityType<?> projectile = PROJECTILES.get(stack.getItem());
        if (projectile != null) {
            // Projectiles missing from the API map get 0, which fuel() turns into empty.
            return fuel(stack, Kind.PROJECTILE,
                    NaturesAuraAPI.PROJECTILE_GENERATIONS.getOrDefault(projectile, 0),
                    false, ItemStack.EMPTY, ItemStack.EMPTY);
        }
        if (stack.is(Items.FIREWORK_ROCKET)) {
            return fuel(stack, Kind.FIREWORK, fireworkAura(stack),
                    false, ItemStack.EMPTY, ItemStack.EMPTY);
        }
        if (stack.is(Items.LINGERING_POTION)) {
            return fuel(stack, Kind.POTION, potionAura(stack),
                    false, ItemStack.EMPTY, ItemStack.EMPTY);
        }
        if (stack.getItem() instanceof BlockItem blockItem) {
            BlockState block = blockItem.getBlock().defaultBlockState();
            // The inverse map returns the block whose conversion produces this block. That source
            // block, if it has an item form, becomes the remainder.
            BlockState moss = NaturesAuraAPI.BOTANIST_PICKAXE_CONVERSIONS.inverse().get(block);
            if (moss != null && moss.getBlock().asItem() != Items.AIR) {
                return fuel(stack, Kind.MOSS, 5_000L, false,
                        ItemStack.EMPTY, new ItemStack(moss.getBlock()));
            }
            // Reached only when the block is not a conversion target, so a small flower that is
            // also a target counts as MOSS.
            if (block.is(BlockTags.SMALL_FLOWERS)) {
                return fuel(stack, Kind.FLOWER, 25_000L, true, ItemStack.EMPTY, ItemStack.EMPTY);
            }
        }
        return Optional.empty();
    }

    private static Optional<Fuel> fuel(
            ItemStack stack,
            Kind kind,
            long aura,
            boolean overworldOnly,
            ItemStack secondary,
            ItemStack remainder
    ) {
        // Zero or negative aura means the item is not a fuel.
        if (aura <= 0L) {
            return Optional.empty();
        }
        // The input is a single-unit copy, so the aura is per item whatever the stack count.
        return Optional.of(new Fuel(
                BuiltInRegistries.ITEM.getKey(stack.getItem()),
                kind,
                stack.copyWithCount(1),
                secondary,
                remainder,
                aura,
                overworldOnly));
    }

    /** Aura for a firework rocket, scored by flight duration and its explosions. */
    public static long fireworkAura(ItemStack stack) {
        // Rockets with no FIREWORKS component or no explosions score 0.
        Fireworks fireworks = stack.get(DataComponents.FIREWORKS);
        if (!stack.is(Items.FIREWORK_ROCKET)
                || fireworks == null
                || fireworks.explosions().isEmpty()) {
            return 0L;
        }

        // Example with the sample rocket from displayFuels: flight 1, one SMALL_BALL (id 0, bonus
        // 0.0), one colour and no extras. Score = 1 + 1.5 + 0.75 = 3.25, so the aura is ceil(3.25
        // × 10000) = 32500.
        float score = fireworks.flightDuration();
        for (FireworkExplosion explosion : fireworks.explosions()) {
            score += 1.5f;
            if (explosion.hasTwinkle()) {
                score += 1.0f;
            }
            if (explosion.hasTrail()) {
                score += 8.0f;
            }
            score += FIREWORK_SHAPES[explosion.shape().getId()];
            // Duplicate colours count once because they pass through a set.
            score += 0.75f * new HashSet<>(explosion.colors()).size();
        }
        // Clamped to 0..Integer.MAX_VALUE before it is returned as a long.
        return Math.max(0L, Math.min(Integer.MAX_VALUE, (long) Math.ceil(score * 10_000.0f)));
    }

    /** Aura from the first beneficial, non-instant effect of a lingering potion; non-positive pulses grant no aura. */
    public static long potionAura(ItemStack stack) {
        if (!stack.is(Items.LINGERING_POTION)) {
            return 0L;
        }
        PotionContents potion = stack.get(DataComponents.POTION_CONTENTS);
        if (potion == null) {
            return 0L;
        }
        // Only the first beneficial, non-instant effect is scored, and later effects are never
        // tried.
        for (MobEffectInstance effect : potion.getAllEffects()) {
            MobEffect value = effect.getEffect().value();
            if (!value.isBeneficial() || value.isInstantenous()) {
                continue;
            }
            // An invalid duration or amplifier on that effect returns 0 at once.
            if (effect.getDuration() <= 0 || effect.getAmplifier() < 0) {
                return 0L;
            }
            // Integer division by 25 drops partial pulses. Example: amplifier 0 and duration 900
            // give 1 × 36 × 100 = 3600, which returns 32400. A duration under 25 gives 0.
            double pulseEffectiveness = ((7.0D * effect.getAmplifier()) + 1.0D)
                    * (effect.getDuration() / 25)
                    * 100.0D;
            // A pulse value past int range yields no aura rather than overflowing.
            if (pulseEffectiveness > Integer.MAX_VALUE) {
                return 0L;
            }
            return (long) pulseEffectiveness * 9L;
        }
        return 0L;
    }

    /** Lists every fuel for display: all items, all lingering potions and one sample firework. */
    public static List<Fuel> displayFuels(HolderLookup.Provider registries) {
        List<Fuel> fuels = new ArrayList<>();
        // Every registered item is looked up in its default form, which covers the fixed-item
        // fuels.
        for (Item item : BuiltInRegistries.ITEM) {
            lookup(new ItemStack(item)).ifPresent(fuels::add);
        }
        // Each registered potion is tried as a lingering potion, since potion aura depends on its
        // contents.
        registries.lookupOrThrow(Registries.POTION).listElements().forEach(item ->
                lookup(PotionContents.createItemStack(Items.LINGERING_POTION, item)).ifPresent(fuels::add));

        // Firework aura depends on its components, so one sample rocket stands in for the whole
        // firework kind.
        ItemStack redFirework = new ItemStack(Items.FIREWORK_ROCKET);
        redFirework.set(DataComponents.FIREWORKS, new Fireworks(1, List.of(new FireworkExplosion(
                FireworkExplosion.Shape.SMALL_BALL,
                IntArrayList.of(0xFF0000),
                IntArrayList.of(),
                false,
                false))));
        lookup(redFirework).ifPresent(fuels::add);
        return List.copyOf(fuels);
    }
}
