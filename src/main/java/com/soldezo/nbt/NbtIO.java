/*
 * Reads and writes NBT tag trees, sniffing gzip from the first two bytes on read and always
 * writing gzip-compressed big-endian output. Reads go from read through Reader, which decodes tags
 * recursively in either byte order, and BoundedInputStream, which counts every byte after
 * decompression and fails once a caller-given budget is passed. Reader checks each array and list
 * length against the bytes still allowed before allocating, and caps nesting at MAX_DEPTH. Writes
 * use writeEntry and writePayload directly, or a Writer that streams content through writeEntry
 * and writeListHeader.
 */
package com.soldezo.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Reads and writes binary NBT: gzip-compressed or plain, big-endian (Java edition) or
 * little-endian (Bedrock edition). Reads are bounded by a maximum number of bytes.
 */
public final class NbtIO {

    /**
     * Deepest nesting readPayload accepts: the root compound is depth 0 and each list element or
     * compound child adds one, so depth 513 fails.
     */
    private static final int MAX_DEPTH = 512;

    /** A root tag together with its name. */
    public record NamedTag(String name, NbtTag.CompoundTag tag) {
    }

    /** Streams a whole NBT file into the output. */
    @FunctionalInterface
    public interface Writer {
        /**
         * Must emit the complete file, including the root tag's type byte and name, since
         * writeFile adds nothing around it.
         */
        void write(DataOutputStream out) throws IOException;
    }

    private NbtIO() {
    }

    /** Reads a big-endian NBT file, gzip-compressed or plain, of at most {@code maxBytes} bytes. */
    public static NamedTag readFile(Path path, long maxBytes) throws IOException {
        // Java edition files are big-endian, so this overload fixes littleEndian to false.
        return readFile(path, maxBytes, false);
    }

    /** Reads an NBT file, gzip-compressed or plain, of at most {@code maxBytes} bytes. */
    public static NamedTag readFile(Path path, long maxBytes, boolean littleEndian) throws IOException {
        // The buffered stream supports mark and reset, which read needs to peek at the gzip
        // header.
        try (InputStream in = new BufferedInputStream(Files.newInputStream(path))) {
            return read(in, maxBytes, littleEndian);
        }
    }

    /** Reads big-endian NBT from bytes, gzip-compressed or plain, of at most {@code maxBytes} bytes. */
    public static NamedTag readBytes(byte[] bytes, long maxBytes) throws IOException {
        // ByteArrayInputStream supports mark and reset, as read requires.
        return read(new ByteArrayInputStream(bytes), maxBytes, false);
    }

    /** Writes a gzip-compressed big-endian NBT file with one named root compound. */
    public static void writeFile(Path path, String rootName, NbtTag.CompoundTag tag) throws IOException {
        // Writes the root's type, name and payload through writeEntry, so the file holds exactly
        // one named compound.
        writeFile(path, out -> writeEntry(out, rootName, tag));
    }

    /** Writes a gzip-compressed NBT file whose content the writer streams. */
    public static void writeFile(Path path, Writer writer) throws IOException {
        // Closing out flushes the buffer and finishes the gzip trailer before the file is closed;
        // a writer that throws still leaves a partial file behind.
        try (OutputStream file = Files.newOutputStream(path);
             DataOutputStream out = new DataOutputStream(
                     new BufferedOutputStream(new GZIPOutputStream(file)))) {
            writer.write(out);
        }
    }

    /** Writes one named tag: its type, its name and its payload. */
    public static void writeEntry(DataOutput out, String name, NbtTag tag) throws IOException {
        // Output is always big-endian with modified UTF-8 names, so little-endian files cannot be
        // written here.
        out.writeByte(tag.typeId());
        out.writeUTF(name);
        writePayload(out, tag);
    }

    /** Writes the header of a named list whose {@code count} elements the caller writes next. */
    public static void writeListHeader(DataOutput out, String name, byte elementType, int count)
            throws IOException {
        // The count written here must match the number of payloads the caller writes next, without
        // names or type bytes, or the list will not read back.
        out.writeByte(NbtTag.TAG_LIST);
        out.writeUTF(name);
        out.writeByte(elementType);
        out.writeInt(count);
    }

    /**
     * Writes the value only; the caller has already written the type byte and, outside lists, the
     * name.
     */
    private static void writePayload(DataOutput out, NbtTag tag) throws IOException {
        switch (tag) {
            case NbtTag.ByteTag t -> out.writeByte(t.value());
            case NbtTag.ShortTag t -> out.writeShort(t.value());
            case NbtTag.IntTag t -> out.writeInt(t.value());
            case NbtTag.LongTag t -> out.writeLong(t.value());
            case NbtTag.FloatTag t -> out.writeFloat(t.value());
            case NbtTag.DoubleTag t -> out.writeDouble(t.value());
            case NbtTag.StringTag t -> out.writeUTF(t.value());
            case NbtTag.ByteArrayTag t -> {
                out.writeInt(t.value().length);
                out.write(t.value());
            }
            case NbtTag.IntArrayTag t -> {
                out.writeInt(t.value().length);
                for (int value : t.value()) {
                    out.writeInt(value);
                }
            }
            case NbtTag.LongArrayTag t -> {
                out.writeInt(t.value().length);
                for (long value : t.value()) {
                    out.writeLong(value);
                }
            }
            // Elements are written as bare payloads; nothing checks that each matches elementType.
            case NbtTag.ListTag t -> {
                out.writeByte(t.elementType());
                out.writeInt(t.size());
                for (NbtTag element : t.elements()) {
                    writePayload(out, element);
                }
            }
            // Each child is written with its type and name, and the TAG_END byte closes the
            // compound, which is how readPayload knows where it stops.
            case NbtTag.CompoundTag t -> {
                for (var entry : t.entries().entrySet()) {
                    writeEntry(out, entry.getKey(), entry.getValue());
                }
                out.writeByte(NbtTag.TAG_END);
            }
        }
    }

    /**
     * Both public read paths come here; maxBytes limits the decompressed size, not the file size.
     */
    private static NamedTag read(InputStream raw, long maxBytes, boolean littleEndian) throws IOException {
        // Marking two bytes lets the sniffed header be pushed back, so a plain stream is decoded
        // from its first byte.
        raw.mark(2);
        int first = raw.read();
        int second = raw.read();
        raw.reset();
        // 0x1f 0x8b is the gzip magic number; any other start, including an empty stream where
        // read returns -1, is taken as uncompressed.
        try (InputStream in = first == 0x1f && second == 0x8b ? new GZIPInputStream(raw) : raw) {
            Reader reader = new Reader(new BoundedInputStream(in, maxBytes), littleEndian);
            // A single byte has no byte order, so it is read straight from the data stream.
            byte type = reader.in.readByte();
            if (type != NbtTag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a compound, found type " + type);
            }
            String name = reader.readString();
            // The cast holds because the type was checked to be TAG_COMPOUND just above.
            return new NamedTag(name, (NbtTag.CompoundTag) reader.readPayload(type, 0));
        }
    }

    /** Reads tag payloads in either byte order. */
    private static final class Reader {
        /**
         * Kept alongside in so readLength can ask how much of the byte budget is left.
         */
        private final BoundedInputStream bounded;
        private final DataInputStream in;
        private final boolean littleEndian;

        Reader(BoundedInputStream bounded, boolean littleEndian) {
            this.bounded = bounded;
            this.in = new DataInputStream(bounded);
            this.littleEndian = littleEndian;
        }

        /**
         * DataInputStream always reads big-endian; reversing the bytes turns that into
         * little-endian, so bytes 01 00 give 1 rather than 256.
         */
        short readShort() throws IOException {
            short value = in.readShort();
            return littleEndian ? Short.reverseBytes(value) : value;
        }

        int readInt() throws IOException {
            int value = in.readInt();
            return littleEndian ? Integer.reverseBytes(value) : value;
        }

        long readLong() throws IOException {
            long value = in.readLong();
            return littleEndian ? Long.reverseBytes(value) : value;
        }

        /**
         * Big-endian strings use DataInputStream's modified UTF-8; little-endian ones take an
         * unsigned little-endian length, so 05 00 means five bytes, followed by standard UTF-8.
         */
        String readString() throws IOException {
            if (!littleEndian) {
                return in.readUTF();
            }
            byte[] bytes = new byte[Short.toUnsignedInt(readShort())];
            in.readFully(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /**
         * Rejects a negative length or one whose smallest encoding exceeds the bytes still
         * allowed, before any array is allocated; with 100 bytes left, an int array of length 30
         * needs 120 and fails.
         */
        int readLength(int elementBytes) throws IOException {
            int length = readInt();
            if (length < 0 || (long) length * elementBytes > bounded.remaining()) {
                throw new IOException("Invalid NBT array or list length " + length);
            }
            return length;
        }

        /**
         * Recursion for lists and compounds passes depth + 1, so deep nesting fails with an
         * IOException instead of exhausting the stack.
         */
        NbtTag readPayload(byte type, int depth) throws IOException {
            if (depth > MAX_DEPTH) {
                throw new IOException("NBT nested deeper than " + MAX_DEPTH);
            }
            return switch (type) {
                case NbtTag.TAG_BYTE -> new NbtTag.ByteTag(in.readByte());
                case NbtTag.TAG_SHORT -> new NbtTag.ShortTag(readShort());
                case NbtTag.TAG_INT -> new NbtTag.IntTag(readInt());
                case NbtTag.TAG_LONG -> new NbtTag.LongTag(readLong());
                // Floats and doubles travel as raw bit patterns, so swapping byte order on the int
                // or long first makes them work for both editions.
                case NbtTag.TAG_FLOAT -> new NbtTag.FloatTag(Float.intBitsToFloat(readInt()));
                case NbtTag.TAG_DOUBLE -> new NbtTag.DoubleTag(Double.longBitsToDouble(readLong()));
                case NbtTag.TAG_STRING -> new NbtTag.StringTag(readString());
                case NbtTag.TAG_BYTE_ARRAY -> {
                    byte[] value = new byte[readLength(1)];
                    in.readFully(value);
                    yield new NbtTag.ByteArrayTag(value);
                }
                case NbtTag.TAG_INT_ARRAY -> {
                    int[] value = new int[readLength(4)];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = readInt();
                    }
                    yield new NbtTag.IntArrayTag(value);
                }
                case NbtTag.TAG_LONG_ARRAY -> {
                    long[] value = new long[readLength(8)];
                    for (int i = 0; i < value.length; i++) {
                        value[i] = readLong();
                    }
                    yield new NbtTag.LongArrayTag(value);
                }
                case NbtTag.TAG_LIST -> {
                    byte elementType = in.readByte();
                    // Every element is counted as at least one byte, so a list cannot claim more
                    // elements than bytes remain.
                    int size = readLength(1);
                    // Initial capacity is capped at 1024 so an allowed but large size does not
                    // reserve memory up front.
                    List<NbtTag> elements = new ArrayList<>(Math.min(size, 1024));
                    for (int i = 0; i < size; i++) {
                        elements.add(readPayload(elementType, depth + 1));
                    }
                    yield new NbtTag.ListTag(elementType, elements);
                }
                case NbtTag.TAG_COMPOUND -> {
                    NbtTag.CompoundTag compound = new NbtTag.CompoundTag();
                    // Each child is a type byte, a key and a payload, repeated until a TAG_END
                    // byte; a repeated key is passed to put again.
                    for (byte child = in.readByte(); child != NbtTag.TAG_END; child = in.readByte()) {
                        String key = readString();
                        compound.put(key, readPayload(child, depth + 1));
                    }
                    yield compound;
                }
                // Any type byte not listed fails here, including TAG_END as the element type of a
                // non-empty list.
                default -> throw new IOException("Unknown NBT tag type " + type);
            };
        }
    }

    /** Fails once more than the allowed number of bytes has been read. */
    private static final class BoundedInputStream extends FilterInputStream {
        /**
         * Maximum number of decompressed bytes that may pass through.
         */
        private final long limit;
        /**
         * Bytes passed through so far; exceeding limit throws.
         */
        private long count;

        BoundedInputStream(InputStream in, long limit) {
            super(in);
            this.limit = limit;
        }

        long remaining() {
            return limit - count;
        }

        /**
         * End of stream (-1) is not counted, so hitting EOF does not use up the budget.
         */
        @Override
        public int read() throws IOException {
            int value = super.read();
            if (value >= 0) {
                count(1);
            }
            return value;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // Asks for at most one byte past the budget, so an oversized stream is caught by count
            // without pulling in a large buffer first; with limit 100 and 98 read, a 4096-byte
            // request asks for 3, and if 3 arrive the total reaches 101 and count throws.
            int read = super.read(buffer, offset, (int) Math.min(length, Math.max(1, remaining() + 1)));
            if (read > 0) {
                count(read);
            }
            return read;
        }

        /**
         * Reaching the limit exactly is allowed; only going past it throws.
         */
        private void count(long bytes) throws IOException {
            count += bytes;
            if (count > limit) {
                throw new IOException("NBT data exceeds the limit of " + limit + " bytes");
            }
        }
    }
}
