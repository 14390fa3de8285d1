/*
 * Computes, with no JEI dependency, how a category's registered displays must change when a fresh
 * list replaces the previous one. Both lists are indexed by ID, and displays whose ID and
 * signature both survive are kept as the old instance. Every other fresh display is added, and
 * every previous display that was not kept is removed. The result is returned as an immutable
 * Change.
 */
package com.example.mekanismmagic.integration.forbiddenarcanus.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

/**
 * Reconciles immutable JEI display objects by a stable ID and a content signature.
 */
public final class ForbiddenJeiRecipeReconciler {
    private ForbiddenJeiRecipeReconciler() {
    }

    /**
     * Returns the registrations for {@code fresh} and the delta required from JEI.
     *
     * <p>{@code removed} includes recipes whose ID disappeared or whose signature changed;
     * {@code added} includes such replacements and genuinely new recipes. Duplicate IDs
     * in either list are rejected.
     */
    public static <T, K> Change<T> reconcile(
            final List<T> previous,
            final List<T> fresh,
            final Function<T, K> id,
            final Function<T, String> signature) {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(signature, "signature");
        // The copies freeze the inputs; List.copyOf throws on a null list or a null element.
        List<T> previousSnapshot = List.copyOf(previous);
        List<T> freshSnapshot = List.copyOf(fresh);
        // Duplicate IDs throw before any result is built.
        Map<K, T> previousById = index(previousSnapshot, id, "previous");
        Map<K, T> freshById = index(freshSnapshot, id, "fresh");

        List<T> registered = new ArrayList<>(freshSnapshot.size());
        List<T> added = new ArrayList<>();
        Set<K> retained = new HashSet<>();

        // Walks fresh entries in list order, so registered follows the order of the fresh list.
        for (Map.Entry<K, T> entry : freshById.entrySet()) {
            T oldRecipe = previousById.get(entry.getKey());
            T freshRecipe = entry.getValue();
            // For example, previous {a:s1, b:s2} and fresh {a:s1, b:s3, c:s4} give registered [old
            // a, new b, c], added [new b, c] and removed [old b].
            if (oldRecipe != null
                    && Objects.equals(signature.apply(oldRecipe), signature.apply(freshRecipe))) {
                registered.add(oldRecipe);
                retained.add(entry.getKey());
            } else {
                registered.add(freshRecipe);
                added.add(freshRecipe);
            }
        }

        List<T> removed = new ArrayList<>();
        // Previous entries that were not retained cover both vanished IDs and changed signatures.
        for (Map.Entry<K, T> entry : previousById.entrySet()) {
            if (!retained.contains(entry.getKey())) {
                removed.add(entry.getValue());
            }
        }
        return new Change<>(registered, added, removed);
    }

    private static <T, K> Map<K, T> index(
            final List<T> recipes,
            final Function<T, K> id,
            final String source) {
        // Insertion order is kept for iteration; putIfAbsent returning non-null reveals a repeated
        // key.
        Map<K, T> indexed = new LinkedHashMap<>();
        for (T recipe : recipes) {
            K key = id.apply(recipe);
            if (indexed.putIfAbsent(key, recipe) != null) {
                throw new IllegalArgumentException("Duplicate recipe ID in " + source + ": " + key);
            }
        }
        return indexed;
    }

    /**
     * The compact constructor copies all three lists, so a Change cannot be modified through the
     * lists it was built from.
     */
    public record Change<T>(List<T> registered, List<T> added, List<T> removed) {
        public Change {
            registered = List.copyOf(registered);
            added = List.copyOf(added);
            removed = List.copyOf(removed);
        }
    }
}
