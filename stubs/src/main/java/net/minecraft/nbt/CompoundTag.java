// Stand-in for Minecraft's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, value) -> copy.tags.put(key, value.copy()));
        return copy;
    }

    public Tag put(String key, Tag value) {
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        if (type == TAG_ANY_NUMERIC) {
            return tag.getId() >= TAG_BYTE && tag.getId() <= TAG_DOUBLE;
        }
        return tag.getId() == type;
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    private void putValue(String key, byte type, Object value) {
        tags.put(key, new Value(type, value));
    }

    private Number number(String key) {
        return tags.get(key) instanceof Value value ? value.number() : 0;
    }

    public void putInt(String key, int value) { putValue(key, TAG_INT, value); }
    public void putLong(String key, long value) { putValue(key, TAG_LONG, value); }
    public void putByte(String key, byte value) { putValue(key, TAG_BYTE, value); }
    public void putFloat(String key, float value) { putValue(key, TAG_FLOAT, value); }
    public void putDouble(String key, double value) { putValue(key, TAG_DOUBLE, value); }
    public void putBoolean(String key, boolean value) { putValue(key, TAG_BYTE, (byte) (value ? 1 : 0)); }
    public void putString(String key, String value) { putValue(key, TAG_STRING, value); }
    /**
     * Stores a copy; the game's tag keeps the caller's array.
     */
    public void putIntArray(String key, int[] value) { putValue(key, TAG_INT_ARRAY, value.clone()); }

    public void putUUID(String key, UUID value) {
        putIntArray(key, new int[]{(int) (value.getMostSignificantBits() >> 32), (int) value.getMostSignificantBits(),
                (int) (value.getLeastSignificantBits() >> 32), (int) value.getLeastSignificantBits()});
    }

    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public byte getByte(String key) { return number(key).byteValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return number(key).byteValue() != 0; }

    public String getString(String key) {
        return tags.get(key) instanceof Value value && value.value() instanceof String s ? s : "";
    }

    public int[] getIntArray(String key) {
        // Returns a copy, so edits don't reach the tag; the game hands back the stored array.
        return tags.get(key) instanceof Value value && value.value() instanceof int[] array ? array.clone() : new int[0];
    }

    public boolean hasUUID(String key) {
        return getIntArray(key).length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    /** A missing or differently typed entry reads as a fresh empty compound, as in the game. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)
                ? list : new ListTag();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Java map text, not the SNBT the game prints.
        return tags.toString();
    }
}
