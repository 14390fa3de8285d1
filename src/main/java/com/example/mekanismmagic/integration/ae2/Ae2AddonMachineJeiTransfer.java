/*
 * Lets JEI's recipe-transfer button fill an AE2 pattern encoding terminal with a processing
 * pattern for several addon machine recipe types. Each nested handler's check reads the shown
 * slots by name and rechecks the recipe against the player's current recipe manager or registries.
 * It returns either an error key or a Plan of inputs, outputs and output slot names.
 * transferRecipe then validates that plan, compares every shown output with the recomputed one,
 * merges equal inputs, checks terminal capacity, and encodes only when doTransfer is true.
 * registerNature and registerForbidden bind each handler to its JEI recipe type during transfer
 * registration.
 */
package com.example.mekanismmagic.integration.ae2;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.integration.modules.itemlists.EncodingHelper;
import appeng.menu.me.items.PatternEncodingTermMenu;

import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenArcanus261Bridge;
import com.example.mekanismmagic.integration.forbiddenarcanus.ForbiddenRecipeDisplayCatalog;
import com.example.mekanismmagic.integration.forbiddenarcanus.HephaestusForge261Bridge;
import com.example.mekanismmagic.integration.forbiddenarcanus.client.ForbiddenArcanusJeiIntegration;
import com.example.mekanismmagic.integration.naturesaura.AnimalSpawnerRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.NatureAuraRecipeScanner;
import com.example.mekanismmagic.integration.naturesaura.OfferingRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.TreeRitualRecipeBridge;
import com.example.mekanismmagic.integration.naturesaura.client.NaturesAuraJeiIntegration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public abstract class Ae2AddonMachineJeiTransfer<R> implements IRecipeTransferHandler<PatternEncodingTermMenu, R> {
    /**
     * Translation keys shown as user-error tooltips: MISSING for absent or empty stacks, STALE
     * when the shown recipe no longer matches the current one, SMALL when the terminal lacks
     * slots, FORGE_UPGRADE for forge upgrade rituals.
     */
    private static final String MISSING = "jei.mekanism_magic.dynamic_recipe.exact_input_required";
    private static final String STALE = "jei.mekanism_magic.dynamic_recipe.stale_output";
    private static final String SMALL = "jei.mekanism_magic.dynamic_recipe.terminal_too_small";
    private static final String FORGE_UPGRADE = "jei.mekanism_magic.dynamic_recipe.forge_upgrade_not_ae_output";
    private final IRecipeTransferHandlerHelper helper;

    protected Ae2AddonMachineJeiTransfer(IRecipeTransferHandlerHelper helper) { this.helper = helper; }

    public static void registerNature(IRecipeTransferRegistration registration) {
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        registration.addRecipeTransferHandler(new Offering(helper), NaturesAuraJeiIntegration.OFFERING_TYPE);
        registration.addRecipeTransferHandler(new Tree(helper), NaturesAuraJeiIntegration.TREE_RITUAL_TYPE);
        registration.addRecipeTransferHandler(new Animal(helper), NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE);
    }

    public static void registerForbidden(IRecipeTransferRegistration registration) {
        IRecipeTransferHandlerHelper helper = registration.getTransferHelper();
        registration.addRecipeTransferHandler(new Clibano(helper), ForbiddenArcanusJeiIntegration.CLIBANO_TYPE);
        registration.addRecipeTransferHandler(new Forge(helper), ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE);
    }

    @Override public final Class<? extends PatternEncodingTermMenu> getContainerClass() { return PatternEncodingTermMenu.class; }
    /**
     * No menu type is given, so this handler is tied to the terminal only through
     * getContainerClass.
     */
    @Override public final Optional<MenuType<PatternEncodingTermMenu>> getMenuType() { return Optional.empty(); }
    /**
     * Subclasses return a Check built with missing, stale, forgeUpgrade or valid; a
     * RuntimeException thrown here is reported to the player as STALE.
     */
    protected abstract Check check(R recipe, IRecipeSlotsView slots, Player player);

    @Override
    public final IRecipeTransferError transferRecipe(PatternEncodingTermMenu menu, R recipe,
            IRecipeSlotsView slots, Player player, boolean maxTransfer, boolean doTransfer) {
        Check checked;
        // Any runtime failure during the recheck becomes a stale-recipe tooltip instead of
        // escaping into the JEI screen.
        try {
            checked = check(recipe, slots, player);
        } catch (RuntimeException invalidRecipe) {
            return error(STALE);
        }
        if (checked.error() != null) return error(checked.error());
        Plan plan = checked.plan();
        // Rejects plans with no inputs, no outputs or any empty stack, whatever the subclass
        // returned.
        if (plan.inputs().isEmpty() || plan.outputs().isEmpty()
                || plan.inputs().stream().anyMatch(ItemStack::isEmpty)
                || plan.outputs().stream().anyMatch(ItemStack::isEmpty)) return error(MISSING);

        // The outputs shown in JEI must still equal the freshly computed ones.
        for (int i = 0; i < plan.outputs().size(); ++i) {
            // outputNames.get(i) names the JEI slot for outputs.get(i); a missing name or a slot
            // without the OUTPUT role yields EMPTY and so MISSING. ItemStack.matches then compares
            // item, count and components, so a changed preview result reports STALE.
            ItemStack visible = slot(slots, plan.outputNames().get(i), RecipeIngredientRole.OUTPUT);
            if (visible.isEmpty()) return error(MISSING);
            if (!ItemStack.matches(visible, plan.outputs().get(i))) return error(STALE);
        }

        // LinkedHashMap keeps first-seen order, so encoded inputs follow plan order while equal
        // item keys are summed. For example, two tree-ritual materials of the same item with count
        // 1 each become one entry of 2. Math::addExact throws if a sum overflows a long.
        Map<AEItemKey, Long> grouped = new LinkedHashMap<>();
        for (ItemStack input : plan.inputs()) {
            AEItemKey key = AEItemKey.of(input);
            // A null key or a non-positive count is reported as an internal error, not a user
            // error.
            if (key == null || input.getCount() <= 0) return helper.createInternalError();
            grouped.merge(key, (long) input.getCount(), Math::addExact);
        }
        // Capacity counts distinct input keys, not raw stacks: three stacks of two distinct items
        // need two processing input slots.
        if (grouped.size() > menu.getProcessingInputSlots().length
                || plan.outputs().size() > menu.getProcessingOutputSlots().length) return error(SMALL);
        List<GenericStack> outputs = plan.outputs().stream().map(GenericStack::fromItemStack).toList();
        if (outputs.stream().anyMatch(output -> output == null)) return helper.createInternalError();
        // Each merged input becomes a one-option list for the encoder. When doTransfer is false,
        // only validation runs, and the null return tells JEI the transfer is possible.
        if (doTransfer) EncodingHelper.encodeProcessingRecipe(menu,
                grouped.entrySet().stream().map(entry -> List.of(
                        new GenericStack(entry.getKey(), entry.getValue()))).toList(), outputs);
        return null;
    }

    private IRecipeTransferError error(String key) {
        return helper.createUserErrorWithTooltip(Component.translatable(key));
    }

    /**
     * Looks the slot up by name, requires the given role, and copies the stack JEI is currently
     * displaying, so later changes never touch JEI's own stack.
     */
    private static ItemStack slot(IRecipeSlotsView slots, String name, RecipeIngredientRole role) {
        return slots.findSlotByName(name).filter(view -> view.getRole() == role)
                .flatMap(IRecipeSlotView::getDisplayedItemStack).map(ItemStack::copy)
                .orElse(ItemStack.EMPTY);
    }
    protected static ItemStack input(IRecipeSlotsView slots, String name) {
        return slot(slots, name, RecipeIngredientRole.INPUT);
    }
    /**
     * The error factories leave plan null; valid sets error null and copies every list, and
     * List.copyOf rejects null elements.
     */
    protected static Check missing() { return new Check(MISSING, null); }
    protected static Check stale() { return new Check(STALE, null); }
    protected static Check forgeUpgrade() { return new Check(FORGE_UPGRADE, null); }
    protected static Check valid(List<ItemStack> inputs, List<ItemStack> outputs, String... outputNames) {
        return new Check(null, new Plan(List.copyOf(inputs), List.copyOf(outputs), List.of(outputNames)));
    }

    /**
     * As built by the factories, exactly one of error and plan is non-null; transferRecipe tests
     * error first.
     */
    protected record Check(String error, Plan plan) {}
    protected record Plan(List<ItemStack> inputs, List<ItemStack> outputs, List<String> outputNames) {}

    private static final class Offering extends Ae2AddonMachineJeiTransfer<OfferingRecipeBridge.OfferingRecipeView> {
        private Offering(IRecipeTransferHandlerHelper helper) { super(helper); }
        @Override public RecipeType<OfferingRecipeBridge.OfferingRecipeView> getRecipeType() { return NaturesAuraJeiIntegration.OFFERING_TYPE; }
        /**
         * Both inputs must be shown. The recipe must still exist by id with the same signature.
         * The offered count must equal inputAmount and the starter count must be 1. A fresh lookup
         * with those exact stacks must resolve back to the same id and signature. Inputs are
         * ordered offering, then starter.
         */
        @Override protected Check check(OfferingRecipeBridge.OfferingRecipeView recipe, IRecipeSlotsView slots, Player player) {
            ItemStack offered = input(slots, "offering_input"), starter = input(slots, "start_item");
            if (offered.isEmpty() || starter.isEmpty()) return missing();
            Optional<OfferingRecipeBridge.OfferingRecipeView> current = NatureAuraRecipeScanner.findOffering(
                    player.level().getRecipeManager(), recipe.id());
            if (current.isEmpty() || !current.get().signature().equals(recipe.signature())
                    || offered.getCount() != recipe.inputAmount() || starter.getCount() != 1
                    || !OfferingRecipeBridge.findRecipe(player.level(), offered, starter)
                    .map(found -> found.id().equals(recipe.id()) && found.signature().equals(recipe.signature()))
                    .orElse(false)) return stale();
            return valid(List.of(offered, starter), List.of(recipe.output()), "output");
        }
    }

    private static final class Tree extends Ae2AddonMachineJeiTransfer<TreeRitualRecipeBridge.TreeRitualRecipeView> {
        private Tree(IRecipeTransferHandlerHelper helper) { super(helper); }
        @Override public RecipeType<TreeRitualRecipeBridge.TreeRitualRecipeView> getRecipeType() { return NaturesAuraJeiIntegration.TREE_RITUAL_TYPE; }
        @Override protected Check check(TreeRitualRecipeBridge.TreeRitualRecipeView recipe, IRecipeSlotsView slots, Player player) {
            List<ItemStack> materials = new ArrayList<>();
            // Reads one slot per ingredient, named material_0 up to material_(n-1); any empty slot
            // aborts with MISSING.
            for (int i = 0; i < recipe.ingredients().size(); ++i) {
                ItemStack material = input(slots, "material_" + i);
                if (material.isEmpty()) return missing();
                materials.add(material);
            }
            ItemStack sapling = input(slots, "sapling"), powder = input(slots, "gold_powder");
            if (sapling.isEmpty() || powder.isEmpty()) return missing();
            boolean current = TreeRitualRecipeBridge.scan(player.level().getRecipeManager()).stream()
                    .anyMatch(found -> found.id().equals(recipe.id())
                            && found.signature().equals(recipe.signature()));
            // Every material and the sapling must be a single item, and the powder must be the
            // naturesaura:gold_powder item in exactly GOLD_POWDER_PER_OPERATION pieces.
            // matchMaterials must also accept the materials with that sapling. Otherwise the shown
            // recipe is treated as stale.
            if (!current || materials.stream().anyMatch(stack -> stack.getCount() != 1)
                    || sapling.getCount() != 1 || powder.getCount() != TreeRitualRecipeBridge.GOLD_POWDER_PER_OPERATION || !powder.is(
                    BuiltInRegistries.ITEM.get(
                            ResourceLocation.fromNamespaceAndPath("naturesaura", "gold_powder")))
                    || recipe.matchMaterials(materials, sapling).isEmpty()) return stale();
            // Encoded input order is materials, then sapling, then gold powder.
            List<ItemStack> consumed = new ArrayList<>(materials);
            consumed.add(sapling);
            consumed.add(powder);
            return valid(consumed, List.of(recipe.output()), "output");
        }
    }

    private static final class Animal extends Ae2AddonMachineJeiTransfer<AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView> {
        private Animal(IRecipeTransferHandlerHelper helper) { super(helper); }
        @Override public RecipeType<AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView> getRecipeType() { return NaturesAuraJeiIntegration.ANIMAL_SPAWNER_TYPE; }
        @Override protected Check check(AnimalSpawnerRecipeBridge.AnimalSpawnerRecipeView recipe, IRecipeSlotsView slots, Player player) {
            List<ItemStack> materials = new ArrayList<>();
            // Materials are read slot by slot as in the tree ritual, but no per-stack count check
            // is made here; recipe.match alone must accept them.
            for (int i = 0; i < recipe.ingredients().size(); ++i) {
                ItemStack material = input(slots, "material_" + i);
                if (material.isEmpty()) return missing();
                materials.add(material);
            }
            boolean current = AnimalSpawnerRecipeBridge.scan(player.level().getRecipeManager()).stream()
                    .anyMatch(found -> found.id().equals(recipe.id())
                            && found.signature().equals(recipe.signature()));
            if (!current || recipe.match(materials).isEmpty()) return stale();
            // The result is checked against the JEI slot named spawn_egg rather than output.
            return valid(materials, List.of(recipe.outputEgg()), "spawn_egg");
        }
    }

    /**
     * Rebuilds the display snapshot from the current recipe manager and registry access on every
     * call, so each check sees live data.
     */
    private static ForbiddenRecipeDisplayCatalog.DisplaySnapshot display(Player player) {
        return ForbiddenRecipeDisplayCatalog.read(player.level().getRecipeManager(), player.level().registryAccess());
    }

    private static final class Clibano extends Ae2AddonMachineJeiTransfer<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> {
        private Clibano(IRecipeTransferHandlerHelper helper) { super(helper); }
        @Override public RecipeType<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> getRecipeType() { return ForbiddenArcanusJeiIntegration.CLIBANO_TYPE; }
        @Override protected Check check(ForbiddenRecipeDisplayCatalog.ClibanoDisplay recipe, IRecipeSlotsView slots, Player player) {
            // material_1 is read only for double-input recipes; single-input recipes pass EMPTY as
            // the second stack to the preview.
            ItemStack first = input(slots, "material_0");
            ItemStack second = recipe.recipe().doubleInput() ? input(slots, "material_1") : ItemStack.EMPTY;
            if (first.isEmpty() || (recipe.recipe().doubleInput() && second.isEmpty())) return missing();
            Optional<ForbiddenRecipeDisplayCatalog.ClibanoDisplay> current = display(player).clibano().stream()
                    .filter(found -> found.recipe().id().equals(recipe.recipe().id())).findFirst();
            // The recipe must still exist by id with an equal signature, and each used material
            // must be a single item.
            if (current.isEmpty() || !current.get().signature().equals(recipe.signature())
                    || first.getCount() != 1 || recipe.recipe().doubleInput() && second.getCount() != 1)
                return stale();
            // The first enhancer example, or EMPTY when none exists, is fed to the preview
            // together with the recipe's required fire. The output therefore comes from that
            // preview, not from the shown slot, and transferRecipe compares it with the slot named
            // result.
            ItemStack enhancer = current.get().enhancerExamples().stream().findFirst().orElse(ItemStack.EMPTY);
            Optional<ItemStack> output = ForbiddenArcanus261Bridge.previewClibano(player.level().getRecipeManager(),
                    player.level().registryAccess(), player.level(), recipe.recipe().id(), first, second,
                    recipe.recipe().requiredFire(), enhancer);
            if (output.isEmpty()) return stale();
            return valid(recipe.recipe().doubleInput() ? List.of(first, second) : List.of(first), List.of(output.get()), "result");
        }
    }

    private static final class Forge extends Ae2AddonMachineJeiTransfer<ForbiddenRecipeDisplayCatalog.RitualDisplay> {
        private Forge(IRecipeTransferHandlerHelper helper) { super(helper); }
        @Override public RecipeType<ForbiddenRecipeDisplayCatalog.RitualDisplay> getRecipeType() { return ForbiddenArcanusJeiIntegration.HEPHAESTUS_FORGE_TYPE; }
        @Override protected Check check(ForbiddenRecipeDisplayCatalog.RitualDisplay recipe, IRecipeSlotsView slots, Player player) {
            // Any ritual with a positive upgrade tier is refused before any slot is read.
            if (recipe.upgradeTier() > 0) return forgeUpgrade();
            ItemStack main = input(slots, "main_material");
            if (main.isEmpty()) return missing();
            Optional<ForbiddenRecipeDisplayCatalog.RitualDisplay> current = display(player).rituals().stream()
                    .filter(found -> found.recipe().id().equals(recipe.recipe().id())).findFirst();
            if (current.isEmpty() || !current.get().signature().equals(recipe.signature()) || main.getCount() != 1)
                return stale();
            // The preview needs a tier, and the first supported one is used, so an empty tier list
            // counts as stale.
            if (current.get().supportedTiers().isEmpty()) return stale();
            List<ItemStack> auxiliary = new ArrayList<>();
            // Auxiliary slots are named auxiliary_0 onward, one per recipe input, and must match
            // what the forge bridge expects for this recipe id.
            for (int i = 0; i < recipe.recipe().inputs().size(); ++i) {
                ItemStack material = input(slots, "auxiliary_" + i);
                if (material.isEmpty()) return missing();
                auxiliary.add(material);
            }
            if (!HephaestusForge261Bridge.matchesDisplayedAuxiliary(player.level().registryAccess(),
                    recipe.recipe().id(), auxiliary)) return stale();
            Optional<ItemStack> output = HephaestusForge261Bridge.previewRitual(player.level().registryAccess(),
                    recipe.recipe().id(), main, current.get().supportedTiers().getFirst());
            if (output.isEmpty()) return stale();
            // Encoded input order is the main material, then the auxiliaries in slot order.
            List<ItemStack> consumed = new ArrayList<>(auxiliary.size() + 1);
            consumed.add(main);
            consumed.addAll(auxiliary);
            return valid(consumed, List.of(output.get()), "result");
        }
    }
}
