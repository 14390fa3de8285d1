// Stand-in for DataFixerUpper's DynamicOps: builds values of one serialized form (JSON, ...).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T createString(String value);

    T createNumeric(Number value);

    T createList(Stream<T> values);

    T createMap(Map<String, T> values);

    /** Reading back: the text a value holds. */
    default DataResult<String> getStringValue(T input) {
        return DataResult.error(() -> "Not a string: " + input);
    }

    /** Reading back: the named fields of a map value. */
    default DataResult<Map<String, T>> getMapValues(T input) {
        return DataResult.error(() -> "Not a map: " + input);
    }
}
