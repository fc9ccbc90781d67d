// Stand-in for Forge's mod loading: constructs the @Mod classes beside META-INF/mods.toml, then posts Forge's events.
package net.minecraftforge.fml;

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
import java.util.Collections;
import java.util.HashMap;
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
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ForgeLoaderImpl extends Loader {
    private static final String MODS_TOML = "META-INF/mods.toml";
    /** The modId of each [[mods]] table (up to the next table header). */
    private static final Pattern MOD_ID = Pattern.compile("^\\[\\[mods]](?:\\R(?!\\s*\\[).*)*?\\R\\s*modId\\s*=\\s*\"([^\"]+)\"",
            Pattern.MULTILINE);
    private final ForgeLayeredDraw layeredDraw = new ForgeLayeredDraw();

    /** Constructs the mod of every mods.toml, then posts the key mapping and HUD layer events. */
    @Override
    public void load(Minecraft minecraft) {
        ClassLoader classLoader = ForgeLoaderImpl.class.getClassLoader();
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
                        throw new IllegalStateException("Mod " + id + " of " + toml + " has no @Mod class");
                    }
                    modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(new FMLJavaModLoadingContext());
                }
            }
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (IOException | URISyntaxException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the Forge mods", e);
        }
        RegisterKeyMappingsEvent.BUS.post(new RegisterKeyMappingsEvent(minecraft.options));
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(layeredDraw));
    }

    /** The @Mod classes by mod id in the class-path root holding the toml; if it has none (classes and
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

    /** Loads (uninitialised) the classes under root whose bytes name the annotation and keeps the annotated ones. */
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
                if (mod != null) {
                    mods.putIfAbsent(mod.value(), type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // not loadable from this class path
            }
        }
    }

    @Override
    public void registerClientCommands(CommandDispatcher<Object> dispatcher) {
        RegisterClientCommandsEvent.BUS.post(new RegisterClientCommandsEvent(dispatcher));
    }

    @Override
    public void tickStart(Minecraft minecraft) {
        TickEvent.ClientTickEvent.Pre.BUS.post(new TickEvent.ClientTickEvent.Pre());
    }

    @Override
    public void tickEnd(Minecraft minecraft) {
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    @Override
    public void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layeredDraw.render(graphics, deltaTracker);
    }

    /** Posts the highlight event of the crosshair's target, then runs the custom renderer it was given. */
    @Override
    public void renderLevel(Minecraft minecraft, PoseStack poseStack, SubmitNodeCollector collector,
            LevelRenderState levelState) {
        HitResult hit = minecraft.hitResult;
        RenderHighlightEvent event;
        if (hit instanceof BlockHitResult block && block.getType() == HitResult.Type.BLOCK) {
            RenderHighlightEvent.Block blockEvent = new RenderHighlightEvent.Block(block);
            RenderHighlightEvent.Block.BUS.post(blockEvent);
            event = blockEvent;
        } else if (hit != null && hit.getType() == HitResult.Type.ENTITY) {
            RenderHighlightEvent.Entity entityEvent = new RenderHighlightEvent.Entity();
            RenderHighlightEvent.Entity.BUS.post(entityEvent);
            event = entityEvent;
        } else {
            return;
        }
        if (event.getCustomRenderer() != null) {
            event.getCustomRenderer().render(collector, poseStack, levelState);
        }
    }

    @Override
    public boolean scroll(Minecraft minecraft, double deltaX, double deltaY) {
        return InputEvent.MouseScrollingEvent.BUS.post(new InputEvent.MouseScrollingEvent(deltaX, deltaY));
    }
}
