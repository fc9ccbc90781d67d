// Stand-in for NeoForge's mod loading: constructs the client @Mod classes beside neoforge.mods.toml, then posts NeoForge's events.
package net.neoforged.fml;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Loader;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

public final class NeoForgeLoaderImpl extends Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The modId of each [[mods]] table (up to the next table header). */
    private static final Pattern MOD_ID = Pattern.compile("^\\[\\[mods]](?:\\R(?!\\s*\\[).*)*?\\R\\s*modId\\s*=\\s*\"([^\"]+)\"",
            Pattern.MULTILINE);
    private final IEventBus modBus = new EventBus();
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    /** Constructs the mod of every neoforge.mods.toml, then posts the key mapping and GUI layer events on the mod bus. */
    @Override
    public void load(Minecraft minecraft) {
        ClassLoader classLoader = NeoForgeLoaderImpl.class.getClassLoader();
        try {
            for (URL toml : Collections.list(classLoader.getResources(MODS_TOML))) {
                String text;
                try (InputStream in = toml.openStream()) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Map<String, Class<?>> mods = findMods(toml, classLoader);
                for (String id : MOD_ID.matcher(text).results().map(m -> m.group(1)).toList()) {
                    Class<?> modClass = mods.get(id);
                    if (modClass == null) {
                        throw new IllegalStateException("Mod " + id + " of " + toml + " has no client @Mod class");
                    }
                    modClass.getConstructor(IEventBus.class).newInstance(modBus);
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the NeoForge mods", e);
        }
        modBus.post(new RegisterKeyMappingsEvent(minecraft.options));
        modBus.post(new RegisterGuiLayersEvent(layers));
    }

    /** The client @Mod classes by mod id in the class-path root holding the toml; if it has none (classes and
        resources in separate folders, as in a development run), those in the class path's folders. */
    private static Map<String, Class<?>> findMods(URL toml, ClassLoader classLoader)
            throws IOException, URISyntaxException {
        Map<String, Class<?>> mods = new HashMap<>();
        if ("jar".equals(toml.getProtocol())) {
            Path jar = Path.of(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI());
            try (FileSystem fs = FileSystems.newFileSystem(jar)) {
                scan(fs.getPath("/"), classLoader, mods);
            }
        } else {
            scan(Path.of(toml.toURI()).getParent().getParent(), classLoader, mods);
        }
        if (mods.isEmpty()) {
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                if (Files.isDirectory(Path.of(entry))) {
                    scan(Path.of(entry), classLoader, mods);
                }
            }
        }
        return mods;
    }

    /** Loads (uninitialised) the classes under root whose bytes name the annotation and keeps the client mods. */
    private static void scan(Path root, ClassLoader classLoader, Map<String, Class<?>> mods) throws IOException {
        String descriptor = "L" + Mod.class.getName().replace('.', '/') + ";";
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            if (!new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(descriptor)) {
                continue;
            }
            String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
            try {
                Class<?> type = Class.forName(name.substring(0, name.length() - 6), false, classLoader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                    mods.putIfAbsent(mod.value(), type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable from this class path
            }
        }
    }

    @Override
    public void registerClientCommands(CommandDispatcher<Object> dispatcher) {
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    @Override
    public void tickStart(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.values().forEach(layer -> layer.render(graphics, deltaTracker));
    }

    @Override
    public void renderLevel(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector,
            LevelRenderState levelState) {
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(poseStack, collector, levelState));
    }

    @Override
    public boolean scroll(Minecraft minecraft, double deltaX, double deltaY) {
        return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaX, deltaY)).isCanceled();
    }
}
