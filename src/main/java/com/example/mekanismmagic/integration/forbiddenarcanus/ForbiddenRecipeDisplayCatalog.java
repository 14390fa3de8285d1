/*
 * Reads a snapshot of recipe display data through ForbiddenArcanus261Bridge and fingerprints
 * display metadata. Stacks are mutable, so the records copy their ItemStack collections on
 * construction and again on access; a caller cannot change a snapshot someone else holds.
 * signature turns any mix of values into JSON, sorts object keys recursively and hashes the text
 * with SHA-256. Equal content therefore yields an equal hex string.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.JsonOps;

import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;

public final class ForbiddenRecipeDisplayCatalog {

    private ForbiddenRecipeDisplayCatalog() {
    }

    public static DisplaySnapshot read(RecipeManager manager, RegistryAccess registries) {
        return ForbiddenArcanus261Bridge.readDisplay(manager, registries);
    }

    public record DisplaySnapshot(List<ClibanoDisplay> clibano,
            List<ModifierDisplay> modifiers, List<RitualDisplay> rituals) {

        /**
         * List.copyOf makes each list immutable and throws on null elements; the display records
         * inside are not copied.
         */
        public DisplaySnapshot {
            clibano = List.copyOf(clibano);
            modifiers = List.copyOf(modifiers);
            rituals = List.copyOf(rituals);
        }
    }

    public record ClibanoDisplay(ForbiddenArcanusRecipeCatalog.ClibanoRecipeView recipe,
            List<ItemStack> enhancerExamples,
            Optional<ForbiddenArcanusRecipeCatalog.ResidueView> residue,
            Map<ForbiddenArcanusRecipeCatalog.FireType, List<ItemStack>> fireMedia,
            String signature) {

        /**
         * Enhancer stacks and fire media are copied here and copied again by the accessors below.
         * Neither the caller's collections nor a returned one share stacks with the stored data.
         */
        public ClibanoDisplay {
            enhancerExamples = copies(enhancerExamples);
            fireMedia = copyFireMedia(fireMedia);
        }

        @Override
        public List<ItemStack> enhancerExamples() {
            return copies(enhancerExamples);
        }

        @Override
        public Map<ForbiddenArcanusRecipeCatalog.FireType, List<ItemStack>> fireMedia() {
            return copyFireMedia(fireMedia);
        }
    }

    public record ModifierDisplay(ForbiddenArcanusRecipeCatalog.ApplyModifierRecipeView recipe,
            List<TransformExample> examples, String signature) {

        public ModifierDisplay {
            examples = List.copyOf(examples);
        }
    }

    public record RitualDisplay(ForbiddenArcanusRecipeCatalog.RitualView recipe,
            List<TransformExample> examples,
            List<Integer> supportedTiers,
            List<List<ItemStack>> enhancers,
            int upgradeTier, String signature) {

        public RitualDisplay {
            examples = List.copyOf(examples);
            supportedTiers = List.copyOf(supportedTiers);
            enhancers = copyGroups(enhancers);
        }

        @Override
        public List<List<ItemStack>> enhancers() {
            return copyGroups(enhancers);
        }

        /**
         * Empty when the ritual view reports no magic circle.
         */
        public Optional<ResourceLocation> magicCircle() {
            return Optional.ofNullable(recipe.magicCircle());
        }
    }

    public record TransformExample(ItemStack input, ItemStack output) {

        /**
         * The input is stored as one item whatever its count, so an example built from a stack of
         * 16 shows a single input. The output keeps its count. Both are copied again on access.
         */
        public TransformExample {
            input = input.copyWithCount(1);
            output = output.copy();
        }

        @Override
        public ItemStack input() {
            return input.copy();
        }

        @Override
        public ItemStack output() {
            return output.copy();
        }
    }

    /**
     * Each argument becomes one element of a JSON array, so argument order changes the hash while
     * key order inside objects does not. The result is 64 lowercase hex characters.
     */
    static String signature(RegistryAccess registries, Object... values) {
        final JsonArray data = new JsonArray();
        for (Object value : values) {
            data.add(json(registries, value));
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(canonical(data).toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException("SHA-256 is unavailable", impossible);
        }
    }

    /**
     * Maps a value to JSON by type, checked in this order: null; ItemStack through the optional
     * codec with registry-aware ops, so an empty stack encodes too; Optional unwrapped, with empty
     * becoming null; numbers and booleans as primitives; maps as objects keyed by key.toString();
     * iterables as arrays; records as objects; anything else as its toString. Codec failures throw
     * instead of yielding a partial hash.
     */
    private static JsonElement json(RegistryAccess registries, Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof ItemStack stack) {
            return ItemStack.OPTIONAL_CODEC.encodeStart(
                    RegistryOps.create(JsonOps.INSTANCE, registries), stack).getOrThrow();
        }
        if (value instanceof Optional<?> optional) {
            return json(registries, optional.orElse(null));
        }
        if (value instanceof Number number) {
            return new JsonPrimitive(number);
        }
        if (value instanceof Boolean bool) {
            return new JsonPrimitive(bool);
        }
        if (value instanceof Map<?, ?> map) {
            final JsonObject result = new JsonObject();
            map.forEach((key, entry) -> result.add(key.toString(), json(registries, entry)));
            return result;
        }
        if (value instanceof Iterable<?> iterable) {
            final JsonArray result = new JsonArray();
            iterable.forEach(entry -> result.add(json(registries, entry)));
            return result;
        }
        // Records are walked through their accessors, keyed by component name and recursing into
        // each value. Nested views and lists are fingerprinted by content, not identity.
        if (value.getClass().isRecord()) {
            final JsonObject result = new JsonObject();
            try {
                for (RecordComponent component : value.getClass().getRecordComponents()) {
                    result.add(component.getName(),
                            json(registries, component.getAccessor().invoke(value)));
                }
                return result;
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Unable to fingerprint display metadata",
                        exception);
            }
        }
        return new JsonPrimitive(value.toString());
    }

    /**
     * Rebuilds objects with keys in sorted order, for example {"b":1,"a":2} becomes {"a":2,"b":1}.
     * Map iteration order therefore cannot change the digest. Arrays keep their order.
     */
    private static JsonElement canonical(JsonElement value) {
        if (value.isJsonObject()) {
            final JsonObject result = new JsonObject();
            value.getAsJsonObject().entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(entry -> result.add(entry.getKey(), canonical(entry.getValue())));
            return result;
        }
        if (value.isJsonArray()) {
            final JsonArray result = new JsonArray();
            value.getAsJsonArray().forEach(entry -> result.add(canonical(entry)));
            return result;
        }
        return value;
    }

    /**
     * Returns an unmodifiable list of fresh copies of each stack.
     */
    private static List<ItemStack> copies(List<ItemStack> values) {
        return values.stream().map(ItemStack::copy).toList();
    }

    private static List<List<ItemStack>> copyGroups(List<List<ItemStack>> groups) {
        return groups.stream().map(ForbiddenRecipeDisplayCatalog::copies).toList();
    }

    /**
     * The EnumMap orders keys by FireType declaration order, each list is copied stack by stack,
     * and the result is unmodifiable.
     */
    private static Map<ForbiddenArcanusRecipeCatalog.FireType, List<ItemStack>> copyFireMedia(
            Map<ForbiddenArcanusRecipeCatalog.FireType, List<ItemStack>> values) {
        final Map<ForbiddenArcanusRecipeCatalog.FireType, List<ItemStack>> result =
                new EnumMap<>(ForbiddenArcanusRecipeCatalog.FireType.class);
        values.forEach((fire, examples) -> result.put(fire, copies(examples)));
        return Collections.unmodifiableMap(result);
    }
}
