// Stand-in for JEI's plugin loader and runtime: runs a plugin's registration calls in JEI's order,
// records what each registers (categories, subtypes, recipes, catalysts, transfer handlers), keeps
// the runtime recipe list (add, hide, unhide), and lays a recipe out through its category.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.recipe.IRecipeManager;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IIngredientVisibility;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class RecordingJei implements IRecipeCategoryRegistration, ISubtypeRegistration, IRecipeRegistration,
        IRecipeCatalystRegistration, IRecipeTransferRegistration, IJeiRuntime, IRecipeManager, IJeiHelpers,
        IGuiHelper, IIngredientVisibility, IRecipeTransferHandlerHelper {
    public final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<Item, ISubtypeInterpreter<ItemStack>> subtypes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Set<Object> hidden = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    public final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<IRecipeTransferHandler<?, ?>>> transferHandlers = new LinkedHashMap<>();

    /** Runs every registration step of the plugins and then hands them the runtime, as JEI does. */
    public void load(List<IModPlugin> plugins) {
        // Only these six hooks run. JEI also calls others, such as registerIngredients,
        // registerGuiHandlers and registerAdvanced, and none of those reaches a plugin here.
        plugins.forEach(plugin -> plugin.registerItemSubtypes(this));
        plugins.forEach(plugin -> plugin.registerCategories(this));
        plugins.forEach(plugin -> plugin.registerRecipes(this));
        plugins.forEach(plugin -> plugin.registerRecipeTransferHandlers(this));
        plugins.forEach(plugin -> plugin.registerRecipeCatalysts(this));
        plugins.forEach(plugin -> plugin.onRuntimeAvailable(this));
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }

    /** The recipes of a type that are shown: registered or added, not hidden, handled by the category. */
    @SuppressWarnings("unchecked")
    public <T> List<T> shownRecipes(RecipeType<T> type) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        return recipes.getOrDefault(type, List.of()).stream().map(recipe -> (T) recipe)
                .filter(recipe -> !hidden.contains(recipe) && (category == null || category.isHandled(recipe)))
                .toList();
    }

    /** Lays a recipe out through its category, then tells the category what the slots show. */
    @SuppressWarnings("unchecked")
    public <T> RecordedLayout layout(RecipeType<T> type, T recipe, RecordedLayout.Focuses focuses) {
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        RecordedLayout layout = new RecordedLayout();
        category.setRecipe(layout, recipe, focuses);
        category.onDisplayedIngredientsUpdate(recipe, List.copyOf(layout.slots), focuses);
        return layout;
    }

    public <T> RecordedLayout layout(RecipeType<T> type, T recipe) {
        return layout(type, recipe, RecordedLayout.Focuses.NONE);
    }

    /** The uid JEI tells ingredient entries apart by: the item, then its subtype data, if any. */
    public Uid uid(ItemStack stack) {
        ISubtypeInterpreter<ItemStack> interpreter = subtypes.get(stack.getItem());
        return new Uid(stack.getItem(), interpreter == null ? null : interpreter.getSubtypeData(stack, UidContext.Ingredient));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
            }
        }
    }

    @Override
    public void registerSubtypeInterpreter(Item item, ISubtypeInterpreter<ItemStack> interpreter) {
        if (subtypes.putIfAbsent(item, interpreter) != null) {
            throw new IllegalArgumentException("An interpreter is already registered for " + item);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(type, key -> new ArrayList<>()).addAll(added);
    }

    @Override
    public <T> void hideRecipes(RecipeType<T> type, Collection<T> recipesToHide) {
        // The type is ignored here. A hidden recipe is matched by identity and hidden under every
        // type that lists it, whereas JEI hides it only under the given type.
        hidden.addAll(recipesToHide);
    }

    @Override
    public <T> void unhideRecipes(RecipeType<T> type, Collection<T> recipesToShow) {
        // As with hiding, the type is ignored, so a recipe is unhidden under every type that lists
        // it.
        hidden.removeAll(recipesToShow);
    }

    @Override
    public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... types) {
        for (RecipeType<?> type : types) {
            catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(catalyst);
        }
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return this;
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, RecipeType<R> type) {
        transferHandlers.computeIfAbsent(type, key -> new ArrayList<>()).add(handler);
    }

    @Override
    public IRecipeManager getRecipeManager() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IIngredientVisibility getIngredientVisibility() {
        return this;
    }

    @Override
    public <V> boolean isIngredientVisible(IIngredientType<V> type, V ingredient) {
        // No player here hides ingredients from the list.
        return true;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new ItemIcon(item);
    }

    @Override
    public IRecipeTransferError createInternalError() {
        return new TransferError(true, null);
    }

    @Override
    public IRecipeTransferError createUserErrorWithTooltip(Component tooltip) {
        return new TransferError(false, tooltip);
    }

    public record Uid(Item item, Object subtype) {
    }

    /** A 16 px icon drawing one item. */
    public record ItemIcon(ItemLike item) implements IDrawable {
        @Override
        public int getWidth() {
            return 16;
        }

        @Override
        public int getHeight() {
            return 16;
        }
    }

    /** A refused transfer: internal, or shown to the player with a tooltip. */
    public record TransferError(boolean internal, Component tooltip) implements IRecipeTransferError {
    }
}
