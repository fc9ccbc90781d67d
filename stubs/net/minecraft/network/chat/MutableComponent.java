// Stand-in for Minecraft's MutableComponent: a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.ChatFormatting;

/**
 * Resolves its text only when getString is called: either the literal text, or a translation from
 * a table built once by merging every namespace's en_us.json found on the class path (namespaces
 * in sorted order, so a later namespace's equal key wins), followed by each sibling's string. Any
 * placeholder letter here takes an argument, and an index out of range leaves only that
 * placeholder as written. The game accepts only %s and %%, and on any other letter or a bad index
 * it shows the whole raw translation. Example: "%2$s of %s" with arguments (a, b) gives "b of a".
 */
public final class MutableComponent implements Component {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");

    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(String more) {
        return append(Component.literal(more));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent setStyle(Style newStyle) {
        style = newStyle;
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    /** The resolved text of this component followed by its siblings'. */
    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /** The translation filled with the arguments; the key itself when no language file has it. */
    private String translate() {
        String pattern = Language.TABLE.get(key);
        if (pattern == null) {
            return key;
        }
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int end = 0;
        while (matcher.find()) {
            out.append(pattern, end, matcher.start());
            end = matcher.end();
            if (matcher.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) {
                out.append(matcher.group());
            } else {
                Object arg = args[index];
                out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            }
        }
        return out.append(pattern, end, pattern.length()).toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    /** Every assets/<namespace>/lang/en_us.json on the class path, merged (read once). */
    private static final class Language {
        static final Map<String, String> TABLE = load();

        private static Map<String, String> load() {
            ClassLoader loader = MutableComponent.class.getClassLoader();
            Set<String> namespaces = new TreeSet<>();
            for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
                if (!entry.isEmpty()) {
                    scan(Paths.get(entry), namespaces);
                }
            }
            try {
                for (URL url : Collections.list(loader.getResources("assets"))) {
                    if (url.getProtocol().equals("file")) {
                        scan(Paths.get(url.toURI()).getParent(), namespaces);
                    } else if (url.openConnection() instanceof JarURLConnection jar) {
                        scan(Paths.get(jar.getJarFileURL().toURI()), namespaces);
                    }
                }
            } catch (IOException | URISyntaxException | RuntimeException e) {
                // a class path root that can't be listed adds no namespaces
            }
            Map<String, String> table = new HashMap<>();
            for (String namespace : namespaces) {
                try {
                    Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                    for (URL url : Collections.list(files)) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                table.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    System.err.println("Could not read the language file of " + namespace + ": " + e);
                }
            }
            return table;
        }

        /** Adds the namespaces under assets/ of a class path directory or jar. */
        private static void scan(Path root, Set<String> namespaces) {
            if (Files.isDirectory(root)) {
                try (Stream<Path> children = Files.list(root.resolve("assets"))) {
                    children.filter(Files::isDirectory).forEach(p -> namespaces.add(p.getFileName().toString()));
                } catch (IOException e) {
                    // no assets folder
                }
            } else if (Files.isRegularFile(root)) {
                try (ZipFile zip = new ZipFile(root.toFile())) {
                    Pattern langFile = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
                    for (ZipEntry entry : Collections.list(zip.entries())) {
                        Matcher matcher = langFile.matcher(entry.getName());
                        if (matcher.matches()) {
                            namespaces.add(matcher.group(1));
                        }
                    }
                } catch (IOException e) {
                    // not a zip
                }
            }
        }
    }
}
