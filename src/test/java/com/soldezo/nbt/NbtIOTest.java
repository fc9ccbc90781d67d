/*
 * Checks that NbtIO reads back what it writes, reads a little-endian file when asked, and enforces
 * both a byte limit and declared lengths. littleEndian is a separate hand-written encoder, public
 * so the schematic tests can build .mcstructure input with it. allTypes builds one compound
 * holding every tag type, an empty list, a list of compounds and a nested copy.
 */
package com.soldezo.nbt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class NbtIOTest {

    /**
     * Encodes a root compound as type byte, name, then payload, all little-endian. The fixed 1 MiB
     * buffer must hold the whole output or put throws BufferOverflowException; only the written
     * prefix is returned.
     */
    public static byte[] littleEndian(String name, NbtTag.CompoundTag root) {
        ByteBuffer out = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
        out.put(NbtTag.TAG_COMPOUND);
        putString(out, name);
        putPayload(out, root);
        return Arrays.copyOf(out.array(), out.position());
    }

    /**
     * A string is a two-byte count of its UTF-8 bytes followed by those bytes.
     */
    private static void putString(ByteBuffer out, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.putShort((short) bytes.length).put(bytes);
    }

    /**
     * Writes only the payload; callers write the type id and name where the layout needs them.
     * Arrays carry a four-byte element count before their items.
     */
    private static void putPayload(ByteBuffer out, NbtTag tag) {
        switch (tag) {
            case NbtTag.ByteTag t -> out.put(t.value());
            case NbtTag.ShortTag t -> out.putShort(t.value());
            case NbtTag.IntTag t -> out.putInt(t.value());
            case NbtTag.LongTag t -> out.putLong(t.value());
            case NbtTag.FloatTag t -> out.putFloat(t.value());
            case NbtTag.DoubleTag t -> out.putDouble(t.value());
            case NbtTag.StringTag t -> putString(out, t.value());
            case NbtTag.ByteArrayTag t -> out.putInt(t.value().length).put(t.value());
            case NbtTag.IntArrayTag t -> {
                out.putInt(t.value().length);
                for (int v : t.value()) {
                    out.putInt(v);
                }
            }
            case NbtTag.LongArrayTag t -> {
                out.putInt(t.value().length);
                for (long v : t.value()) {
                    out.putLong(v);
                }
            }
            case NbtTag.ListTag t -> {
                // Every item shares the element type written once up front, so items are written
                // without their own type byte.
                out.put(t.elementType()).putInt(t.size());
                t.elements().forEach(e -> putPayload(out, e));
            }
            // Each entry is written as type, name, payload, and TAG_END closes the compound.
            case NbtTag.CompoundTag t -> {
                t.entries().forEach((key, value) -> {
                    out.put(value.typeId());
                    putString(out, key);
                    putPayload(out, value);
                });
                out.put(NbtTag.TAG_END);
            }
        }
    }

    private static NbtTag.CompoundTag allTypes() {
        NbtTag.ListTag compounds = new NbtTag.ListTag();
        compounds.add(new NbtTag.CompoundTag().putString("id", "minecraft:chest"));
        // An empty compound inside the list checks that a compound with no entries round-trips.
        compounds.add(new NbtTag.CompoundTag());
        NbtTag.CompoundTag root = new NbtTag.CompoundTag()
            .putByte("byte", (byte) -2)
            .putShort("short", (short) 0x1234)
            .putInt("int", 0x12345678)
            .putLong("long", Long.MIN_VALUE + 0x0102030405060708L)
            .put("float", new NbtTag.FloatTag(-1.5e-3f))
            .put("double", new NbtTag.DoubleTag(Math.PI))
            .putByteArray("bytes", new byte[] {1, -1, 127, -128})
            .putString("string", "Grüße ✓ minecraft:stone")
            .put("empty", new NbtTag.ListTag())
            .put("list", compounds)
            .putIntArray("ints", new int[] {-1, 0x01020304, Integer.MIN_VALUE})
            .putLongArray("longs", new long[] {0x0102030405060708L, -7});
        // Placing root.copy() two compounds deep also covers compounds nested inside compounds.
        return root.put("nested", new NbtTag.CompoundTag().put("deeper", root.copy()));
    }

    @Test
    void roundTripsEveryTagTypeInBothByteOrders(@TempDir Path dir) throws IOException {
        NbtTag.CompoundTag root = allTypes();
        // An empty ListTag reports TAG_END as its element type.
        assertEquals(NbtTag.TAG_END, ((NbtTag.ListTag) root.get("empty")).elementType());

        Path gzip = dir.resolve("big.nbt");
        // The written file must read back equal through both readFile and readBytes, each limited
        // to 1 MiB.
        NbtIO.writeFile(gzip, "Root", root);
        assertEquals(new NbtIO.NamedTag("Root", root), NbtIO.readFile(gzip, 1 << 20));
        assertEquals(new NbtIO.NamedTag("Root", root), NbtIO.readBytes(Files.readAllBytes(gzip), 1 << 20));

        Path little = dir.resolve("little.mcstructure");
        // A non-ASCII root name checks name decoding; true is passed to read this little-endian
        // file.
        Files.write(little, littleEndian("Räume", root));
        assertEquals(new NbtIO.NamedTag("Räume", root), NbtIO.readFile(little, 1 << 20, true));
    }

    @Test
    void readsAreBoundedByTheByteLimit(@TempDir Path dir) throws IOException {
        NbtTag.CompoundTag small = new NbtTag.CompoundTag().putByteArray("data", new byte[1000]);
        Path file = dir.resolve("small.nbt");
        NbtIO.writeFile(file, "", small);
        byte[] compressed = Files.readAllBytes(file);
        // Exact decoded size: root type 1, empty root name length 2, entry type 1, key length 2,
        // key "data" 4, array length 4, payload 1000, TAG_END 1, totalling 1015.
        int size = 1 + 2 + 1 + 2 + 4 + 4 + 1000 + 1;

        // A limit of exactly 1015 succeeds, while 1014 fails with a message naming that limit.
        assertEquals(small, NbtIO.readBytes(compressed, size).tag());
        IOException over = assertThrows(IOException.class, () -> NbtIO.readBytes(compressed, size - 1));
        assertTrue(over.getMessage().contains("limit of " + (size - 1)), over.getMessage());

        // A compound whose one byte array, named a, has a length field declaring far more bytes
        // than follow; the read must fail with a message mentioning the length.
        byte[] lying = {NbtTag.TAG_COMPOUND, 0, 0, NbtTag.TAG_BYTE_ARRAY, 0, 1, 'a', 0x40, 0, 0, 0, 0};
        IOException length = assertThrows(IOException.class, () -> NbtIO.readBytes(lying, 1 << 20));
        assertTrue(length.getMessage().contains("length"), length.getMessage());
    }
}
