/*
 * In-memory model of NBT as a sealed set of twelve tag kinds, each of which reports its
 * wire-format type ID through typeId(). Scalar and string tags are records. The three array tags
 * are final classes that compare by array contents. ListTag locks its element type from the first
 * element added and rejects mismatches. CompoundTag keeps entries in insertion order and offers
 * typed getters that return a fallback or null when a key is absent or holds another kind.
 */
package com.soldezo.nbt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * In-memory model of binary NBT tags.
 */
public sealed interface NbtTag
        permits NbtTag.ByteTag, NbtTag.ShortTag, NbtTag.IntTag, NbtTag.LongTag, NbtTag.FloatTag,
        NbtTag.DoubleTag, NbtTag.ByteArrayTag, NbtTag.StringTag, NbtTag.ListTag, NbtTag.CompoundTag,
        NbtTag.IntArrayTag, NbtTag.LongArrayTag {

    // ── Tag IDs (Minecraft NBT wire format) ──────────────────────
    byte TAG_END = 0;
    /**
     * TAG_END has no tag class of its own; ListTag uses it to mean that no element type has been
     * fixed yet.
     */
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    /**
     * ListTag.add compares these IDs to enforce that a list holds only one kind of tag.
     */
    byte typeId();

    record ByteTag(byte value) implements NbtTag { public byte typeId() { return TAG_BYTE; } }

    record ShortTag(short value) implements NbtTag { public byte typeId() { return TAG_SHORT; } }

    record IntTag(int value) implements NbtTag { public byte typeId() { return TAG_INT; } }

    record LongTag(long value) implements NbtTag { public byte typeId() { return TAG_LONG; } }

    record FloatTag(float value) implements NbtTag { public byte typeId() { return TAG_FLOAT; } }

    record DoubleTag(double value) implements NbtTag { public byte typeId() { return TAG_DOUBLE; } }

    record StringTag(String value) implements NbtTag {
        /**
         * The compact constructor rejects null; the other records hold primitives, so they need no
         * such check.
         */
        public StringTag { Objects.requireNonNull(value, "value"); }
        public byte typeId() { return TAG_STRING; }
    }

    /**
     * Written as a class rather than a record because record equality on an array field compares
     * references; equals and hashCode here use Arrays so that equal contents compare equal.
     */
    final class ByteArrayTag implements NbtTag {
        private final byte[] value;

        /**
         * Keeps the caller's array without copying it, and value() returns that same array, so
         * writing to it changes this tag's equality and hash.
         */
        public ByteArrayTag(byte[] value) { this.value = Objects.requireNonNull(value, "value"); }

        public byte[] value() { return value; }

        public byte typeId() { return TAG_BYTE_ARRAY; }

        @Override
        public boolean equals(Object o) {
            return o instanceof ByteArrayTag other && Arrays.equals(value, other.value);
        }

        @Override
        public int hashCode() { return Arrays.hashCode(value); }
    }

    final class IntArrayTag implements NbtTag {
        private final int[] value;

        public IntArrayTag(int[] value) { this.value = Objects.requireNonNull(value, "value"); }

        public int[] value() { return value; }

        public byte typeId() { return TAG_INT_ARRAY; }

        @Override
        public boolean equals(Object o) {
            return o instanceof IntArrayTag other && Arrays.equals(value, other.value);
        }

        @Override
        public int hashCode() { return Arrays.hashCode(value); }
    }

    final class LongArrayTag implements NbtTag {
        private final long[] value;

        public LongArrayTag(long[] value) { this.value = Objects.requireNonNull(value, "value"); }

        public long[] value() { return value; }

        public byte typeId() { return TAG_LONG_ARRAY; }

        @Override
        public boolean equals(Object o) {
            return o instanceof LongArrayTag other && Arrays.equals(value, other.value);
        }

        @Override
        public int hashCode() { return Arrays.hashCode(value); }
    }

    final class ListTag implements NbtTag {
        /**
         * Not final: it stays TAG_END until the first add on an empty list sets it.
         */
        private byte elementType;
        private final List<NbtTag> elements;

        public ListTag() {
            this(TAG_END, new ArrayList<>());
        }

        /**
         * Keeps the supplied list itself, so later add calls append to it. The elements are not
         * checked against elementType here.
         */
        public ListTag(byte elementType, List<NbtTag> elements) {
            this.elementType = elementType;
            this.elements = elements;
        }

        public byte elementType() { return elementType; }

        /**
         * Read-only view of the live list, so later adds become visible through it.
         */
        public List<NbtTag> elements() { return Collections.unmodifiableList(elements); }

        public int size() { return elements.size(); }

        public NbtTag get(int index) { return elements.get(index); }

        public void add(NbtTag tag) {
            // For example, a new ListTag given an IntTag takes type 3; a following StringTag then
            // throws with the message "expected 3 got 8". A list built with a non-END type keeps
            // that type even while empty.
            if (elements.isEmpty() && elementType == TAG_END) {
                elementType = tag.typeId();
            } else if (tag.typeId() != elementType) {
                throw new IllegalArgumentException(
                        "List element type mismatch: expected " + elementType + " got " + tag.typeId());
            }
            elements.add(tag);
        }

        public byte typeId() { return TAG_LIST; }

        @Override
        public boolean equals(Object o) {
            return o instanceof ListTag other
                    && elementType == other.elementType
                    && elements.equals(other.elements);
        }

        @Override
        public int hashCode() { return 31 * elementType + elements.hashCode(); }
    }

    final class CompoundTag implements NbtTag {
        private final Map<String, NbtTag> entries;

        public CompoundTag() { this.entries = new LinkedHashMap<>(); }

        /**
         * Copies into a new LinkedHashMap, so later changes to the caller's map do not reach this
         * tag; nested tags are shared, not copied.
         */
        public CompoundTag(Map<String, NbtTag> entries) { this.entries = new LinkedHashMap<>(entries); }

        public byte typeId() { return TAG_COMPOUND; }

        public Map<String, NbtTag> entries() { return Collections.unmodifiableMap(entries); }

        public int size() { return entries.size(); }

        public boolean contains(String key) { return entries.containsKey(key); }

        public NbtTag get(String key) { return entries.get(key); }

        public NbtTag remove(String key) { return entries.remove(key); }

        public CompoundTag put(String key, NbtTag tag) {
            // Since null keys and tags are rejected, a null result from get means the key is
            // absent.
            entries.put(Objects.requireNonNull(key, "key"), Objects.requireNonNull(tag, "tag"));
            return this;
        }

        public CompoundTag putByte(String key, byte value) { return put(key, new ByteTag(value)); }

        public CompoundTag putShort(String key, short value) { return put(key, new ShortTag(value)); }

        public CompoundTag putInt(String key, int value) { return put(key, new IntTag(value)); }

        public CompoundTag putLong(String key, long value) { return put(key, new LongTag(value)); }

        public CompoundTag putString(String key, String value) { return put(key, new StringTag(value)); }

        public CompoundTag putIntArray(String key, int[] value) { return put(key, new IntArrayTag(value)); }

        public CompoundTag putByteArray(String key, byte[] value) { return put(key, new ByteArrayTag(value)); }

        /** Numeric convenience: returns the tag's numeric value as int, or {@code fallback}. */
        public int getInt(String key, int fallback) {
            // Numeric tags are narrowed Java-style: a LongTag of 2^32+5 gives 5, and a DoubleTag
            // of 3.9 gives 3. A missing key, handled by case null, or a non-numeric tag returns
            // the fallback.
            return switch (entries.get(key)) {
                case ByteTag b -> b.value();
                case ShortTag s -> s.value();
                case IntTag i -> i.value();
                case LongTag l -> (int) l.value();
                case FloatTag f -> (int) f.value();
                case DoubleTag d -> (int) d.value();
                case null, default -> fallback;
            };
        }

        /** Reads a short tag as an unsigned 16-bit value; other numeric tags as in {@link #getInt}. */
        public int getUnsignedShortOrInt(String key, int fallback) {
            NbtTag tag = entries.get(key);
            // A ShortTag of -1 reads as 65535. Every other kind goes through getInt.
            if (tag instanceof ShortTag s) return Short.toUnsignedInt(s.value());
            return getInt(key, fallback);
        }

        public String getString(String key, String fallback) {
            return entries.get(key) instanceof StringTag s ? s.value() : fallback;
        }

        public CompoundTag getCompound(String key) {
            // The object-valued getters return null when the key is absent or the tag is another
            // kind, so callers must check the result for null.
            return entries.get(key) instanceof CompoundTag c ? c : null;
        }

        public ListTag getList(String key) {
            return entries.get(key) instanceof ListTag l ? l : null;
        }

        public byte[] getByteArray(String key) {
            return entries.get(key) instanceof ByteArrayTag b ? b.value() : null;
        }

        public int[] getIntArray(String key) {
            return entries.get(key) instanceof IntArrayTag i ? i.value() : null;
        }

        public long[] getLongArray(String key) {
            return entries.get(key) instanceof LongArrayTag l ? l.value() : null;
        }

        public CompoundTag putLongArray(String key, long[] value) { return put(key, new LongArrayTag(value)); }

        /**
         * Shallow copy: the top-level map is new, but nested lists, compounds and arrays are
         * shared with the original.
         */
        public CompoundTag copy() { return new CompoundTag(entries); }

        @Override
        public boolean equals(Object o) {
            // Map.equals ignores insertion order, so compounds holding the same entries in a
            // different order are equal.
            return o instanceof CompoundTag other && entries.equals(other.entries);
        }

        @Override
        public int hashCode() { return entries.hashCode(); }
    }
}
