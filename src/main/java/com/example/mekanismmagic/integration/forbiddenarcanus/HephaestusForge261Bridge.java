/*
 * Connects Forbidden Arcanus' Hephaestus forge rituals, essence inputs and enhancers to the mod's
 * own display and crafting flow, using only neutral records for the results. Registered rituals
 * become display entries and per-tier previews, and items are classified as essence inputs along
 * with the amount they deliver. A forge run happens in two steps: select matches the slots,
 * computes gate costs and fingerprints the tier and enhancer context, and prepareJob then checks
 * that the same view, signature and input uses still hold before it computes the debit and the
 * result. Essence amounts travel as four-entry int arrays in aureal, souls, blood, experience
 * order, and a channel index is an EssenceType ordinal. The ritual data for running comes from the
 * NativeRituals snapshot returned by ForbiddenArcanusRecipeCatalog.forgeRituals, and a null
 * snapshot makes every run path return empty.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.example.mekanismmagic.integration.common.recipe.BoundedSlotMatcher;
import com.example.mekanismmagic.integration.common.recipe.InputUse;
import com.stal111.forbidden_arcanus.common.block.HephaestusForgeBlock;
import com.stal111.forbidden_arcanus.common.block.entity.forge.HephaestusForgeLevel;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceModifier;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssenceType;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesDefinition;
import com.stal111.forbidden_arcanus.common.block.entity.forge.essence.EssencesStorage;
import com.stal111.forbidden_arcanus.common.block.entity.forge.input.EssenceDataInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.input.EssenceStorageInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.input.HephaestusForgeInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.Ritual;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualInput;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.RitualRequirements;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.CreateItemResult;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.RitualResult;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.TransmuteInputResult;
import com.stal111.forbidden_arcanus.common.block.entity.forge.ritual.result.UpgradeTierResult;
import com.stal111.forbidden_arcanus.common.essence.EssenceStorage;
import com.stal111.forbidden_arcanus.common.essence.EssenceValue;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerDefinition;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerHelper;
import com.stal111.forbidden_arcanus.common.item.enhancer.EnhancerTarget;
import com.stal111.forbidden_arcanus.core.init.ModDataComponents;
import com.stal111.forbidden_arcanus.core.registry.FARegistries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.stream.IntStream;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Adapter for Forbidden Arcanus Hephaestus forge rituals, essence inputs and
 * enhancers. Emits neutral request/view records for the rest of the mod.
 */
public final class HephaestusForge261Bridge {
    /**
     * Length of every essence array used here. Channels are indices 0 to 3, and
     * previewRetainedEssenceSample rejects an essence type whose ordinal is 4 or more.
     */
    public static final int CHANNEL_COUNT = 4;
    /**
     * match requires exactly this many auxiliary stacks. displaySupported and match also cap a
     * ritual's total input units at this value, so a ritual whose input amounts add up to more
     * than eight is never shown or matched.
     */
    public static final int AUXILIARY_SLOTS = 8;
    /**
     * Enhancer lists passed to match and currentContextSignature must have exactly this many
     * entries, and allowedEnhancerCount never returns more than this.
     */
    public static final int ENHANCER_SLOTS = 4;
    /**
     * The registered forge input handlers, read once at class initialisation and never rebuilt.
     * The order of this list is the order in which inputHandler tries them.
     */
    private static final List<HephaestusForgeInput> INPUT_HANDLERS =
        FARegistries.FORGE_INPUT_REGISTRY.holders().map(Holder::value).toList();

    /**
     * Static helpers only; no instances.
     */
    private HephaestusForge261Bridge() {
    }

    /**
     * Reads the rituals whose result and inputs can be displayed, together
     * with the forge tiers they support and example transforms.
     */
    static List<ForbiddenRecipeDisplayCatalog.RitualDisplay> readDisplayRituals(
        final net.minecraft.core.RegistryAccess registries,
        final List<ItemStack> candidates,
        final Map<ResourceLocation, List<ItemStack>> enhancerExamples) {
        // Filled inside the stream's forEach and returned as an immutable copy at the end.
        final List<ForbiddenRecipeDisplayCatalog.RitualDisplay> result = new ArrayList<>();
        // Sorting by the id string gives a stable order, so the display list and its signatures
        // come out the same for the same registry contents.
        registries.registryOrThrow(FARegistries.RITUAL).holders()
            .sorted(java.util.Comparator.comparing(holder -> holder.key().location().toString()))
            .forEach(holder -> {
                final Ritual ritual = holder.value();
                // Skips rituals with an unsupported result, with a zero or negative input amount,
                // or needing more than eight auxiliary units.
                if (!displaySupported(ritual)) {
                    return;
                }
                final RitualResult ritualResult = ritual.result();
                // Zero marks an item-producing ritual; otherwise this is the tier the forge
                // reaches after the ritual.
                final int upgradeTier = ritualResult instanceof UpgradeTierResult upgrade
                    ? upgrade.resultTier() : 0;
                // Every tier from 1 to 5 is tested. For example, an upgrade ritual with result
                // tier 3 can list only tier 2, and only if its tier requirement and enhancer count
                // also allow tier 2.
                final List<Integer> supportedTiers = IntStream.rangeClosed(1, 5)
                    .filter(tier -> displayTierMatches(ritual, tier)).boxed().toList();
                if (supportedTiers.isEmpty()) {
                    return;
                }
                final RitualRequirements requirements = ritual.requirements();
                final EssencesDefinition essences = requirements.essences();
                // Sorting the enhancer ids keeps the view and the signature independent of the
                // holder set's own order.
                final List<ResourceLocation> enhancerIds = requirements.enhancers().stream()
                    .map(ForbiddenArcanus261Bridge::referenceId)
                    .sorted(java.util.Comparator.comparing(ResourceLocation::toString))
                    .toList();
                // One example list per enhancer id, in the same order. An id without examples gets
                // an empty list, so the indexes still line up with enhancerIds.
                final List<List<ItemStack>> enhancers = enhancerIds.stream()
                    .map(id -> enhancerExamples.getOrDefault(id, List.of())).toList();
                // A null magic circle type stays null in the view instead of being turned into an
                // id.
                final ForbiddenArcanusRecipeCatalog.RitualView view = new ForbiddenArcanusRecipeCatalog.RitualView(
                    holder.key().location(),
                    ForbiddenArcanus261Bridge.ingredient(ritual.mainIngredient()),
                    ritual.inputs().stream()
                        .map(input -> new ForbiddenArcanusRecipeCatalog.RitualIngredient(
                            ForbiddenArcanus261Bridge.ingredient(input.ingredient()), input.amount()))
                        .toList(),
                    new ForbiddenArcanusRecipeCatalog.EssenceRequirements(
                        essences.aureal(), essences.souls(), essences.blood(), essences.experience()),
                    requirements.tier().tier(), requirements.tier().matchExact(), enhancerIds,
                    ritual.magicCircleType() == null ? null
                        : ForbiddenArcanus261Bridge.referenceId(ritual.magicCircleType()),
                    ritual.duration(),
                    FARegistries.RITUAL_RESULT_TYPE_REGISTRY.getKey(ritual.result().getType()));
                final List<ForbiddenRecipeDisplayCatalog.TransformExample> examples = new ArrayList<>();
                // One example per item listed by the main ingredient. Empty entries and items that
                // fail the ingredient test as a single-item copy are skipped.
                for (final ItemStack main : ritual.mainIngredient().getItems()) {
                    if (main.isEmpty() || !ritual.mainIngredient().test(main.copyWithCount(1))) {
                        continue;
                    }
                    // Upgrade rituals keep their examples with an empty output, because the forge
                    // tier is the result. Item rituals keep only examples whose result is not
                    // empty.
                    final ItemStack output = upgradeTier > 0 ? ItemStack.EMPTY : resultFor(ritual, main);
                    if (upgradeTier > 0 || !output.isEmpty()) {
                        examples.add(new ForbiddenRecipeDisplayCatalog.TransformExample(main, output));
                    }
                }
                // The signature is built from the same view, examples, tiers, enhancer lists and
                // upgrade tier that are stored in the display.
                result.add(new ForbiddenRecipeDisplayCatalog.RitualDisplay(view, examples, supportedTiers,
                    enhancers, upgradeTier,
                    ForbiddenRecipeDisplayCatalog.signature(
                        registries, view, examples, supportedTiers, enhancers,
                        upgradeTier)));
            });
        // The returned list is immutable.
        return List.copyOf(result);
    }

    /**
     * Shows what an item ritual makes from main at the given tier. Upgrade rituals give empty
     * here; previewUpgradeTier handles them. main is tested as a single-item copy, so the stack
     * size does not matter.
     */
    public static Optional<ItemStack> previewRitual(final net.minecraft.core.RegistryAccess registries,
                                                    final ResourceLocation id, final ItemStack main,
                                                    final int tier) {
        // The registry lookup gives null for an unknown id, and the check below turns that into an
        // empty result.
        final Ritual ritual = registries.registryOrThrow(FARegistries.RITUAL).get(id);
        if (ritual == null
            || ritual.result() instanceof UpgradeTierResult
            || !displaySupported(ritual)
            || !displayTierMatches(ritual, tier)
            || main.isEmpty() || !ritual.mainIngredient().test(main.copyWithCount(1))) {
            return Optional.empty();
        }
        final ItemStack result = resultFor(ritual, main);
        // A copy is returned so callers cannot change the ritual's result.
        return result.isEmpty() ? Optional.empty() : Optional.of(result.copy());
    }

    /**
     * Tier the forge would reach. For example, a ritual with result tier 3 gives 3 when asked for
     * tier 2, and empty for tier 3, because displayTierMatches requires result tier to equal tier
     * + 1.
     */
    public static OptionalInt previewUpgradeTier(final net.minecraft.core.RegistryAccess registries,
                                                 final ResourceLocation id, final int tier) {
        final Ritual ritual = registries.registryOrThrow(FARegistries.RITUAL).get(id);
        return ritual != null && ritual.result() instanceof UpgradeTierResult upgrade
            && displaySupported(ritual)
            && displayTierMatches(ritual, tier)
            ? OptionalInt.of(upgrade.resultTier()) : OptionalInt.empty();
    }

    /**
     * Position-based check against the ritual's inputs: stack i must hold exactly input i's amount
     * and pass its ingredient test as a single-item copy. Unlike match, one input cannot be spread
     * over several slots, so an input of amount 2 needs a single stack of exactly two.
     */
    public static boolean matchesDisplayedAuxiliary(final net.minecraft.core.RegistryAccess registries,
                                                    final ResourceLocation id,
                                                    final List<ItemStack> auxiliary) {
        final Ritual ritual = registries.registryOrThrow(FARegistries.RITUAL).get(id);
        if (ritual == null || !displaySupported(ritual) || auxiliary.size() != ritual.inputs().size()) {
            return false;
        }
        for (int i = 0; i < auxiliary.size(); i++) {
            final ItemStack stack = auxiliary.get(i);
            final RitualInput required = ritual.inputs().get(i);
            if (stack.isEmpty() || stack.getCount() != required.amount()
                || !required.ingredient().test(stack.copyWithCount(1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Input amounts are summed as a long so that many large amounts cannot wrap around. For
     * example, amounts 3 and 5 give 8 and pass, while 3 and 6 give 9 and fail.
     */
    private static boolean displaySupported(final Ritual ritual) {
        final long units = ritual.inputs().stream().mapToLong(input -> input.amount()).sum();
        return hasSupportedResult(ritual)
            && units >= 0 && units <= AUXILIARY_SLOTS
            && ritual.inputs().stream().allMatch(input -> input.amount() > 0);
    }

    /**
     * A tier passes only if the ritual's tier requirement accepts it and its enhancer count fits.
     * For example, at tier 2 only two enhancer slots count, so a ritual that needs three enhancers
     * is hidden there even if its tier requirement passes.
     */
    private static boolean displayTierMatches(final Ritual ritual, final int tier) {
        return validTier(tier)
            && ritual.requirements().tier().test(tier)
            && ritual.requirements().enhancers().size() <= allowedEnhancerCount(tier)
            && (!(ritual.result() instanceof UpgradeTierResult upgrade)
                || upgrade.resultTier() == tier + 1);
    }

    /**
     * The forge level encoded by the inserted block item, or 0 for an empty
     * or non-forge stack.
     */
    public static int forgeTier(final ItemStack core) {
        // The stack's item must be the block's own item, and the block's level must point back to
        // this same block; otherwise the result is 0.
        if (!core.isEmpty() && core.getItem() instanceof BlockItem item
            && item.getBlock() instanceof HephaestusForgeBlock block
            && core.is(block.asItem()) && block.getLevel().getBlock() == block) {
            return block.getLevel().getAsInt();
        }
        return 0;
    }

    /** Aureal, souls, blood, experience capacities for {@code tier}. */
    public static int[] capacities(final int tier) {
        // An invalid tier gives an all-zero array of four. Tier t reads values()[t - 1], so tier 1
        // uses the first HephaestusForgeLevel constant.
        return !validTier(tier) ? new int[CHANNEL_COUNT]
            : amounts(HephaestusForgeLevel.values()[tier - 1].getMaxEssences());
    }

    /** Number of enhancer slots usable at the tier, at most four. */
    public static int allowedEnhancerCount(final int tier) {
        // Worked values: tier 1 gives 1, tier 3 gives 3, tier 5 gives 4, and tiers 0 or 6 give 0.
        return validTier(tier) ? Math.min(tier, ENHANCER_SLOTS) : 0;
    }

    /**
     * The tier range 1 to 5 that capacities, enhancer counts, display checks, signatures and
     * matching all rely on.
     */
    private static boolean validTier(final int tier) {
        return tier >= 1
            && tier <= 5;
    }

    /**
     * True when exactly one supported forge input handler accepts the stack
     * and it carries a positive essence amount.
     */
    public static boolean isEssenceInput(final ItemStack stack) {
        // All the checks, including the single-handler rule and the positive-amount rule, are done
        // in inputHandler.
        return inputHandler(stack).isPresent();
    }

    /**
     * Reads the type and amount straight from the stack's data components instead of calling the
     * handler's getInputValue. This avoids the level random and leaves the stack untouched. A null
     * or empty stack gives empty.
     */
    public static Optional<EssenceSample> previewRetainedEssenceSample(final ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return Optional.empty();
        }
        // Handlers are asked about a single-item copy, so the stack size does not change the
        // answer.
        final ItemStack single = stack.copyWithCount(1);
        final Optional<HephaestusForgeInput> handler = inputHandler(single);
        if (handler.isEmpty()) {
            return Optional.empty();
        }
        final EssenceType type;
        final int amount;
        // The class comparison is exact, so subclasses of the two handler types fall through to
        // the final else.
        if (handler.get().getClass() == EssenceDataInput.class) {
            final var data = single.get(ModDataComponents.ESSENCE_VALUE);
            if (data == null) {
                return Optional.empty();
            }
            type = data.type();
            amount = data.amount();
        } else if (handler.get().getClass() == EssenceStorageInput.class) {
            final var stored = single.get(ModDataComponents.ESSENCE_STORAGE);
            if (stored == null) {
                return Optional.empty();
            }
            type = stored.value().type();
            amount = stored.value().amount();
        } else {
            return Optional.empty();
        }
        // Rejects a missing type, a zero or negative amount, and any type whose ordinal lies
        // outside the four channels.
        return type != null && amount > 0 && type.ordinal() < CHANNEL_COUNT
            ? Optional.of(new EssenceSample(type.ordinal(), amount)) : Optional.empty();
    }

    /**
     * room holds the free capacity per channel. The work is done on a copy, so single is not
     * changed. The result gives the channel, the amount taken and the stack that is left after the
     * input is consumed.
     */
    public static Optional<EssenceTransfer> prepareEssenceInput(final ServerLevel level,
                                                                final ItemStack single,
                                                                final int[] room) {
        // Needs exactly one item and a room array of four non-negative values.
        if (single.getCount() != 1 || !validAmounts(room)) {
            return Optional.empty();
        }
        final Optional<HephaestusForgeInput> handler = inputHandler(single);
        if (handler.isEmpty()) {
            return Optional.empty();
        }
        final ItemStack working = single.copy();
        // getInputValue gets the level random, so its value can differ between calls. It is read
        // once here, and the same amount is then passed to finishInput.
        final EssenceValue offered = handler.get().getInputValue(working, level.getRandom());
        final int channel = offered.type().ordinal();
        int amount = offered.amount();
        // A channel with no free room rejects every handler, storage inputs included.
        if (amount <= 0 || room[channel] <= 0) {
            return Optional.empty();
        }
        // Storage inputs may hand over part of their amount; other inputs
        // are rejected unless the whole amount fits.
        if (handler.get().getClass() == EssenceStorageInput.class) {
            // For example, a storage input offering 500 with room 200 transfers 200, while a data
            // input offering 500 with room 200 is rejected below.
            amount = Math.min(amount, room[channel]);
        } else if (amount > room[channel]) {
            return Optional.empty();
        }
        // finishInput receives the amount actually accepted and returns what is left of the
        // working copy.
        final ItemStack remainder = handler.get().finishInput(working, amount);
        return Optional.of(new EssenceTransfer(channel, amount, remainder));
    }

    /**
     * Gives the single handler that may feed the stack into the forge, or empty when the stack is
     * empty, ambiguous, unsupported or holds no positive amount.
     */
    private static java.util.Optional<HephaestusForgeInput> inputHandler(final ItemStack stack) {
        if (stack.isEmpty()) {
            return java.util.Optional.empty();
        }
        final java.util.Optional<EssenceValue> data = java.util.Optional.ofNullable(
            stack.get(ModDataComponents.ESSENCE_VALUE));
        final java.util.Optional<EssenceStorage> stored = java.util.Optional.ofNullable(
            stack.get(ModDataComponents.ESSENCE_STORAGE));
        // A stack with both components naming different essence types is treated as ambiguous.
        if (data.isPresent() && stored.isPresent()
            && data.get().type() != stored.get().value().type()) {
            return java.util.Optional.empty();
        }
        HephaestusForgeInput selected = null;
        // For each essence type, the first handler that accepts the stack is selected. Any second
        // selection returns empty, including the same handler accepting a second type, so a stack
        // accepted for two types is rejected.
        for (final EssenceType channel : EssenceType.values()) {
            for (final HephaestusForgeInput handler : INPUT_HANDLERS) {
                // Each canInput call gets its own copy, so a handler cannot change the stack seen
                // by the next one.
                if (handler.canInput(channel, stack.copy())) {
                    if (selected != null) {
                        return java.util.Optional.empty();
                    }
                    selected = handler;
                    break;
                }
            }
        }
        if (selected == null) {
            return java.util.Optional.empty();
        }
        // Only the data and storage handlers are supported; any other
        // handler is rejected.
        if (selected.getClass() == EssenceDataInput.class) {
            // The data handler also needs a positive amount in the ESSENCE_VALUE component.
            return data.isPresent() && data.get().amount() > 0
                ? java.util.Optional.of(selected) : java.util.Optional.empty();
        }
        // The storage handler also needs a positive stored amount in the ESSENCE_STORAGE
        // component.
        if (selected.getClass() == EssenceStorageInput.class) {
            return stored.isPresent() && stored.get().value().amount() > 0
                ? java.util.Optional.of(selected) : java.util.Optional.empty();
        }
        return java.util.Optional.empty();
    }

    /**
     * Item-producing rituals only (upgrade tier 0); a null snapshot gives an empty list.
     */
    public static List<RitualRecipeView> itemRecipes(final net.minecraft.server.MinecraftServer server) {
        final NativeRituals nativeRituals = ForbiddenArcanusRecipeCatalog.forgeRituals(server);
        return nativeRituals == null ? List.of() : nativeRituals.views;
    }

    /**
     * Forge upgrade rituals only (upgrade tier above 0).
     */
    public static List<RitualRecipeView> upgradeRecipes(final net.minecraft.server.MinecraftServer server) {
        final NativeRituals nativeRituals = ForbiddenArcanusRecipeCatalog.forgeRituals(server);
        return nativeRituals == null ? List.of() : nativeRituals.upgradeViews;
    }

    /** True when a supported ritual accepts the stack as its main input. */
    public static boolean isRitualMainInput(final net.minecraft.server.MinecraftServer server,
                                            final ItemStack stack) {
        // Tests the stack as given rather than as a single-item copy. Every eligible ritual's main
        // ingredient counts, whatever the tier or the other inputs.
        final NativeRituals nativeRituals = ForbiddenArcanusRecipeCatalog.forgeRituals(server);
        return nativeRituals != null && !stack.isEmpty()
            && nativeRituals.mainIngredients.stream().anyMatch(ingredient -> ingredient.test(stack));
    }

    /** True when a supported ritual accepts the stack as an auxiliary input. */
    public static boolean isRitualAuxInput(final net.minecraft.server.MinecraftServer server,
                                           final ItemStack stack) {
        // Matches any input ingredient of any eligible ritual. Amounts and combinations are not
        // checked here.
        final NativeRituals nativeRituals = ForbiddenArcanusRecipeCatalog.forgeRituals(server);
        return nativeRituals != null && !stack.isEmpty()
            && nativeRituals.auxIngredients.stream().anyMatch(ingredient -> ingredient.test(stack));
    }

    /** SHA-256 digest of the tier and the enhancers usable at that tier. */
    public static String currentContextSignature(final ServerLevel level, final int tier,
                                                 final List<ItemStack> enhancers) {
        // An invalid tier or a list that is not four long gives the empty string instead of a
        // digest.
        if (!validTier(tier) || enhancers.size() != ENHANCER_SLOTS) {
            return "";
        }
        // RegistryOps lets item stacks and their components encode with registry ids.
        final var ops = net.minecraft.resources.RegistryOps.create(
            com.mojang.serialization.JsonOps.INSTANCE, level.registryAccess());
        final com.google.gson.JsonObject data = new com.google.gson.JsonObject();
        data.addProperty("tier", tier);
        final com.google.gson.JsonArray slots = new com.google.gson.JsonArray();
        // Only the slots the tier allows are encoded. For example, tier 2 encodes slots 0 and 1,
        // so items in slots 2 and 3 do not change the signature. Non-enhancers encode as empty
        // stacks and enhancers as one item, so stack sizes do not matter either.
        for (int slot = 0; slot < allowedEnhancerCount(tier); slot++) {
            final ItemStack stack = enhancers.get(slot);
            slots.add(encode(ops, EnhancerHelper.getEnhancerHolder(
                level.registryAccess(), stack).isPresent()
                ? stack.copyWithCount(1) : ItemStack.EMPTY));
        }
        data.add("enhancers", slots);
        // fingerprint canonicalises key order before hashing, so the digest depends only on tier
        // and slot contents.
        return fingerprint(data);
    }

    /**
     * First step of a run. The view must be the very instance held in the current snapshot (a
     * reference comparison), so a view taken from an older snapshot is rejected.
     */
    static java.util.Optional<HephaestusRecipeSelector.Selection> select(
        final ServerLevel level, final RitualRecipeView view, final ItemStack main,
        final List<ItemStack> auxiliary, final int tier, final List<ItemStack> enhancers,
        final boolean creativeMagic) {
        final NativeRituals nativeRituals = ForbiddenArcanusRecipeCatalog.forgeRituals(level.getServer());
        if (nativeRituals == null || nativeRituals.byId.get(view.id()) != view) {
            return java.util.Optional.empty();
        }
        // recipes and byId are filled together for the same ids, so this lookup succeeds once byId
        // has matched.
        final Ritual ritual = nativeRituals.recipes.get(view.id()).value();
        final java.util.Optional<List<InputUse>> matching =
            match(level, ritual, main, auxiliary, tier, enhancers);
        if (matching.isEmpty()) {
            return java.util.Optional.empty();
        }
        final ItemStack preview = resultFor(ritual, main);
        // An item ritual with no item result is rejected. Upgrade rituals always have an empty
        // preview and pass.
        if (preview.isEmpty() && view.upgradeTier() == 0) {
            return java.util.Optional.empty();
        }
        final String context = currentContextSignature(level, tier, enhancers);
        // raw is the unmodified ritual cost. gate is the cost after enhancer modifiers, and it is
        // all zeros in creative magic. canPay and prepareJob check against the gate.
        final int[] raw = amounts(ritual.requirements().essences());
        final int[] gate = creativeMagic ? new int[CHANNEL_COUNT]
            : gateCosts(level, ritual, tier, enhancers);
        // The key joins id, context signature, creative flag and upgrade tier with slashes. A
        // change in any of them gives a different key.
        return java.util.Optional.of(new HephaestusRecipeSelector.Selection(
            view.id(), view.view(), matching.get(), preview, gate, raw, context,
            view.id() + "/" + context + "/" + creativeMagic + "/" + view.upgradeTier(),
            view.upgradeTier()));
    }

    /**
     * Compares balances with the gate cost, not the raw cost. For example, a gate of 100 aureal
     * with 99 in balance fails. Creative magic skips the comparison but still needs a valid
     * four-entry balance array.
     */
    public static boolean canPay(final HephaestusRecipeSelector.Selection selection,
                                 final int[] balances, final boolean creativeMagic) {
        if (!validAmounts(balances)) {
            return false;
        }
        if (creativeMagic) {
            return true;
        }
        final int[] gate = selection.gateCosts();
        for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
            if (balances[channel] < gate[channel]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Second step of a run. Every check from select is repeated against the current state, and the
     * job is built only if nothing has changed.
     */
    public static java.util.Optional<PreparedJob> prepareJob(
        final ServerLevel level, final HephaestusRecipeSelector.Selection selection,
        final ItemStack main, final List<ItemStack> auxiliary, final int tier,
        final List<ItemStack> enhancers, final int[] balances, final boolean creativeMagic) {
        final NativeRituals nativeRituals = ForbiddenArcanusRecipeCatalog.forgeRituals(level.getServer());
        if (nativeRituals == null || !validAmounts(balances)) {
            return java.util.Optional.empty();
        }
        final RitualRecipeView view = nativeRituals.byId.get(selection.id());
        // The view identity, the upgrade tier and the context signature must all match. A tier or
        // enhancer change since select changes the signature and refuses the job.
        if (view == null || view.view() != selection.view()
            || view.upgradeTier() != selection.upgradeTier()
            || !selection.contextSignature().equals(
                currentContextSignature(level, tier, enhancers))) {
            return java.util.Optional.empty();
        }
        final Ritual ritual = nativeRituals.recipes.get(selection.id()).value();
        final java.util.Optional<List<InputUse>> matching =
            match(level, ritual, main, auxiliary, tier, enhancers);
        // InputUse lists are compared with equals, so the same slots must supply the same counts
        // as at selection.
        if (matching.isEmpty() || !matching.get().equals(selection.inputs())) {
            return java.util.Optional.empty();
        }
        final int[] debit = new int[CHANNEL_COUNT];
        if (!creativeMagic) {
            // The gate cost only decides whether the run may start. The debit below comes from
            // reducing by the raw requirements. For example, aureal balance 300 and raw cost 200
            // leave 100 remaining, giving a debit of 200.
            final EssencesDefinition before = definition(balances);
            final EssencesDefinition gate = definition(gateCosts(level, ritual, tier, enhancers));
            if (!before.hasMoreThan(gate)) {
                return java.util.Optional.empty();
            }
            final EssencesStorage after = before.mutable();
            after.reduce(ritual.requirements().essences());
            final int[] remaining = amounts(after.immutable());
            for (int channel = 0; channel < CHANNEL_COUNT; channel++) {
                debit[channel] = balances[channel] - remaining[channel];
            }
        }
        // The result is computed again. For upgrades, both it and the stored preview must be
        // empty. For item rituals it must match the preview under ItemStack.matches.
        final ItemStack result = resultFor(ritual, main);
        if (view.upgradeTier() > 0
            ? !result.isEmpty() || !selection.resultPreview().isEmpty()
            : result.isEmpty() || !ItemStack.matches(result, selection.resultPreview())) {
            return java.util.Optional.empty();
        }
        // PreparedJob copies the result and the debit, so later changes to these locals do not
        // reach it.
        return java.util.Optional.of(new PreparedJob(
            result, debit, ritual.duration(), selection.contextSignature(), view.upgradeTier()));
    }

    /**
     * Gives the slots and counts a run consumes: entry 0 is the main slot with one item, followed
     * by one entry per auxiliary slot used, numbered slot + 1.
     */
    private static java.util.Optional<List<InputUse>> match(
        final ServerLevel level, final Ritual ritual, final ItemStack main,
        final List<ItemStack> auxiliary, final int tier, final List<ItemStack> enhancers) {
        // checkRequirements sees only enhancers in the slots the tier allows, as worked out by
        // effectiveEnhancers.
        if (!validTier(tier)
            || main.isEmpty() || auxiliary.size() != AUXILIARY_SLOTS
            || enhancers.size() != ENHANCER_SLOTS
            || !hasSupportedResult(ritual)
            || !ritual.requirements().checkRequirements(tier, effectiveEnhancers(level, tier, enhancers))) {
            return java.util.Optional.empty();
        }
        if (ritual.result() instanceof UpgradeTierResult upgrade
            && upgrade.resultTier() != tier + 1) {
            return java.util.Optional.empty();
        }
        // The display limits are repeated here because a ritual reaches this point through select
        // or prepareJob, not through displaySupported.
        final long units = ritual.inputs().stream().mapToLong(input -> input.amount()).sum();
        if (units < 0 || units > AUXILIARY_SLOTS
            || ritual.inputs().stream().anyMatch(input -> input.amount() <= 0)) {
            return java.util.Optional.empty();
        }
        // One row per input unit and one column per auxiliary slot. For example, inputs with
        // amounts 2 and 1 give 3 rows. Each slot's capacity is its stack count.
        final boolean[][] compatible = new boolean[(int) units][AUXILIARY_SLOTS];
        final int[] capacities = new int[AUXILIARY_SLOTS];
        for (int slot = 0; slot < AUXILIARY_SLOTS; slot++) {
            capacities[slot] = auxiliary.get(slot).getCount();
        }
        int row = 0;
        for (final RitualInput input : ritual.inputs()) {
            for (int unit = 0; unit < input.amount(); unit++, row++) {
                for (int slot = 0; slot < AUXILIARY_SLOTS; slot++) {
                    compatible[row][slot] = input.ingredient().test(
                        auxiliary.get(slot).copyWithCount(1));
                }
            }
        }
        // The assignment is read below as one slot per unit row (ingredientSlots) and a use count
        // per slot (slotUse). No assignment means the auxiliary slots cannot supply the inputs.
        final java.util.Optional<BoundedSlotMatcher.Assignment> assigned =
            BoundedSlotMatcher.assign(compatible, capacities);
        if (assigned.isEmpty()) {
            return java.util.Optional.empty();
        }
        // Single-item copies in unit order are handed to the ritual's own checkIngredients as a
        // final check together with main.
        final List<ItemStack> orderedUnits = new ArrayList<>();
        for (final int slot : assigned.get().ingredientSlots()) {
            orderedUnits.add(auxiliary.get(slot).copyWithCount(1));
        }
        if (!ritual.checkIngredients(orderedUnits, main.copyWithCount(1))) {
            return java.util.Optional.empty();
        }
        final List<InputUse> uses = new ArrayList<>();
        // Index 0 stands for the main slot. Auxiliary slot s is reported as s + 1; for example,
        // two units taken from slot 3 become InputUse(4, 2).
        uses.add(new InputUse(0, 1));
        final int[] used = assigned.get().slotUse();
        for (int slot = 0; slot < used.length; slot++) {
            if (used[slot] > 0) {
                uses.add(new InputUse(slot + 1, used[slot]));
            }
        }
        return java.util.Optional.of(List.copyOf(uses));
    }

    /** Create-item, transmute-input and forge upgrades to tiers 2 through 5. */
    private static boolean hasSupportedResult(final Ritual ritual) {
        // Upgrade targets stop at 2 to 5 because forge tiers run from 1 to 5 and an upgrade
        // reaches tier + 1.
        return ritual.result() instanceof CreateItemResult
            || ritual.result() instanceof TransmuteInputResult
            || ritual.result() instanceof UpgradeTierResult upgrade
                && upgrade.resultTier() >= 2
                && upgrade.resultTier() <= 5;
    }

    /**
     * The result is computed from a single-item copy, so main's count does not change it.
     */
    private static ItemStack resultFor(final Ritual ritual, final ItemStack main) {
        // Forge tier upgrades produce no item.
        return ritual.result() instanceof UpgradeTierResult
            ? ItemStack.EMPTY : ritual.result().getResultItem(main.copyWithCount(1));
    }

    /**
     * Only the first allowedEnhancerCount slots are read, and items that are not enhancers are
     * skipped. For example, at tier 1 only slot 0 can contribute.
     */
    private static HolderSet<EnhancerDefinition> effectiveEnhancers(
        final ServerLevel level, final int tier, final List<ItemStack> enhancers) {
        final List<Holder<EnhancerDefinition>> result = new ArrayList<>();
        for (int slot = 0; slot < Math.min(allowedEnhancerCount(tier), enhancers.size()); slot++) {
            EnhancerHelper.getEnhancerHolder(level.registryAccess(), enhancers.get(slot))
                .ifPresent(result::add);
        }
        return HolderSet.direct(result);
    }

    /**
     * Only EssenceModifier effects aimed at the Hephaestus forge change the ritual's essence
     * costs. Other enhancer effects are ignored.
     */
    private static int[] gateCosts(final ServerLevel level, final Ritual ritual, final int tier,
                                   final List<ItemStack> enhancers) {
        final List<EssenceModifier> modifiers = effectiveEnhancers(level, tier, enhancers).stream()
            .flatMap(holder -> holder.value().getEffects(EnhancerTarget.HEPHAESTUS_FORGE))
            .filter(EssenceModifier.class::isInstance).map(EssenceModifier.class::cast)
            .toList();
        return amounts(ritual.requirements().essences().applyModifiers(modifiers));
    }

    /**
     * Valid means exactly four entries, none negative. Null is rejected.
     */
    private static boolean validAmounts(final int[] values) {
        if (values == null || values.length != CHANNEL_COUNT) {
            return false;
        }
        for (final int value : values) {
            if (value < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Inverse of amounts, in the same aureal, souls, blood, experience order. Needs at least four
     * entries.
     */
    private static EssencesDefinition definition(final int[] amounts) {
        return new EssencesDefinition(amounts[0], amounts[1], amounts[2], amounts[3]);
    }

    private static int[] amounts(final EssencesDefinition definition) {
        return new int[]{definition.aureal(), definition.souls(), definition.blood(),
            definition.experience()};
    }

    /**
     * OPTIONAL_CODEC accepts the empty stack used for skipped slots. getOrThrow throws if encoding
     * fails.
     */
    private static com.google.gson.JsonElement encode(
        final net.minecraft.resources.RegistryOps<com.google.gson.JsonElement> ops,
        final ItemStack stack) {
        return net.minecraft.world.item.ItemStack.OPTIONAL_CODEC.encodeStart(ops, stack)
            .getOrThrow();
    }

    /**
     * Hex-encoded SHA-256 of the canonical JSON text in UTF-8, which gives 64 hex characters.
     */
    private static String fingerprint(final com.google.gson.JsonElement data) {
        try {
            return java.util.HexFormat.of().formatHex(java.security.MessageDigest
                .getInstance("SHA-256")
                .digest(canonical(data).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8)));
        } catch (final java.security.NoSuchAlgorithmException impossible) {
            // Every Java platform must provide SHA-256, so this path is not expected to run.
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    /**
     * Object keys are sorted recursively, so equal data gives the same text whatever the insertion
     * order. Arrays keep their order because slot order matters.
     */
    private static com.google.gson.JsonElement canonical(
        final com.google.gson.JsonElement data) {
        if (data.isJsonObject()) {
            final com.google.gson.JsonObject result = new com.google.gson.JsonObject();
            data.getAsJsonObject().entrySet().stream()
                .sorted(java.util.Map.Entry.comparingByKey())
                .forEach(entry -> result.add(entry.getKey(), canonical(entry.getValue())));
            return result;
        }
        if (data.isJsonArray()) {
            final com.google.gson.JsonArray result = new com.google.gson.JsonArray();
            data.getAsJsonArray().forEach(value -> result.add(canonical(value)));
            return result;
        }
        return data;
    }

    /**
     * Pairs a catalog view with its upgrade tier; 0 marks an item-producing ritual.
     */
    public record RitualRecipeView(ForbiddenArcanusRecipeCatalog.RitualView view,
                                   int upgradeTier) {
        public ResourceLocation id() {
            return view.id();
        }
    }

    /**
     * channel is the EssenceType ordinal; amount is positive when built by
     * previewRetainedEssenceSample.
     */
    public record EssenceSample(int channel, int amount) {
    }

    /**
     * The remainder is copied on construction and again on every read, so neither side can change
     * the stored stack.
     */
    public record EssenceTransfer(int channel, int amount, ItemStack remainder) {
        public EssenceTransfer {
            remainder = remainder.copy();
        }

        public ItemStack remainder() {
            return remainder.copy();
        }
    }

    /** A validated forge job; the result stack and debit array are copied. */
    public record PreparedJob(ItemStack result, int[] debit, int duration,
                              String contextSignature, int upgradeTier) {
        public PreparedJob {
            result = result.copy();
            debit = debit.clone();
        }

        public ItemStack result() {
            return result.copy();
        }

        public int[] debit() {
            return debit.clone();
        }

        /**
         * True exactly when the job raises the forge tier instead of producing an item.
         */
        public boolean upgradesForge() {
            return upgradeTier > 0;
        }
    }

    /**
     * Snapshot of the rituals with a supported result, sorted by id string. It holds lookup maps
     * and precomputed ingredient lists for the run and query methods.
     */
    static final class NativeRituals {
        private final Map<ResourceLocation, Holder<Ritual>> recipes;
        private final Map<ResourceLocation, RitualRecipeView> byId;
        private final List<RitualRecipeView> views;
        private final List<RitualRecipeView> upgradeViews;
        private final List<Ingredient> mainIngredients;
        private final List<Ingredient> auxIngredients;

        /**
         * descriptors supplies the catalog view for each ritual id. Rituals whose result is not
         * supported are left out of every field.
         */
        NativeRituals(
            final Map<ResourceLocation, Holder<Ritual>> all,
            final Map<ResourceLocation, ForbiddenArcanusRecipeCatalog.RitualView> descriptors) {
            final Map<ResourceLocation, Holder<Ritual>> eligible = new LinkedHashMap<>();
            final Map<ResourceLocation, RitualRecipeView> previews = new LinkedHashMap<>();
            all.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(java.util.Comparator.comparing(ResourceLocation::toString)))
                .forEach(entry -> {
                    if (hasSupportedResult(entry.getValue().value())) {
                        eligible.put(entry.getKey(), entry.getValue());
                        final RitualResult ritualResult = entry.getValue().value().result();
                        final int upgradeTier = ritualResult instanceof UpgradeTierResult upgrade
                            ? upgrade.resultTier() : 0;
                        previews.put(entry.getKey(), new RitualRecipeView(
                            descriptors.get(entry.getKey()), upgradeTier));
                    }
                });
            // Unmodifiable wrappers over maps built only in this constructor, so no other code
            // holds a reference that could change them.
            recipes = Collections.unmodifiableMap(eligible);
            byId = Collections.unmodifiableMap(previews);
            // The split by upgrade tier serves itemRecipes and upgradeRecipes. Both keep the
            // sorted id order.
            views = previews.values().stream()
                .filter(view -> view.upgradeTier() == 0).toList();
            upgradeViews = previews.values().stream()
                .filter(view -> view.upgradeTier() > 0).toList();
            // One entry per eligible ritual, kept even when rituals share a main ingredient. The
            // input-count limits are not applied, so match still rejects rituals with too many
            // units.
            mainIngredients = eligible.values().stream()
                .map(holder -> holder.value().mainIngredient()).toList();
            auxIngredients = eligible.values().stream()
                .flatMap(holder -> holder.value().inputs().stream())
                .map(RitualInput::ingredient).toList();
        }
    }
}
