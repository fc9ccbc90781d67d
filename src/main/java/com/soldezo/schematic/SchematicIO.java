package com.soldezo.schematic;

import com.soldezo.Constants;
import com.soldezo.nbt.NbtIO;
import com.soldezo.nbt.NbtTag;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * Reads and writes schematics as files in a directory.
 *
 * <p>Files live directly in the configured schematic folder; nested folders are not scanned. All
 * filesystem work runs on one daemon I/O thread so callers never block on disk access.
 */
public final class SchematicIO {

    /** Names that are safe as file names on every platform (no path separators, no NUL). */
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9 _.()\\-+]{1,96}");

    private final Path directory;
    private final ExecutorService executor;
    private final AtomicInteger pending = new AtomicInteger();

    public SchematicIO(Path directory) {
        this.directory = directory;
        ThreadFactory factory = runnable -> {
            Thread thread = new Thread(runnable, "client_builder_tools-schematic-io");
            // As a daemon, the I/O thread does not keep the JVM running at exit.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY - 1);
            thread.setUncaughtExceptionHandler((t, e) ->
                Constants.LOG.error("Uncaught exception in {}", t.getName(), e));
            return thread;
        };
        // A single thread keeps disk access serialized and ordered.
        this.executor = Executors.newSingleThreadExecutor(factory);
    }

    public Path directory() {
        return directory;
    }

    /** Approximate number of file tasks queued or running. */
    public int pendingTasks() {
        return pending.get();
    }

    /**
     * Schematic file formats recognised by their extension. All of them can be loaded; only the
     * {@link #writable() writable} ones can be saved.
     */
    public enum Format {
        SCHEM(".schem", "SCHEM", "Sponge .schem", 0xFFF08C3C, true),
        LITEMATIC(".litematic", "LITE", "Litematica", 0xFF2BC4C4, true),
        NBT(".nbt", "NBT", "Structure .nbt", 0xFF8BC34A, true),
        SCHEMATIC(".schematic", "MCE", "MCEdit .schematic", 0xFFB39DDB, false),
        MCSTRUCTURE(".mcstructure", "BDRK", "Bedrock .mcstructure", 0xFFE5C07B, false);

        private final String extension;
        private final String badge;
        private final String label;
        private final int color;
        private final boolean writable;

        Format(String extension, String badge, String label, int color, boolean writable) {
            this.extension = extension;
            this.badge = badge;
            this.label = label;
            this.color = color;
            this.writable = writable;
        }

        public String extension() {
            return extension;
        }

        /** Short file-type tag drawn in the browser's format badge. */
        public String badge() {
            return badge;
        }

        public String label() {
            return label;
        }

        /** Opaque ARGB colour used to tint this format's badge. */
        public int color() {
            return color;
        }

        /** Whether schematics can be saved in this format, or it is import-only. */
        public boolean writable() {
            return writable;
        }

        /**
         * The format a file name denotes by its extension, or null when it is not a schematic
         * this mod understands. Case-insensitive.
         */
        public static Format byFileName(String fileName) {
            String lower = fileName == null ? "" : fileName.trim().toLowerCase(Locale.ROOT);
            for (Format format : values()) {
                // The first matching extension wins. No current extension is a suffix of another,
                // so order only matters if an extension like that is added.
                if (lower.endsWith(format.extension())) {
                    return format;
                }
            }
            return null;
        }

        /**
         * The writable format a file name denotes by its extension, or the fallback when the
         * extension is absent, unknown or names a read-only format.
         */
        public static Format fromName(String name, Format fallback) {
            Format format = byFileName(name);
            // A read-only extension yields the fallback, so a name alone never selects .schematic
            // or .mcstructure for saving.
            return format != null && format.writable ? format : fallback;
        }

        /**
         * The writable format selected by an id — the enum name ("schem", "litematic", ...,
         * case-insensitive) or its extension without the dot — or the fallback when the id
         * matches no writable format.
         */
        public static Format fromId(String id, Format fallback) {
            String lower = id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
            for (Format format : values()) {
                if (format.writable && (format.name().toLowerCase(Locale.ROOT).equals(lower)
                    || format.extension().equals("." + lower))) {
                    return format;
                }
            }
            return fallback;
        }
    }

    private Path resolve(String rawName, String extension) throws IOException {
        String name = rawName == null ? "" : rawName.trim();
        // The test ignores case, so "Castle.SCHEM" keeps its own extension instead of becoming
        // "Castle.SCHEM.schem".
        if (!name.toLowerCase(Locale.ROOT).endsWith(extension)) {
            name = name + extension;
        }
        String base = name.substring(0, name.length() - extension.length());
        // SAFE_NAME allows dots, so a leading dot and ".." have to be refused separately. The
        // parent check below still guards the normalized path.
        if (!SAFE_NAME.matcher(base).matches() || base.startsWith(".") || base.contains("..")) {
            throw new IOException("Invalid schematic name '" + rawName
                + "' (allowed: letters, digits, space, _ - . + ( ))");
        }
        Path path = directory.resolve(name).normalize();
        // The file must sit directly in the directory. A name that normalizes anywhere else is
        // refused even if it passed the pattern.
        if (!path.getParent().equals(directory.normalize())) {
            throw new IOException("Invalid schematic name '" + rawName + "'");
        }
        return path;
    }

    /**
     * Loads a schematic from disk, parsing it on the I/O thread. A name with a known extension
     * resolves to that file; an extensionless name tries {@code .schem} first, then the other
     * formats.
     *
     * @param maxBlocks maximum accepted block count (declared dimensions are validated before any
     *                  index storage is allocated)
     * @param maxFileBytes maximum file size passed to the NBT reader
     */
    public CompletableFuture<Schematic> load(String name, long maxBlocks, long maxFileBytes) {
        return submit(() -> {
            Path path = resolveExisting(name);
            String fileName = path.getFileName().toString();
            Format format = Format.byFileName(fileName);
            // Bedrock structure files are little-endian NBT.
            NbtIO.NamedTag file = NbtIO.readFile(
                path, maxFileBytes, format == Format.MCSTRUCTURE);
            int dot = fileName.lastIndexOf('.');
            // The stem is only a fallback display name. For Sponge files, a non-blank Metadata
            // Name replaces it.
            String stem = dot > 0 ? fileName.substring(0, dot) : fileName;
            return read(file, stem, maxBlocks);
        });
    }

    /**
     * Parses file contents into a schematic, detecting the format from the root tag layout rather
     * than the extension. Bedrock structures, Litematica, structure NBT and legacy MCEdit layouts
     * are checked in that order; anything else is read as a Sponge schematic.
     */
    public static Schematic read(NbtIO.NamedTag file, String displayName, long maxBlocks)
        throws IOException {
        NbtTag.CompoundTag root = file.tag();
        // Sponge is the fallback, so a file that no layout check recognises fails with the Sponge
        // reader's error.
        if (McStructureFormat.matches(root)) {
            return McStructureFormat.read(file, displayName, maxBlocks);
        }
        if (LitematicFormat.matches(root)) {
            return LitematicFormat.read(file, displayName, maxBlocks);
        }
        if (StructureNbtFormat.matches(root)) {
            return StructureNbtFormat.read(file, displayName, maxBlocks);
        }
        if (LegacySchematicFormat.matches(root)) {
            return LegacySchematicFormat.read(file, displayName, maxBlocks);
        }
        return SpongeSchematicFormat.read(file, displayName, maxBlocks);
    }

    private Path resolveExisting(String name) throws IOException {
        Format named = Format.byFileName(name);
        if (named != null) {
            // An explicit extension other than .schem names exactly one file.
            Path exact = resolve(name, named.extension());
            if (Files.isRegularFile(exact)) {
                return exact;
            }
            // An explicit .schem falls through to the lookup below, which resolves the same path
            // and throws with its name.
            if (named != Format.SCHEM) {
                throw new NoSuchFileException(exact.getFileName().toString());
            }
        }
        Path current = resolve(name, Format.SCHEM.extension());
        if (Files.isRegularFile(current)) {
            return current;
        }
        if (named == null) {
            // Extensionless: after .schem, take the first other format with a matching file.
            for (Format imported : Format.values()) {
                if (imported == Format.SCHEM) {
                    continue;
                }
                Path candidate = resolve(name, imported.extension());
                if (Files.isRegularFile(candidate)) {
                    return candidate;
                }
            }
        }
        throw new NoSuchFileException(current.getFileName().toString());
    }

    /**
     * Saves a schematic to a named file in {@code format}, creating the directory as needed. The
     * name may carry the format's extension ({@code Castle.schem} → {@code Castle.schem}); a
     * foreign one is replaced ({@code Castle.litematic} as Sponge → {@code Castle.schem}). Only
     * {@link Format#writable() writable} formats may be passed.
     */
    public CompletableFuture<Path> save(Schematic schematic, String name, Format format,
                                        int spongeVersion, String author, int dataVersion) {
        return submit(() -> {
            // This is checked inside the task so the refusal arrives through the future rather
            // than being thrown from save.
            if (!format.writable()) {
                throw new IOException(format.label() + " can only be loaded, not saved");
            }
            String cleaned = name == null ? "" : name.trim();
            Format extensionFormat = Format.byFileName(cleaned);
            // Example: "Castle.litematic" saved as SCHEM is cut to "Castle", and resolve makes it
            // "Castle.schem". A matching extension is left in place for resolve to keep.
            if (extensionFormat != null && extensionFormat != format) {
                cleaned = cleaned.substring(0, cleaned.length() - extensionFormat.extension().length());
            }
            Path path = resolve(cleaned, format.extension());
            Files.createDirectories(directory);
            String fileName = path.getFileName().toString();
            // The stored name is taken from the final file name, so the name written inside the
            // file matches the one on disk.
            Schematic renamed = schematic.withName(
                fileName.substring(0, fileName.length() - format.extension().length()));
            switch (format) {
                case LITEMATIC -> {
                    NbtIO.NamedTag file = LitematicFormat.write(renamed, author, dataVersion);
                    NbtIO.writeFile(path, file.name(), file.tag());
                }
                case NBT -> StructureNbtFormat.write(path, renamed, dataVersion);
                default -> {
                    NbtIO.NamedTag file = SpongeSchematicFormat.write(
                        renamed, spongeVersion, author, dataVersion);
                    NbtIO.writeFile(path, file.name(), file.tag());
                }
            }
            return path;
        });
    }

    /**
     * A schematic file in the directory. Carries the format so the browser can render a
     * per-format badge.
     */
    public record FileInfo(String name, Format format, long sizeBytes, long lastModified) {
        /** The name without its extension; {@code .schem} names are already stored stripped. */
        public String displayName() {
            return format != Format.SCHEM
                   && name.toLowerCase(Locale.ROOT).endsWith(format.extension())
                ? name.substring(0, name.length() - format.extension().length())
                : name;
        }
    }

    /** Directory-stream glob matching every known schematic extension. */
    private static String glob() {
        // Derived from the enum so adding a format cannot desynchronize the scan filter.
        StringBuilder pattern = new StringBuilder("*{");
        for (Format format : Format.values()) {
            // Example result: "*{.schem,.litematic,.nbt,.schematic,.mcstructure}".
            if (format.ordinal() > 0) {
                pattern.append(',');
            }
            pattern.append(format.extension());
        }
        return pattern.append('}').toString();
    }

    /**
     * .schem files are listed without their extension and all others with it, so every listed name
     * resolves back to exactly that file through resolveExisting.
     */
    private static String loadName(String fileName, Format format) {
        return format == Format.SCHEM
            ? fileName.substring(0, fileName.length() - format.extension().length())
            : fileName;
    }

    /** Lists the schematic files on the I/O thread, most recently modified first. */
    public CompletableFuture<List<FileInfo>> listDetailed() {
        return submit(() -> {
            List<FileInfo> result = new ArrayList<>();
            // The directory is only created on save, so listing before the first save returns an
            // empty list.
            if (!Files.isDirectory(directory)) {
                return result;
            }
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, glob())) {
                for (Path path : stream) {
                    // The glob also matches directories whose names end in a schematic extension.
                    // Those are skipped here.
                    if (!Files.isRegularFile(path)) {
                        continue;
                    }
                    String fileName = path.getFileName().toString();
                    Format format = Format.byFileName(fileName);
                    if (format == null) {
                        continue;
                    }
                    result.add(new FileInfo(loadName(fileName, format), format,
                        Files.size(path), Files.getLastModifiedTime(path).toMillis()));
                }
            }
            result.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
            return result;
        });
    }

    /** Names alphabetically, for callers (commands) that present a plain textual list. */
    public CompletableFuture<List<String>> list() {
        return listDetailed().thenApply(files -> {
            List<String> names = new ArrayList<>(files.size());
            for (FileInfo file : files) {
                names.add(file.name());
            }
            // This replaces the newest-first order that listDetailed produced.
            names.sort(String.CASE_INSENSITIVE_ORDER);
            return names;
        });
    }

    private <T> CompletableFuture<T> submit(IoTask<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // The count is raised before execute so pendingTasks never misses a queued task. Every
        // path below lowers it exactly once.
        pending.incrementAndGet();
        try {
            executor.execute(() -> {
                try {
                    future.complete(task.run());
                } catch (Throwable t) {
                    future.completeExceptionally(t);
                } finally {
                    pending.decrementAndGet();
                }
            });
        } catch (RuntimeException e) {
            pending.decrementAndGet();
            future.completeExceptionally(e);
        }
        return future;
    }

    @FunctionalInterface
    private interface IoTask<T> {
        T run() throws Exception;
    }
}
