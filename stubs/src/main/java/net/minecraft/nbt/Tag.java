// Stand-in for Minecraft's Tag: only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** A single number or string value (the stand-in's one leaf tag). */
    record Value(byte getId, Object value) implements Tag {
        @Override
        public Tag copy() {
            return value instanceof int[] array ? new Value(getId, array.clone()) : this;
        }

        /** Equal by content, an int array included, as NBT compares. */
        @Override
        public boolean equals(Object other) {
            return other instanceof Value tag && tag.getId == getId && java.util.Objects.deepEquals(tag.value, value);
        }

        @Override
        public int hashCode() {
            return java.util.Arrays.deepHashCode(new Object[]{getId, value});
        }

        Number number() {
            return value instanceof Number n ? n : value instanceof Boolean b ? (b ? 1 : 0) : 0;
        }
    }
}
