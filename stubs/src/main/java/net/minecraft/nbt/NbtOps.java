// Stand-in for Minecraft's NbtOps: turns an NBT tag into another serialized form.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NbtOps {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {}

    public <U> U convertTo(DynamicOps<U> outOps, Tag input) {
        if (input instanceof CompoundTag compound) {
            Map<String, U> values = new LinkedHashMap<>();
            compound.getAllKeys().forEach(key -> values.put(key, convertTo(outOps, compound.get(key))));
            return outOps.createMap(values);
        }
        if (input instanceof ListTag list) {
            return outOps.createList(list.stream().map(tag -> convertTo(outOps, tag)));
        }
        Object value = ((Tag.Value) input).value();
        if (value instanceof int[] array) {
            return outOps.createList(Arrays.stream(array).mapToObj(outOps::createNumeric));
        }
        // A Boolean becomes a string here; the game keeps it as a byte, converted numerically.
        return value instanceof Number number ? outOps.createNumeric(number) : outOps.createString(String.valueOf(value));
    }
}
