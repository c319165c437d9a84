/*
 * Exercises the player-facing parts of the mod in the booted game: mod detection and task start at
 * client setup, the /optimix commands, the config screen and its save, developer mode and
 * translation coverage. Commands run through Game.command, which returns the chat lines, and the
 * screen comes from Main.openConfig. Tests that save the screen put the cleanup period back to
 * 300, because the static scheduler would otherwise keep the changed period for later tests.
 */
package com.example.optimix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OptimixModTest {
    private ConfigManager config;

    @BeforeEach
    void setUp() throws Exception {
        config = Game.reset();
    }

    @Test
    void loadRegistersCommandsAndScreenAndSetupStartsTheTasks() throws Throwable {
        // Client setup is posted on the mod's own event bus while the mods list holds exactly
        // these three ids.
        Game.withModsFolder(() -> Main.mods.get(0).container().getEventBus().post(new FMLClientSetupEvent()),
                "jei", "curios", "unrelated");
        assertTrue(Game.LOG.contains("INFO Detected compatible mod: jei"), Game.LOG::toString);
        // Only two of the three ids count as compatible.
        assertTrue(Game.LOG.contains("INFO OptiMix will auto-adapt to 2 compatible mod(s)."), Game.LOG::toString);
        // The threads are found by the names GameWatchdog and MemoryCleanupTask give them; both
        // start methods return early once started, so posting setup again adds no threads.
        assertTrue(Thread.getAllStackTraces().keySet().stream().map(Thread::getName).toList()
                .containsAll(List.of("OptiMix Watchdog", "OptiMix Memory Cleanup")));
        assertTrue(Main.dispatcher != null && Main.openConfig() != null);
    }

    @Test
    void statusReloadAndCleanup() throws Exception {
        // setFps pins the game's reported FPS, so Current FPS reads exactly 42.0; the average
        // comes from counted frames and varies, so only its format is checked.
        Minecraft.m_91087_().setFps(42);
        List<String> status = Game.command("optimix status");
        assertEquals(List.of("OptiMix status", "Current FPS: 42.0"), status.subList(0, 2));
        assertTrue(status.get(2).matches("Average FPS: \\d+\\.\\d"), status::toString);

        // The file is written directly, not through writeConfig, so only the reload command can
        // make 750 visible.
        Files.writeString(Game.configFile(), "particle.limit.max=750\n");
        assertEquals(List.of("OptiMix configuration reloaded"), Game.command("optimix reload"));
        assertEquals(750, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));

        // cleanupNow runs whatever the switches say, so this logs even when periodic cleanup is
        // off.
        assertEquals(List.of("Memory cleanup done"), Game.command("optimix cleanup"));
        assertTrue(Game.LOG.stream().anyMatch(line -> line.startsWith("INFO Memory cleanup: ")), Game.LOG::toString);
    }

    @Test
    void setCommandsSaveAtOnceAndRefuseBadValues() throws Exception {
        assertEquals(List.of("Particle limit set to 0"), Game.command("optimix set particle-limit 0"));
        assertEquals(List.of("Target FPS set to 240"), Game.command("optimix set target-fps 240"));
        assertEquals(List.of("Watchdog timeout set to 15 seconds"), Game.command("optimix set watchdog-timeout 15"));
        // Set commands save to disk at once, with no separate save step.
        String saved = Game.savedConfig();
        assertTrue(saved.contains("particle.limit.max=0") && saved.contains("chunk.throttle.target_fps=240")
                && saved.contains("game.watchdog.timeout=15"), saved);

        // 9 lies outside the target FPS range and 301 outside the timeout range, "many" fails
        // integer parsing, and a bare particle-limit ends on a node with nothing to run; each case
        // throws CommandSyntaxException.
        for (String bad : List.of("target-fps 9", "watchdog-timeout 301", "particle-limit many", "particle-limit")) {
            assertThrows(CommandSyntaxException.class, () -> Game.command("optimix set " + bad), bad);
        }
        // A refused value leaves both the saved file and the value in memory as they were.
        assertEquals(saved, Game.savedConfig());
        assertEquals(240, config.getInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 0));
    }

    /**
     * Matches on the label as shown, which is the translated text, so changing a translation
     * breaks these lookups.
     */
    private static AbstractConfigListEntry<?> entry(ClothConfigScreen screen, String label) {
        return screen.getCategories().stream().flatMap(category -> category.getEntries().stream())
                .filter(entry -> entry.getFieldName().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void screenSaveWritesValuesRelabelsCustomAndReschedulesCleanup() throws Exception {
        ClothConfigScreen screen = Main.openConfig();
        assertEquals(List.of("Presets", "Optimization", "Stability", "Developer"),
                screen.getCategories().stream().map(category -> category.getTitle().getString()).toList());
        entry(screen, "Particles per second").setValue("800");
        entry(screen, "Cleanup interval (seconds)").setValue("120");
        // The entry refuses 50 at once, before any save, although the set command accepted 0, so
        // the screen's bounds are its own.
        assertThrows(IllegalArgumentException.class, () -> entry(screen, "Particles per second").setValue("50"));
        screen.saveAll();

        String saved = Game.savedConfig();
        // Editing a value by hand relabels the preset as CUSTOM.
        assertTrue(saved.contains("particle.limit.max=800") && saved.contains("current.preset=CUSTOM"), saved);
        // 120 differs from the running period, so updateInterval reschedules and logs; saving the
        // same period would keep the countdown and log nothing.
        assertTrue(Game.LOG.contains("INFO Memory cleanup scheduled every 120 s"), Game.LOG::toString);
        MemoryCleanupTask.updateInterval(300);
    }

    @Test
    void pickedPresetIsAppliedOnSave() throws Exception {
        ClothConfigScreen screen = Main.openConfig();
        entry(screen, "Preset").setValue("extreme");
        entry(screen, "Particles per second").setValue("900");
        screen.saveAll();
        // The picked preset wins over the hand-typed 900: EXTREME sets the limit to 200, and the
        // label stays EXTREME instead of turning CUSTOM.
        assertEquals(200, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertEquals("EXTREME", config.getString(ConfigManager.CURRENT_PRESET, ""));
        MemoryCleanupTask.updateInterval(300);
    }

    @Test
    void developerModeGivesFreeIntFields() throws Exception {
        // Turned on before the screen is built, so the screen is created in developer mode.
        config.setBoolean(ConfigManager.DEVELOPER_MODE, true);
        ClothConfigScreen screen = Main.openConfig();
        entry(screen, "Particles per second").setValue("50000");
        screen.saveAll();
        // 50000 is accepted and saved without clamping, as with developer.mode set in the file.
        assertEquals(50000, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertTrue(Game.savedConfig().contains("particle.limit.max=50000"));
    }

    /** Every text the player reads has an en_us entry; a missing one shows as its key. */
    @Test
    void everyTextThePlayerReadsIsTranslated() throws Exception {
        List<String> texts = new ArrayList<>();
        // The screen is built in both modes, so an entry or tooltip that shows in only one of them
        // is covered as well.
        for (boolean dev : new boolean[] {false, true}) {
            config.setBoolean(ConfigManager.DEVELOPER_MODE, dev);
            ClothConfigScreen screen = Main.openConfig();
            texts.add(screen.getTitle().getString());
            for (ConfigCategory category : screen.getCategories()) {
                texts.add(category.getTitle().getString());
                for (AbstractConfigListEntry<?> entry : category.getEntries()) {
                    texts.add(entry.getFieldName().getString());
                    for (Component tooltip : entry.getTooltip()) texts.add(tooltip.getString());
                }
            }
        }
        for (PresetManager.Preset preset : PresetManager.Preset.values()) texts.add(preset.toString());
        // Each set value is one the command accepts, so every command here replies in chat instead
        // of throwing.
        for (String command : List.of("status", "reload", "cleanup", "set particle-limit 500",
                "set target-fps 30", "set watchdog-timeout 30")) {
            texts.addAll(Game.command("optimix " + command));
        }
        // Text that still starts with optimix. is a key with no en_us entry; an empty string
        // counts as missing too.
        List<String> untranslated = texts.stream().filter(text -> text.startsWith("optimix.")).toList();
        assertTrue(untranslated.isEmpty(), untranslated::toString);
        assertFalse(texts.contains(""));
    }
}
