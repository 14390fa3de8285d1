// Stand-in for Minecraft's Ingredient: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** A recipe input: matches a stack whose item is one of its example stacks' items. */
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    private final List<ItemStack> items;

    protected Ingredient(List<ItemStack> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(stack -> !stack.isEmpty()).toList());
    }

    /** The example stacks, as a new array the caller may change. */
    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::copy).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty ingredient here matches nothing, while Minecraft's matches an empty stack.
        return stack != null && !stack.isEmpty() && items.stream().anyMatch(item -> stack.is(item.getItem()));
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Whether the listed items are all it accepts (always, for the stand-in's item ingredients). */
    public boolean isSimple() {
        return true;
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }
}
