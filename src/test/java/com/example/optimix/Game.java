package com.example.optimix;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.main.Main;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.fml.ModList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.function.Executable;

/** One game per test run, booted by the start's own steps in a fresh game folder. */
final class Game {
    static final Path DIR;
    /** The mod's log lines since the last reset, as "LEVEL message". */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    static {
        try {
            DIR = Files.createTempDirectory("optimix-game");
            AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
                @Override
                public void append(LogEvent event) {
                    LOG.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
                }
            };
            appender.start();
            ((Logger) LogManager.getLogger(OptimixMod.MOD_ID)).addAppender(appender);
            Main.boot(DIR, "1.20.1");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private Game() {}

    static Path configFile() { return DIR.resolve("config/optimix.properties"); }

    /** Back to the bundled defaults, as on a first start. */
    static ConfigManager reset() throws IOException {
        Files.deleteIfExists(configFile());
        ConfigManager.getInstance().reload();
        LOG.clear();
        return ConfigManager.getInstance();
    }

    static void writeConfig(String text) throws IOException {
        Files.writeString(configFile(), text);
        ConfigManager.getInstance().reload();
    }

    static String savedConfig() throws IOException { return Files.readString(configFile()); }

    /** A typed /command; returns what the chat shows. */
    static List<String> command(String command) throws CommandSyntaxException {
        List<String> chat = new ArrayList<>();
        Main.dispatcher.execute(command, new CommandSourceStack(message -> chat.add(message.getString())));
        return chat;
    }

    /**
     * Runs the check with the mod list the start finds when the mods folder holds a jar with a
     * descriptor for each id; the booted list is put back afterwards.
     */
    static void withModsFolder(Executable check, String... modIds) throws Throwable {
        Path dir = Files.createTempDirectory("optimix-mods");
        Files.createDirectories(dir.resolve("mods"));
        for (String id : modIds) {
            try (OutputStream file = Files.newOutputStream(dir.resolve("mods/" + id + ".jar"));
                 JarOutputStream jar = new JarOutputStream(file)) {
                jar.putNextEntry(new JarEntry("META-INF/mods.toml"));
                jar.write(("[[mods]]\nmodId=\"" + id + "\"\nversion=\"1.0\"\n").getBytes(StandardCharsets.UTF_8));
            }
        }
        ModList booted = ModList.get();
        try {
            ModList.set(new ModList(Main.findMods(dir).stream().map(Main.FoundMod::container).toList()));
            check.execute();
        } finally {
            ModList.set(booted);
        }
    }
}
