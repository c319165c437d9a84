// Stand-in for the game's entry point, net.minecraft.client.main.Main: does the game's and Forge's
// part of loading the mods and no more, then runs a game loop that takes typed lines (README).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;

public final class Main {
    /** A mod found by its descriptor: its container, the root of its files, and whether it is on the class path. */
    public record FoundMod(ModContainer container, Path root, boolean onClassPath) {}

    public static final class FlameParticle extends Particle {}

    public static final class ExplosionParticle extends Particle {}

    private static final Pattern MOD_KEY = Pattern.compile("(?m)^\\s*(modId|version)\\s*=\\s*\"([^\"]*)\"");

    public static List<FoundMod> mods = List.of();
    public static CommandDispatcher<CommandSourceStack> dispatcher;
    public static ParticleEngine particleEngine;

    private static final Queue<String> typed = new ConcurrentLinkedQueue<>();
    private static final CommandSourceStack player = new CommandSourceStack(message -> System.out.println(message.getString()));
    private static volatile boolean running = true;
    private static volatile int maxFps = 60;
    private static ClothConfigScreen screen;
    private static final List<AbstractConfigListEntry<?>> screenEntries = new ArrayList<>();

    private Main() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(".");
        String version = "1.20.1";
        // Options are read in pairs, and an unknown one throws here. The game's own start-up
        // parses many more options and lets unrecognized ones through.
        for (int i = 0; i < args.length; i += 2) {
            String value = i + 1 < args.length ? args[i + 1] : "";
            switch (args[i]) {
                case "--gameDir" -> gameDir = Path.of(value);
                case "--version" -> version = value;
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        boot(gameDir, version);

        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) typed.add(line);
            } catch (IOException e) {
                System.out.println("Input closed: " + e.getMessage());
            }
            typed.add("quit");
        }, "Input");
        input.setDaemon(true);
        input.start();

        // As in the game, the main thread becomes the Render thread.
        Thread.currentThread().setName("Render thread");
        gameLoop();
    }

    /** Loads the game and the mods, as the game and Forge do before the first frame. */
    public static void boot(Path gameDir, String version) throws Exception {
        FMLPaths.setGameDir(gameDir.toAbsolutePath().normalize());
        mods = findMods(gameDir);
        ModList.set(new ModList(mods.stream().map(FoundMod::container).toList()));
        for (FoundMod mod : mods) {
            // Only each mod's own en_us.json goes into the language table. The game also loads its
            // own language files and those of the language chosen in the options.
            Path lang = mod.root().resolve("assets/" + mod.container().getModId() + "/lang/en_us.json");
            if (!Files.exists(lang)) continue;
            try (Reader reader = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                I18n.add(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType()));
            }
        }
        new Minecraft(version);

        ClassLoader loader = Main.class.getClassLoader();
        // Mixin configs are read once here, before any mod class is built. Real Mixin rewrites
        // each target as its class loads.
        MixinTransformer.applyConfigs(loader);
        particleEngine = new ParticleEngine();

        for (FoundMod mod : mods) {
            // Only mods on the class path get their @Mod class built. Jars from the mods folder
            // add languages and a config factory lookup, but none of their code runs, unlike under
            // Forge.
            if (mod.onClassPath()) construct(mod, loader);
        }
        for (FoundMod mod : mods) {
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            // In Forge, FMLClientSetupEvent reaches mods on worker threads, and enqueueWork runs
            // later on the main thread. Here each handler and its queued work run on this thread,
            // one mod after another.
            mod.container().getEventBus().post(setup);
            setup.runEnqueuedWork();
        }
        RegisterClientCommandsEvent commands = new RegisterClientCommandsEvent(new CommandDispatcher<>());
        // This event is posted once at start. Forge posts it when the client builds its command
        // tree after joining a world.
        MinecraftForge.EVENT_BUS.post(commands);
        dispatcher = commands.getDispatcher();
    }

    /** Every META-INF/mods.toml on the class path, then every jar in <game dir>/mods. */
    public static List<FoundMod> findMods(Path gameDir) throws IOException {
        List<FoundMod> found = new ArrayList<>();
        for (URL toml : Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            String url = toml.toString();
            Path root = url.startsWith("jar:")
                    ? FileSystems.newFileSystem(Path.of(URI.create(url.substring(4, url.indexOf("!/"))))).getPath("/")
                    : Path.of(URI.create(url)).getParent().getParent();
            readDescriptor(root, true, found);
        }
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> jars = Files.list(modsDir)) {
                for (Path jar : jars.filter(path -> path.toString().endsWith(".jar")).sorted().toList()) {
                    readDescriptor(FileSystems.newFileSystem(jar).getPath("/"), false, found);
                }
            }
        }
        return found;
    }

    private static void readDescriptor(Path root, boolean onClassPath, List<FoundMod> found) throws IOException {
        Path toml = root.resolve("META-INF/mods.toml");
        if (!Files.exists(toml)) return;
        // The descriptor is split on [[ headers and read with a pattern, not a TOML parser as in
        // Forge. Only double-quoted modId and version values at line start count, a later key
        // overrides an earlier one, and a table without modId is skipped.
        for (String table : Files.readString(toml).split("(?m)^\\s*\\[\\[")) {
            if (!table.startsWith("mods]]")) continue;
            String modId = null;
            String version = "0";
            for (Matcher key = MOD_KEY.matcher(table); key.find(); ) {
                if (key.group(1).equals("modId")) modId = key.group(2);
                else version = key.group(2);
            }
            if (modId != null) found.add(new FoundMod(new ModContainer(modId, version), root, onClassPath));
        }
    }

    /** Constructs the class among the mod's own that is marked @Mod with its id. */
    private static void construct(FoundMod mod, ClassLoader loader) throws Exception {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(mod.root())) {
            classes = files.filter(path -> path.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            String name = mod.root().relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
            Class<?> type;
            try {
                type = Class.forName(name.substring(0, name.length() - ".class".length()), false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod marker = type.getAnnotation(Mod.class);
            if (marker == null || !marker.value().equals(mod.container().getModId())) continue;
            ModLoadingContext.get().setActiveContainer(mod.container());
            try {
                type.getDeclaredConstructor().newInstance();
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Mod " + marker.value() + " failed to construct", e.getCause());
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
    }

    /** Frames up to the maximum frame rate, a client tick every 50 ms, typed lines in between. */
    private static void gameLoop() {
        Minecraft game = Minecraft.m_91087_();
        long second = System.currentTimeMillis();
        long nextTick = second;
        int frames = 0;
        while (running) {
            for (String line; running && (line = typed.poll()) != null; ) runLine(line);
            long frameStart = System.nanoTime();
            // Nothing is drawn between these two events, whereas the game renders the frame
            // between START and END.
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
            frames++;
            long now = System.currentTimeMillis();
            if (now - second >= 1000) {
                game.setFps(frames);
                frames = 0;
                second = now;
            }
            if (now - nextTick > 1000) nextTick = now;
            for (; nextTick <= now; nextTick += 50) clientTick();
            long wait = frameStart + 1_000_000_000L / Math.max(1, maxFps) - System.nanoTime();
            if (wait > 0) sleep(wait / 1_000_000);
        }
    }

    private static void clientTick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        particleEngine.tick();
    }

    /** One typed line, run on the Render thread between frames. */
    private static void runLine(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "quit" -> running = false;
                case "fps" -> maxFps = Integer.parseInt(words[1]);
                case "hang" -> sleep(Long.parseLong(words[1]) * 1000);
                case "particle" -> {
                    int count = Integer.parseInt(words[2]);
                    for (int i = 0; i < count; i++) {
                        particleEngine.add(switch (words[1]) {
                            case "flame" -> new FlameParticle();
                            case "explosion" -> new ExplosionParticle();
                            default -> throw new IllegalArgumentException("Particle kinds: flame, explosion");
                        });
                    }
                }
                case "debug" -> {
                    Minecraft game = Minecraft.m_91087_();
                    System.out.printf("FPS: %d, render distance: %d, particles: %d, particle ticks run: %d%n",
                            game.m_260875_(), game.f_91066_.m_231984_().m_231551_(),
                            particleEngine.countParticles(), particleEngine.getTicksRun());
                }
                case "config" -> openConfig();
                case "set" -> {
                    requireScreen();
                    screenEntries.get(Integer.parseInt(words[1]) - 1).setValue(line.trim().split("\\s+", 3)[2]);
                    printScreen();
                }
                case "save" -> {
                    requireScreen().saveAll();
                    screen = null;
                    System.out.println("Saved");
                }
                case "cancel" -> {
                    screen = null;
                    System.out.println("Closed without saving");
                }
                default -> {
                    if (!line.trim().startsWith("/")) {
                        throw new IllegalArgumentException("Typed lines: /command, fps N, hang S, particle flame|explosion N, "
                                + "debug, config, set N VALUE, save, cancel, quit");
                    }
                    dispatcher.execute(line.trim().substring(1), player);
                }
            }
        } catch (CommandSyntaxException e) {
            System.out.println(e.getMessage());
        } catch (RuntimeException e) {
            System.out.println("Cannot do '" + line.trim() + "': " + e.getMessage());
        }
    }

    /** The Mods screen's Config button: the first mod that registered a config screen factory. */
    public static ClothConfigScreen openConfig() {
        for (FoundMod mod : mods) {
            var factory = mod.container().getCustomExtension(ConfigScreenHandler.ConfigScreenFactory.class);
            if (factory.isPresent()) {
                // The parent screen passed is null, where Forge's Mods screen passes itself. Only
                // the first mod with a factory is opened, not the one the player selects.
                screen = (ClothConfigScreen) factory.get().screenFunction().apply(Minecraft.m_91087_(), null);
                printScreen();
                return screen;
            }
        }
        throw new IllegalStateException("No mod has a config screen");
    }

    private static ClothConfigScreen requireScreen() {
        if (screen == null) throw new IllegalStateException("no config screen is open, type config");
        return screen;
    }

    private static void printScreen() {
        screenEntries.clear();
        System.out.println("== " + screen.getTitle().getString() + " ==");
        for (ConfigCategory category : screen.getCategories()) {
            System.out.println("[" + category.getTitle().getString() + "]");
            for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                if (entry.isTextLine()) {
                    System.out.println("    " + entry.getFieldName().getString());
                    continue;
                }
                screenEntries.add(entry);
                String tooltip = Arrays.stream(entry.getTooltip()).map(Component::getString).collect(Collectors.joining(" / "));
                System.out.printf("%3d. %s: %s  (%s)%n", screenEntries.size(), entry.getFieldName().getString(),
                        entry.getValue(), tooltip);
            }
        }
        System.out.println("set N VALUE, save, cancel");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
