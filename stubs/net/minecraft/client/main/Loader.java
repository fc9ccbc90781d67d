// Stand-in seam: what a mod loader stand-in hooks into the client.
package net.minecraft.client.main;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;

public abstract class Loader {
    /** The modId of each [[mods]] table of a mods.toml (up to the next table header). */
    private static final Pattern MOD_ID = Pattern.compile("^\\[\\[mods]](?:\\R(?!\\s*\\[).*)*?\\R\\s*modId\\s*=\\s*\"([^\"]+)\"",
            Pattern.MULTILINE);

    /** Creates the loader named by --loader: fabric -> net.fabricmc.loader.impl.FabricLoaderImpl,
        forge -> net.minecraftforge.fml.ForgeLoaderImpl, neoforge -> net.neoforged.fml.NeoForgeLoaderImpl
        (reflection, public no-arg constructor). */
    public static Loader create(String name) {
        String className = switch (name) {
            case "fabric" -> "net.fabricmc.loader.impl.FabricLoaderImpl";
            case "forge" -> "net.minecraftforge.fml.ForgeLoaderImpl";
            case "neoforge" -> "net.neoforged.fml.NeoForgeLoaderImpl";
            default -> throw new IllegalArgumentException("Unknown loader '" + name + "' (fabric, forge or neoforge)");
        };
        try {
            return (Loader) Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the " + name + " loader", e);
        }
    }

    /** Loads the mod (find + construct the entry point), registers key mappings (add them to
        minecraft.options via Options.addKeyMappings(KeyMapping...)), key categories and HUD layers.
        Called once, after Minecraft is constructed, before the first tick and before the first screen. */
    public abstract void load(Minecraft minecraft);

    /** Called when a world is joined: registers the client commands on the given dispatcher. */
    public abstract void registerClientCommands(CommandDispatcher<Object> dispatcher);

    public abstract void tickStart(Minecraft minecraft);

    public abstract void tickEnd(Minecraft minecraft);

    /** Draws every registered HUD layer. */
    public abstract void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);

    /** The world-render hook, once a frame while a level is shown. Forge posts RenderHighlightEvent.Block
        only while minecraft.hitResult is a BLOCK hit, then calls the custom renderer that was set. */
    public abstract void renderLevel(Minecraft minecraft, PoseStack poseStack,
            SubmitNodeCollector collector, LevelRenderState levelState);

    /** Asked before a scroll turns the hotbar; true = consumed (no hotbar turn). */
    public abstract boolean scroll(Minecraft minecraft, double deltaX, double deltaY);

    /**
     * Constructs the mods of every {@code tomlPath} resource on the class path: for each modId of its
     * [[mods]] tables, the class for which {@code modIdOf} gives that id, found among the classes that name
     * {@code annotation} in the class-path root holding the toml (or, when it holds none, as with classes
     * and resources in separate folders, in the class path's folders), built with its constructor taking
     * {@code parameterType}.
     */
    protected static void constructMods(String tomlPath, Class<? extends Annotation> annotation,
            Function<Class<?>, String> modIdOf, Class<?> parameterType, Object argument) {
        ClassLoader classLoader = Loader.class.getClassLoader();
        try {
            for (URL toml : Collections.list(classLoader.getResources(tomlPath))) {
                String text = new String(toml.openStream().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Class<?>> mods = new HashMap<>();
                scan(Path.of(toml.toURI()).getParent().getParent(), annotation, modIdOf, mods);
                if (mods.isEmpty()) {
                    for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                        if (Files.isDirectory(Path.of(entry))) {
                            scan(Path.of(entry), annotation, modIdOf, mods);
                        }
                    }
                }
                for (String id : MOD_ID.matcher(text).results().map(m -> m.group(1)).toList()) {
                    Class<?> modClass = mods.get(id);
                    if (modClass == null) {
                        throw new IllegalStateException("Mod " + id + " of " + toml + " has no @Mod class");
                    }
                    modClass.getConstructor(parameterType).newInstance(argument);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods of " + tomlPath, e);
        }
    }

    /** Loads (uninitialised) the classes under root whose bytes name the annotation and keeps those with a mod id. */
    private static void scan(Path root, Class<? extends Annotation> annotation, Function<Class<?>, String> modIdOf,
            Map<String, Class<?>> mods) throws IOException {
        String descriptor = "L" + annotation.getName().replace('.', '/') + ";";
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) {
                continue;
            }
            String name = root.relativize(file).toString().replace(File.separatorChar, '.');
            try {
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, Loader.class.getClassLoader());
                String id = type.isAnnotationPresent(annotation) ? modIdOf.apply(type) : null;
                if (id != null) {
                    mods.putIfAbsent(id, type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable from this class path
            }
        }
    }
}
