// Stand-in for DataFixerUpper's Codec: only the members this mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * This LONG can only write, and parse gives an error; DataFixerUpper's LONG also reads numbers
     * back.
     */
    Codec<Long> LONG = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long input) {
            return DataResult.success(ops.createNumeric(input));
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    /** Reads a value back; codecs that cannot read give an error. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return DataResult.error(() -> "This codec cannot read");
    }

    /** Maps written as objects; keys are written as their text. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> encoded = new LinkedHashMap<>();
                for (Map.Entry<K, V> entry : input.entrySet()) {
                    DataResult<T> value = valueCodec.encodeStart(ops, entry.getValue());
                    if (value.result().isEmpty()) {
                        return value;
                    }
                    // Keys are written with String.valueOf, and keyCodec is never used;
                    // DataFixerUpper encodes each key with keyCodec.
                    encoded.put(String.valueOf(entry.getKey()), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(encoded));
            }
        };
    }

    /** Refuses values the check gives an error for. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return check.apply(input).flatMap(valid -> self.encodeStart(ops, valid));
            }
        };
    }

    /** Lists of min to max elements. */
    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                if (input.size() < min || input.size() > max) {
                    return DataResult.error(() -> "List size " + input.size() + " outside " + min + ".." + max);
                }
                List<T> encoded = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> value = self.encodeStart(ops, element);
                    if (value.result().isEmpty()) {
                        return value;
                    }
                    encoded.add(value.getOrThrow());
                }
                return DataResult.success(ops.createList(encoded.stream()));
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        // A null value writes no field in this stub, where DataFixerUpper's fieldOf hands the
        // value to the codec.
        return optionalFieldOf(name, null);
    }

    /** A field that is left out when it holds the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encodeFields(DynamicOps<T> ops, A input) {
                if (input == null || input.equals(defaultValue)) {
                    return DataResult.success(Map.of());
                }
                return self.encodeStart(ops, input).flatMap(value -> DataResult.success(Map.of(name, value)));
            }

            @Override
            public <T> DataResult<A> decodeFields(DynamicOps<T> ops, Map<String, T> fields) {
                T value = fields.get(name);
                if (value == null) {
                    return defaultValue != null ? DataResult.success(defaultValue)
                            : DataResult.error(() -> "Missing field " + name);
                }
                return self.parse(ops, value);
            }
        };
    }
}
