/*
 * Simulates a pentacle multiblock through reflection and turns its block matchers into a bill of
 * materials plus a set of chalk glyph colours. scan collects each simulated result's position and
 * matcher, and sorts the cells by Y, then Z, then X. For each counting cell it records a chalk
 * colour, skips air, or gets the accepted items from choices, cached per matcher object. Cells
 * that accept the same item list are tallied together. Each tally is split into Material entries
 * no larger than the smallest max stack size among its choices.
 */
package com.example.mekanismmagic.integration.occultism;

import com.mojang.datafixers.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

final class PentacleMaterials {
    private PentacleMaterials() {
    }

    /**
     * One requirement: count items, any one of choices; every choice is cut to a single item so
     * that the count lives only in the record, and a count below 1 or an empty choice list is
     * rejected.
     */
    record Material(List<ItemStack> choices, int count) {
        Material {
            choices = choices.stream().map(stack -> stack.copyWithCount(1)).toList();
            if (count < 1 || choices.isEmpty()) {
                throw new IllegalArgumentException("Empty pentacle material");
            }
        }

        /**
         * The first choice is the preferred item, because choices sorts the canonical block's item
         * to the front.
         */
        ItemStack representative() {
            return choices.getFirst().copyWithCount(count);
        }

        List<ItemStack> displayedChoices() {
            return choices.stream().map(stack -> stack.copyWithCount(count)).toList();
        }

        /**
         * Compares item and components only, so a stack of any size can match.
         */
        boolean matches(ItemStack stack) {
            return choices.stream().anyMatch(choice -> ItemStack.isSameItemSameComponents(choice, stack));
        }
    }

    record Scan(List<Material> materials, Set<String> chalkColors) {
    }

    private record Cell(BlockPos position, Object matcher) {
    }

    static Scan scan(Object multiblock) throws ReflectiveOperationException {
        // Simulates placement at the origin with no rotation; the second element of the returned
        // pair holds one result per position.
        Object simulated = MiniPentacleDeployment.invoke(
                multiblock,
                "simulate",
                null,
                BlockPos.ZERO,
                Rotation.NONE,
                false,
                true
        );
        // Anything other than a pair whose second element is a non-empty collection is rejected.
        if (!(simulated instanceof Pair<?, ?> pair)
                || !(pair.getSecond() instanceof Collection<?> results)
                || results.isEmpty()) {
            throw new IllegalArgumentException("Multiblock has no native matchers");
        }
        List<Cell> cells = new ArrayList<>();
        for (Object result : results) {
            cells.add(new Cell(
                    (BlockPos) MiniPentacleDeployment.invoke(result, "getWorldPosition"),
                    MiniPentacleDeployment.invoke(result, "getStateMatcher")
            ));
        }
        // Ordering by layer, then row, then column fixes the order in which tallies are first
        // seen, and therefore the order of the materials, because counts keeps insertion order.
        cells.sort(Comparator.<Cell>comparingInt(cell -> cell.position().getY())
                .thenComparingInt(cell -> cell.position().getZ())
                .thenComparingInt(cell -> cell.position().getX()));
        // Keyed by matcher instance rather than by equals, so each distinct matcher object runs
        // the costly choice search once.
        Map<Object, List<ItemStack>> choicesByMatcher = new IdentityHashMap<>();
        // Keyed by the accepted item list, so different matchers that accept the same items add to
        // one tally.
        Map<List<Item>, Integer> counts = new LinkedHashMap<>();
        Map<List<Item>, List<ItemStack>> examples = new LinkedHashMap<>();
        Set<String> colors = new LinkedHashSet<>();
        // The predicate's test method is looked up once and reused for every matcher.
        var test = Class.forName("com.klikli_dev.modonomicon.api.multiblock.TriPredicate")
                .getMethod("test", Object.class, Object.class, Object.class);
        for (Cell cell : cells) {
            Object matcher = cell.matcher();
            // Matchers that do not count toward the total block count are skipped entirely, chalk
            // glyphs included.
            if (!Boolean.TRUE.equals(MiniPentacleDeployment.invoke(matcher, "countsTowardsTotalBlocks"))) {
                continue;
            }
            BlockState state = (BlockState) MiniPentacleDeployment.invoke(matcher, "getDisplayedState", 0L);
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            // Chalk glyph blocks give a colour instead of a material: a path of chalk_glyph_white
            // adds "white".
            if ("occultism".equals(id.getNamespace()) && id.getPath().startsWith("chalk_glyph_")) {
                colors.add(id.getPath().substring("chalk_glyph_".length()));
                continue;
            }
            if (state.isAir()) {
                continue;
            }
            // A non-air block with no item fails the whole scan rather than leaving a requirement
            // that cannot be delivered.
            if (state.getBlock().asItem() == Items.AIR) {
                throw new IllegalArgumentException("Required block has no material item: " + id);
            }
            List<ItemStack> choices = choicesByMatcher.get(matcher);
            if (choices == null) {
                choices = choices(matcher, state, test);
                choicesByMatcher.put(matcher, choices);
            }
            // The tally key holds only the items, so components play no part in grouping.
            List<Item> key = choices.stream().map(ItemStack::getItem).toList();
            counts.merge(key, 1, Integer::sum);
            // The first choice list seen for a key is the one its materials will display.
            examples.putIfAbsent(key, choices);
        }
        List<Material> materials = new ArrayList<>();
        for (var entry : counts.entrySet()) {
            List<ItemStack> choices = examples.get(entry.getKey());
            // Uses the smallest max stack size among the choices, so every split fits a stack of
            // any choice; for example, 70 cells of an item that stacks to 64 become materials of
            // 64 and 6.
            int maximum = choices.stream().mapToInt(ItemStack::getMaxStackSize).min().orElse(1);
            for (int remaining = entry.getValue(); remaining > 0; remaining -= maximum) {
                materials.add(new Material(choices, Math.min(remaining, maximum)));
            }
        }
        return new Scan(List.copyOf(materials), Collections.unmodifiableSet(colors));
    }

    private static List<ItemStack> choices(Object matcher, BlockState canonical, Method test)
            throws ReflectiveOperationException {
        // A modonomicon:tag matcher makes every registered block item a candidate, sorted by
        // registry id for a stable order; any other matcher type tries only the canonical block's
        // item.
        ResourceLocation type = (ResourceLocation) MiniPentacleDeployment.invoke(matcher, "getType");
        Object predicate = MiniPentacleDeployment.invoke(matcher, "getStatePredicate");
        List<Item> candidates = "modonomicon".equals(type.getNamespace()) && "tag".equals(type.getPath())
                ? BuiltInRegistries.ITEM.stream()
                .filter(item -> item instanceof BlockItem)
                .sorted(Comparator.comparing(item -> BuiltInRegistries.ITEM.getKey(item).toString()))
                .toList()
                : List.of(canonical.getBlock().asItem());
        List<ItemStack> accepted = new ArrayList<>();
        for (Item item : candidates) {
            // Candidates that are not block items cannot be placed, so they are skipped.
            if (!(item instanceof BlockItem block)) {
                continue;
            }
            // An item is accepted when any possible state of its block passes the predicate at the
            // origin of an empty block getter; the first passing state is enough.
            for (BlockState state : block.getBlock().getStateDefinition().getPossibleStates()) {
                if (Boolean.TRUE.equals(test.invoke(predicate, EmptyBlockGetter.INSTANCE, BlockPos.ZERO, state))) {
                    // Adds the item's default stack, without the components of any tested state.
                    accepted.add(item.getDefaultInstance());
                    break;
                }
            }
        }
        if (accepted.isEmpty()) {
            throw new IllegalArgumentException("No placeable material satisfies " + type);
        }
        Item preferred = canonical.getBlock().asItem();
        // The sort is stable, so the canonical item moves to the front while the other items keep
        // their registry order.
        accepted.sort(Comparator.comparingInt(stack -> stack.is(preferred) ? 0 : 1));
        return List.copyOf(accepted);
    }
}
