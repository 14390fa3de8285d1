// Stand-in for DataFixerUpper's MapCodec: only the members this mod calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

public interface MapCodec<A> {
    /** A codec with no fields: it writes nothing and cannot read. */
    static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encodeFields(DynamicOps<T> ops, A input) {
                return DataResult.success(Map.of());
            }
        };
    }

    /** The named fields the value is written as. */
    <T> DataResult<Map<String, T>> encodeFields(DynamicOps<T> ops, A input);

    /** Reads the value back from its fields; map codecs that cannot read give an error. */
    default <T> DataResult<A> decodeFields(DynamicOps<T> ops, Map<String, T> fields) {
        return DataResult.error(() -> "This map codec cannot read");
    }

    default Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encodeFields(ops, input).flatMap(fields -> DataResult.success(ops.createMap(fields)));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(fields -> self.decodeFields(ops, fields));
            }
        };
    }

    /** The same fields for another type; from turns that type back into this one for writing. */
    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encodeFields(DynamicOps<T> ops, B input) {
                return self.encodeFields(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<B> decodeFields(DynamicOps<T> ops, Map<String, T> fields) {
                return self.decodeFields(ops, fields).flatMap(value -> DataResult.<B>success(to.apply(value)));
            }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(getter, this);
    }
}
