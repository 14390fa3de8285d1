// Stand-in for DataFixerUpper's RecordCodecBuilder: only the members this mod calls. The fields
// of a record, each with its getter; the codec it builds writes them all into one map.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> fields;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> fields) {
        this.getter = getter;
        this.fields = fields;
    }

    public static <O> Codec<O> create(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        // The built codec can only write: the merged map codec keeps the default decodeFields, so
        // parse always gives an error. DataFixerUpper's version reads the fields back through the
        // constructor.
        return builder.apply(new Instance<>()).fields.codec();
    }

    private <T> DataResult<Map<String, T>> encode(DynamicOps<T> ops, O value) {
        return fields.encodeFields(ops, getter.apply(value));
    }

    public static final class Instance<O> {
        public <F1, F2> Products2<O, F1, F2> group(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
            return new Products2<>(first, second);
        }
    }

    public record Products2<O, F1, F2>(RecordCodecBuilder<O, F1> first, RecordCodecBuilder<O, F2> second) {
        /** The constructor is what reading would use; the stand-in only writes. */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, BiFunction<F1, F2, O> constructor) {
            return new RecordCodecBuilder<>(Function.identity(), new MapCodec<>() {
                @Override
                public <T> DataResult<Map<String, T>> encodeFields(DynamicOps<T> ops, O value) {
                    return first.encode(ops, value).flatMap(a -> second.encode(ops, value).flatMap(b -> {
                        Map<String, T> merged = new LinkedHashMap<>(a);
                        merged.putAll(b);
                        return DataResult.success(merged);
                    }));
                }
            });
        }
    }
}
