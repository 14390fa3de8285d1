// Stand-in for JEI's recipe layout: a recipe laid out by its category into slots that are recorded
// (role, place, name, ingredients, tooltip callbacks, background) and can be read back.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import mezz.jei.api.gui.builder.IIngredientAcceptor;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.builder.ITooltipBuilder;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;

public final class RecordedLayout implements IRecipeLayoutBuilder, IRecipeSlotsView {
    public final List<Slot> slots = new ArrayList<>();
    /** Ingredients added without a slot, per role. */
    public final List<Group> invisible = new ArrayList<>();
    public final List<List<IIngredientAcceptor<?>>> focusLinks = new ArrayList<>();

    @Override
    public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
        Slot slot = new Slot(role, x, y);
        slots.add(slot);
        return slot;
    }

    @Override
    public IIngredientAcceptor<?> addInvisibleIngredients(RecipeIngredientRole role) {
        Group group = new Group(role);
        invisible.add(group);
        return group;
    }

    /** The marker is only drawn; nothing here reads it. */
    @Override
    public void setShapeless(int posX, int posY) {
    }

    @Override
    public void createFocusLink(IIngredientAcceptor<?>... linked) {
        // Links are only stored in focusLinks; no slot here cycles, so linked slots never step
        // through their ingredients together by index as they do in JEI.
        focusLinks.add(List.of(linked));
    }

    @Override
    public Optional<IRecipeSlotView> findSlotByName(String name) {
        return slots.stream().filter(slot -> name.equals(slot.name)).findFirst().map(slot -> slot);
    }

    public Slot slot(String name) {
        return slots.stream().filter(slot -> name.equals(slot.name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no slot " + name));
    }

    public List<Slot> slots(RecipeIngredientRole role) {
        return slots.stream().filter(slot -> slot.role == role).toList();
    }

    /** The focuses a layout is made with: none, or stacks looked up in a role. */
    public record Focuses(RecipeIngredientRole role, List<ItemStack> stacks) implements IFocusGroup {
        public static final Focuses NONE = new Focuses(RecipeIngredientRole.INPUT, List.of());

        @Override
        public boolean isEmpty() {
            return stacks.isEmpty();
        }

        @Override
        public Stream<IFocus<ItemStack>> getItemStackFocuses(RecipeIngredientRole wanted) {
            return wanted != role ? Stream.empty()
                    : stacks.stream().map(stack -> (IFocus<ItemStack>) () -> () -> stack);
        }
    }

    /** A fluid amount shown in a slot. */
    public record FluidAmount(Fluid fluid, long amount) {
    }

    /** Ingredients gathered in order: item stacks and fluid amounts. */
    public abstract static class Holder<T extends IIngredientAcceptor<T>> implements IIngredientAcceptor<T> {
        public final RecipeIngredientRole role;
        public final List<Object> ingredients = new ArrayList<>();

        Holder(RecipeIngredientRole role) {
            this.role = role;
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        @Override
        public T addItemStack(ItemStack stack) {
            ingredients.add(stack);
            return self();
        }

        @Override
        public T addItemStacks(List<ItemStack> stacks) {
            ingredients.addAll(stacks);
            return self();
        }

        @Override
        public T addIngredients(Ingredient ingredient) {
            return addItemStacks(List.of(ingredient.getItems()));
        }

        @Override
        public T addFluidStack(Fluid fluid, long amount) {
            ingredients.add(new FluidAmount(fluid, amount));
            return self();
        }

        public List<ItemStack> items() {
            return ingredients.stream().filter(ItemStack.class::isInstance).map(ItemStack.class::cast).toList();
        }
    }

    public static final class Group extends Holder<Group> {
        Group(RecipeIngredientRole role) {
            super(role);
        }
    }

    public static final class Slot extends Holder<IRecipeSlotBuilder> implements IRecipeSlotBuilder, IRecipeSlotDrawable {
        public final int x;
        public final int y;
        public String name;
        /** "standard" or "output" once a category styles the slot. */
        public String background;
        public final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();
        /** What the slot shows instead of its ingredients, or null. */
        public Group overrides;

        Slot(RecipeIngredientRole role, int x, int y) {
            super(role);
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder setSlotName(String slotName) {
            name = slotName;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltipCallbacks.add(callback);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        @Override
        public RecipeIngredientRole getRole() {
            return role;
        }

        @Override
        public Optional<String> getSlotName() {
            return Optional.ofNullable(name);
        }

        /** The first item shown, as JEI shows it before cycling. */
        @Override
        public Optional<ItemStack> getDisplayedItemStack() {
            return (overrides != null ? overrides.items() : items()).stream().findFirst();
        }

        @Override
        public IIngredientAcceptor<?> createDisplayOverrides() {
            overrides = new Group(role);
            return overrides;
        }

        @Override
        public void clearDisplayOverrides() {
            overrides = null;
        }

        /** The lines the slot's tooltip callbacks add when hovered. */
        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            ITooltipBuilder builder = lines::add;
            tooltipCallbacks.forEach(callback -> callback.onRichTooltip(this, builder));
            return lines;
        }
    }
}
