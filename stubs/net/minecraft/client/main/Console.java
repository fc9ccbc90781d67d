// Stand-in only: the client's console, one input line at a time on the client thread (see Main).
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.suggestion.Suggestion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.CountingSubmitNodeCollector;

/**
 * Console lines: {@code /…} (chat line), {@code key NAME [ALT|CONTROL|SHIFT]}, {@code attack}, {@code use},
 * {@code click X Y}, {@code dclick X Y}, {@code scroll DY [ALT|CONTROL|SHIFT]}, {@code type TEXT},
 * {@code tab LINE}, {@code wait N}, {@code screenshot FILE}, {@code frame}, {@code quit}. Each line starts
 * right before a tick and is done after that tick ({@code wait N}: after N ticks; {@code tab}: once the
 * suggestions are printed).
 */
public final class Console {
    private static final BlockingQueue<Pending> QUEUE = new LinkedBlockingQueue<>();
    private static final Object CAPTURE_LOCK = new Object();
    private static final int TAB_TIMEOUT_TICKS = 200;
    private static volatile Pending current;
    private static volatile Throwable crash;
    private static volatile boolean stopped;
    private static boolean capturing;

    private Console() {
    }

    /**
     * Runs one console line on the client thread and blocks until it is done; returns the standard
     * output lines printed meanwhile (chat, action bar, [tab], [frame] …).
     */
    public static List<String> run(String line) {
        Pending pending = new Pending(line);
        if (stopped) {
            throw new IllegalStateException("The client is not running", crash);
        }
        QUEUE.add(pending);
        if (stopped) {
            finishAll();
        }
        try {
            return pending.done.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while running " + line, e);
        } catch (ExecutionException e) {
            throw new IllegalStateException("The client stopped while running " + line, e.getCause());
        }
    }

    /** Client thread, before a tick: starts the next queued line when none is running. */
    static void beforeTick(Minecraft minecraft) {
        if (current != null) {
            return;
        }
        Pending next = QUEUE.poll();
        if (next == null) {
            return;
        }
        current = next;
        try {
            start(minecraft, next);
        } catch (InputError | NumberFormatException e) {
            System.out.println("[console] " + next.line.strip() + ": " + e.getMessage());
        }
    }

    /** Client thread, after a tick: finishes the running line when its ticks have passed. */
    static void afterTick() {
        Pending line = current;
        if (line == null) {
            return;
        }
        line.ticks--;
        if (line.waitFor != null && !line.waitFor.isDone() && line.ticks <= 0) {
            System.out.println("[tab] (no suggestions in time)");
        }
        if (line.waitFor != null ? line.waitFor.isDone() || line.ticks <= 0 : line.ticks <= 0) {
            current = null;
            line.complete();
        }
    }

    /** The client has stopped (or crashed): every waiting line is done. */
    static void stop(Throwable failure) {
        crash = failure;
        stopped = true;
        finishAll();
    }

    private static void finishAll() {
        Pending line = current;
        current = null;
        if (line != null) {
            line.finish();
        }
        while ((line = QUEUE.poll()) != null) {
            line.finish();
        }
    }

    private static void start(Minecraft mc, Pending pending) {
        String line = pending.line.stripLeading();
        if (line.startsWith("/")) {
            requirePlayer(mc).sendCommand(line.substring(1));
            return;
        }
        if (line.isBlank() || line.startsWith("#")) {
            return;
        }
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        String[] args = rest.isBlank() ? new String[0] : rest.trim().split("\\s+");
        switch (command.toLowerCase(Locale.ROOT)) {
            case "key" -> key(mc, arg(args, 0), args.length > 1 ? modifier(args[1]) : 0);
            case "attack" -> clickInWorld(mc, mc.options.keyAttack);
            case "use" -> clickInWorld(mc, mc.options.keyUse);
            case "click" -> click(mc, Double.parseDouble(arg(args, 0)), Double.parseDouble(arg(args, 1)), false);
            case "dclick" -> click(mc, Double.parseDouble(arg(args, 0)), Double.parseDouble(arg(args, 1)), true);
            case "scroll" -> {
                double amount = Double.parseDouble(arg(args, 0));
                mc.setHeldModifiers(args.length > 1 ? modifier(args[1]) : 0);
                try {
                    mc.mouseHandler.onScroll(mc.getWindow().handle(), 0.0, amount);
                } finally {
                    mc.setHeldModifiers(0);
                }
            }
            case "type" -> {
                requireScreen(mc);
                rest.codePoints().forEach(c -> mc.screen.charTyped(new CharacterEvent(c, 0)));
            }
            case "tab" -> {
                pending.waitFor = tab(mc, rest);
                pending.ticks = TAB_TIMEOUT_TICKS;
            }
            case "wait" -> pending.ticks = Integer.parseInt(arg(args, 0));
            case "screenshot" -> screenshot(mc, rest.isBlank() ? arg(args, 0) : rest.trim());
            case "frame" -> System.out.println(frame(mc.lastFrame()));
            case "quit" -> mc.stop();
            default -> throw new InputError("unknown console line");
        }
    }

    private static String arg(String[] args, int index) {
        if (index >= args.length) {
            throw new InputError("missing argument " + (index + 1));
        }
        return args[index];
    }

    private static ClientPacketListener requirePlayer(Minecraft mc) {
        if (mc.player == null) {
            throw new InputError("not in a world");
        }
        return mc.player.connection;
    }

    private static void requireScreen(Minecraft mc) {
        if (mc.screen == null) {
            throw new InputError("no screen is open");
        }
    }

    /** A key press and release: to the open screen, else to the key mappings bound to it. */
    private static void key(Minecraft mc, String keyName, int modifiers) {
        String name = keyName.toLowerCase(Locale.ROOT).replace('_', '.');
        name = switch (name) {
            case "alt", "control", "shift" -> "left." + name;
            case "ctrl" -> "left.control";
            case "esc" -> "escape";
            case "return" -> "enter";
            default -> name;
        };
        InputConstants.Key key = InputConstants.getKey("key.keyboard." + name);
        if (key == InputConstants.UNKNOWN) {
            throw new InputError("unknown key " + keyName);
        }
        if (mc.screen != null) {
            mc.setHeldModifiers(modifiers);
            try {
                mc.screen.keyPressed(new KeyEvent(key.getValue(), 0, modifiers));
            } finally {
                mc.setHeldModifiers(0);
            }
        } else {
            KeyMapping.click(key);
            KeyMapping.set(key, true);
            KeyMapping.set(key, false);
        }
    }

    private static void clickInWorld(Minecraft mc, KeyMapping mapping) {
        if (mc.screen != null) {
            throw new InputError("a screen is open; use click X Y");
        }
        KeyMapping.click(mapping.getKey());
    }

    private static void click(Minecraft mc, double x, double y, boolean doubleClick) {
        requireScreen(mc);
        mc.mouseHandler.setPosition(x, y);
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0));
        mc.screen.mouseClicked(event, false);
        if (mc.screen != null) {
            mc.screen.mouseReleased(event);
        }
        if (doubleClick && mc.screen != null) {
            mc.screen.mouseClicked(event, true);
            if (mc.screen != null) {
                mc.screen.mouseReleased(event);
            }
        }
    }

    private static int modifier(String name) {
        return switch (name.toUpperCase(Locale.ROOT)) {
            case "SHIFT" -> InputWithModifiers.MOD_SHIFT;
            case "CONTROL", "CTRL" -> InputWithModifiers.MOD_CONTROL;
            case "ALT" -> InputWithModifiers.MOD_ALT;
            default -> throw new InputError("unknown modifier " + name + " (ALT, CONTROL or SHIFT)");
        };
    }

    /** Completes a chat line with the client commands and prints {@code [tab] a, b, c}. */
    private static CompletableFuture<?> tab(Minecraft mc, String chatLine) {
        if (!chatLine.startsWith("/")) {
            System.out.println("[tab] ");
            return null;
        }
        ClientPacketListener connection = requirePlayer(mc);
        var parse = connection.clientCommands().parse(chatLine.substring(1), connection.commandSource());
        return connection.clientCommands().getCompletionSuggestions(parse).thenAccept(suggestions ->
                System.out.println("[tab] " + suggestions.getList().stream().map(Suggestion::getText)
                        .collect(Collectors.joining(", "))));
    }

    private static void screenshot(Minecraft mc, String path) {
        File file = new File(path).getAbsoluteFile();
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(mc.getMainRenderTarget().image(), "png", file);
            System.out.println("[screenshot] " + file);
        } catch (IOException e) {
            throw new InputError("could not write " + file + ": " + e.getMessage());
        }
    }

    /** {@code [frame] name=count …} sorted by render type name; just {@code [frame]} without a world frame. */
    static String frame(CountingSubmitNodeCollector collector) {
        StringBuilder out = new StringBuilder("[frame]");
        if (collector != null) {
            for (Map.Entry<String, Integer> entry : new TreeMap<>(collector.vertexCounts()).entrySet()) {
                out.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return out.toString();
    }

    /** Copies standard output to the line that is running, so run() can hand it back. */
    static void captureStandardOutput() {
        synchronized (CAPTURE_LOCK) {
            if (!capturing) {
                capturing = true;
                System.setOut(new PrintStream(new CapturingStream(System.out), true, StandardCharsets.UTF_8));
            }
        }
    }

    private static final class CapturingStream extends OutputStream {
        private final PrintStream target;
        private final ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

        CapturingStream(PrintStream target) {
            this.target = target;
        }

        @Override
        public void write(int b) {
            synchronized (CAPTURE_LOCK) {
                target.write(b);
                if (b == '\n') {
                    String text = lineBuffer.toString(StandardCharsets.UTF_8);
                    lineBuffer.reset();
                    Pending line = current;
                    if (line != null) {
                        line.output.add(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
                    }
                } else {
                    lineBuffer.write(b);
                }
            }
        }

        @Override
        public void write(byte[] bytes, int offset, int length) {
            synchronized (CAPTURE_LOCK) {
                for (int i = offset; i < offset + length; i++) {
                    write(bytes[i]);
                }
            }
        }

        @Override
        public void flush() {
            target.flush();
        }
    }

    /** A console line that cannot be run (reported, the client goes on). */
    private static final class InputError extends RuntimeException {
        InputError(String message) {
            super(message);
        }
    }

    private static final class Pending {
        final String line;
        final List<String> output = new ArrayList<>();
        final CompletableFuture<List<String>> done = new CompletableFuture<>();
        int ticks = 1;
        CompletableFuture<?> waitFor;

        Pending(String line) {
            this.line = line;
        }

        void complete() {
            synchronized (CAPTURE_LOCK) {
                done.complete(List.copyOf(output));
            }
        }

        void finish() {
            if (crash != null) {
                done.completeExceptionally(crash);
            } else {
                complete();
            }
        }
    }
}
