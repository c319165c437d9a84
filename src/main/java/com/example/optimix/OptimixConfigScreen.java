/*
 * Builds the mod's settings screen with Cloth Config, reading current values from the shared
 * ConfigManager singleton and giving each entry a save consumer that writes its value back under
 * its config key. The screen has four categories: presets, optimization, stability and developer.
 * The developer-mode flag is read once and decides whether numbers are edited as bounded sliders
 * or free fields. Once the entries have saved, the saving runnable settles the preset: it applies
 * a newly chosen preset, or marks the config CUSTOM when hand edits no longer match the stored
 * preset. It then bounds, flushes and pushes the cleanup interval to MemoryCleanupTask.
 */
package com.example.optimix;

import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptimixConfigScreen {
    /**
     * Screen to return to when this one closes; handed to the builder as its parent.
     */
    private final Screen parent;

    public OptimixConfigScreen(Screen parent) {
        this.parent = parent;
    }

    /**
     * Each call builds a new screen from the config as it is now, so values, the preset and the
     * developer flag are re-read every time the screen opens.
     */
    public Screen getScreen() {
        ConfigManager config = ConfigManager.getInstance();
        // Read once per screen; toggling developer mode here only changes the widgets the next
        // time the screen is built.
        boolean dev = config.getBoolean("developer.mode", false);
        // Snapshot of the preset taken before any edits, so the saving runnable can tell a new
        // preset choice from untouched preset settings.
        String originalPreset = config.getString("current.preset", "BALANCED");

        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(Component.m_237115_("optimix.config.title"))
                .setSavingRunnable(() -> {
                    // Re-read here so it picks up what the preset selector's save consumer wrote;
                    // the logic assumes the entries have already saved when this runs.
                    String selectedPreset = config.getString("current.preset", "BALANCED");
                    // A different preset was picked, so its values are written over the keys it
                    // covers, including any slider edits saved in the same pass.
                    if (!selectedPreset.equals(originalPreset)) {
                        PresetManager.Preset preset = PresetManager.fromString(selectedPreset);
                        // CUSTOM has no value set (applyPreset would return anyway), so the
                        // current values stay as they are.
                        if (preset != PresetManager.Preset.CUSTOM) {
                            PresetManager.applyPreset(preset, config);
                        }
                    } else {
                        // Preset left alone: if the values now match no preset, or a different
                        // one, the label drops to CUSTOM. Example: BALANCED with
                        // particle.limit.max edited from 500 to 800 matches none, detectPreset
                        // gives CUSTOM, which is not BALANCED, so "CUSTOM" is stored.
                        PresetManager.Preset detected = PresetManager.detectPreset(config);
                        if (detected != PresetManager.fromString(selectedPreset)) {
                            config.setString("current.preset", "CUSTOM");
                        }
                    }
                    // Runs after any preset values are written and before the flush, so whatever
                    // is bounded here is what gets flushed.
                    config.enforceBounds();
                    config.flush();
                    // Uses the final stored interval, with 300 as the fallback, so a preset's
                    // interval (120 for EXTREME, 600 for CONSERVATIVE) reaches the cleanup task in
                    // the same save.
                    MemoryCleanupTask.updateInterval(config.getInt("memory.cleanup.interval", 300));
                });

        ConfigEntryBuilder eb = builder.entryBuilder();

        // 预设中心
        ConfigCategory presetCat = builder.getOrCreateCategory(Component.m_237115_("optimix.config.category.preset"));
        // Master switch stored under "master.enabled"; its shown value comes from isMasterEnabled
        // rather than a key lookup.
        presetCat.addEntry(eb.startBooleanToggle(
                        Component.m_237115_("optimix.config.master.enabled"),
                        config.isMasterEnabled())
                .setDefaultValue(true)
                .setSaveConsumer(v -> config.setBoolean("master.enabled", v))
                .setTooltip(Component.m_237115_("optimix.config.master.enabled.tooltip"))
                .build());
        presetCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.master.warning")
                                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                .build());
        // An unknown or missing stored name maps to CUSTOM through fromString, so the selector
        // always opens on a valid constant.
        PresetManager.Preset currentPreset = PresetManager.fromString(config.getString("current.preset", "BALANCED"));
        // Stores the enum constant's name such as "EXTREME", which fromString maps back; the label
        // shown for each choice comes from Preset.toString.
        presetCat.addEntry(eb.startEnumSelector(
                        Component.m_237115_("optimix.config.preset"),
                        PresetManager.Preset.class, currentPreset)
                .setDefaultValue(PresetManager.Preset.BALANCED)
                .setSaveConsumer(preset -> config.setString("current.preset", preset.name()))
                .setTooltip(Component.m_237115_("optimix.config.preset.tooltip"))
                .build());
        presetCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.preset.extreme.desc")
                                .m_130940_(ChatFormatting.RED))
                .build());
        presetCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.preset.balanced.desc")
                                .m_130940_(ChatFormatting.GREEN))
                .build());
        presetCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.preset.conservative.desc")
                                .m_130940_(ChatFormatting.AQUA))
                .build());
        presetCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.preset.custom.desc")
                                .m_130940_(ChatFormatting.GRAY))
                .build());
        presetCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.preset.note")
                                .m_130940_(ChatFormatting.YELLOW))
                .build());

        // 性能优化
        ConfigCategory optCat = builder.getOrCreateCategory(Component.m_237115_("optimix.config.category.optimization"));

        // 渲染优化
        optCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.subcategory.rendering")
                                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .build());
        // Each default given here equals the BALANCED preset's value for that key (500, 64, 2, 20,
        // 30, 32, 300, all toggles on), so resetting every entry lands on BALANCED values.
        addToggle(optCat, eb, "optimix.config.particle.enabled", "particle.limit.enabled", true, config);
        // Every preset value for these keys falls inside the given slider range, for example
        // particle max 200 and 2000 within 100 to 10000.
        addInt(optCat, eb, "optimix.config.particle.max", "particle.limit.max", 500, 100, 10000, dev, config);
        addToggle(optCat, eb, "optimix.config.entity_culling.enabled", "entity.culling.enabled", true, config);
        addInt(optCat, eb, "optimix.config.entity_culling.distance", "entity.culling.distance", 64, 32, 256, dev, config);
        addToggle(optCat, eb, "optimix.config.animation.enabled", "animation.optimization.enabled", true, config);
        addInt(optCat, eb, "optimix.config.animation.interval", "animation.optimization.interval", 2, 1, 10, dev, config);
        addToggle(optCat, eb, "optimix.config.fps_stabilizer.enabled", "fps.stabilizer.enabled", true, config);
        addInt(optCat, eb, "optimix.config.fps_stabilizer.reduce_percent", "fps.stabilizer.reduce_percent", 20, 10, 50, dev, config);

        // 世界优化
        optCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.subcategory.world")
                                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .build());
        // Target-fps range 20 to 240 covers all three preset values: 60, 30 and 20.
        addToggle(optCat, eb, "optimix.config.chunk_throttle.enabled", "chunk.throttle.enabled", true, config);
        addInt(optCat, eb, "optimix.config.chunk_throttle.target_fps", "chunk.throttle.target_fps", 30, 20, 240, dev, config);
        addToggle(optCat, eb, "optimix.config.chunk_priority.enabled", "chunk.priority.enabled", true, config);
        addToggle(optCat, eb, "optimix.config.sound.enabled", "sound.unload.enabled", true, config);
        addInt(optCat, eb, "optimix.config.sound.distance", "sound.unload.distance", 32, 16, 128, dev, config);

        // 内存优化
        optCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.subcategory.memory")
                                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .build());
        addToggle(optCat, eb, "optimix.config.memory.enabled", "memory.cleanup.enabled", true, config);
        // Range 60 to 3600 seconds-style interval; EXTREME's 120 and CONSERVATIVE's 600 both fit.
        addInt(optCat, eb, "optimix.config.memory.interval", "memory.cleanup.interval", 300, 60, 3600, dev, config);

        // 稳定性
        ConfigCategory stabilityCat = builder.getOrCreateCategory(Component.m_237115_("optimix.config.category.stability"));
        // The watchdog keys are not in any preset, so edits here never change which preset
        // detectPreset reports.
        addToggle(stabilityCat, eb, "optimix.config.watchdog.enabled", "game.watchdog.enabled", false, config);

        // Tooltip lines are chosen up front because addIntWithTooltips takes them as one array;
        // developer mode adds a third, gold line.
        Component[] watchdogTooltips;
        if (dev) {
            watchdogTooltips = new Component[]{
                    Component.m_237115_("optimix.config.watchdog.timeout.tooltip"),
                    Component.m_237115_("optimix.config.watchdog.timeout.warning").m_130940_(ChatFormatting.RED),
                    Component.m_237115_("optimix.config.devmode.active").m_130940_(ChatFormatting.GOLD)
            };
        } else {
            watchdogTooltips = new Component[]{
                    Component.m_237115_("optimix.config.watchdog.timeout.tooltip"),
                    Component.m_237115_("optimix.config.watchdog.timeout.warning").m_130940_(ChatFormatting.RED)
            };
        }
        // Default and minimum are both 30, so the slider cannot go below its default; in developer
        // mode the free field has no such limit.
        addIntWithTooltips(stabilityCat, eb, "optimix.config.watchdog.timeout",
                "game.watchdog.timeout", 30, 30, 300, dev, config, watchdogTooltips);
        addToggle(stabilityCat, eb, "optimix.config.watchdog.log.enabled", "game.watchdog.log.enabled", true, config);

        // 开发者模式
        ConfigCategory devCat = builder.getOrCreateCategory(Component.m_237115_("optimix.config.category.developer"));
        // Built inline rather than with addToggle because it uses the already-read dev flag and
        // has its own tooltip key.
        devCat.addEntry(eb.startBooleanToggle(
                        Component.m_237115_("optimix.config.devmode.enabled"), dev)
                .setDefaultValue(false)
                .setSaveConsumer(v -> config.setBoolean("developer.mode", v))
                .setTooltip(Component.m_237115_("optimix.config.devmode.enabled.tooltip"))
                .build());
        devCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.devmode.warning")
                                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD))
                .build());
        devCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.devmode.tutorial.title")
                                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                .build());
        devCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.devmode.tutorial.step1"))
                .build());
        devCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.devmode.tutorial.step2"))
                .build());
        devCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.devmode.tutorial.step3"))
                .build());
        devCat.addEntry(eb.startTextDescription(
                        Component.m_237115_("optimix.config.devmode.tutorial.step4"))
                .build());

        // Returns the finished screen; nothing is written to the config until the user saves.
        return builder.build();
    }

    /**
     * Adds a boolean entry shown with the stored value (def when absent), resets to def, and reads
     * its tooltip from nameKey plus ".tooltip".
     */
    private void addToggle(ConfigCategory cat, ConfigEntryBuilder eb, String nameKey, String configKey, boolean def, ConfigManager config) {
        cat.addEntry(eb.startBooleanToggle(Component.m_237115_(nameKey), config.getBoolean(configKey, def))
                .setDefaultValue(def)
                .setSaveConsumer(v -> config.setBoolean(configKey, v))
                .setTooltip(Component.m_237115_(nameKey + ".tooltip"))
                .build());
    }

    /**
     * Adds an integer entry for configKey with def as both fallback and reset value; min and max
     * only limit the slider.
     */
    private void addInt(ConfigCategory cat, ConfigEntryBuilder eb, String nameKey, String configKey, int def, int min, int max, boolean dev, ConfigManager config) {
        Component name = Component.m_237115_(nameKey);
        Component tooltip = Component.m_237115_(nameKey + ".tooltip");
        // Developer mode gets a free integer field with no min or max, so any int can be typed and
        // saved.
        if (dev) {
            cat.addEntry(eb.startIntField(name, config.getInt(configKey, def))
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltip)
                    .build());
        } else {
            // Normal mode gets a slider limited to min..max; the value it opens on comes from the
            // config as is.
            cat.addEntry(eb.startIntSlider(name, config.getInt(configKey, def), min, max)
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltip)
                    .build());
        }
    }

    /**
     * Same as addInt except the tooltip is the caller's array of lines instead of a single nameKey
     * + ".tooltip" line.
     */
    private void addIntWithTooltips(ConfigCategory cat, ConfigEntryBuilder eb, String nameKey, String configKey,
                                    int def, int min, int max, boolean dev, ConfigManager config, Component... tooltips) {
        Component name = Component.m_237115_(nameKey);
        if (dev) {
            cat.addEntry(eb.startIntField(name, config.getInt(configKey, def))
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltips)
                    .build());
        } else {
            cat.addEntry(eb.startIntSlider(name, config.getInt(configKey, def), min, max)
                    .setDefaultValue(def)
                    .setSaveConsumer(v -> config.setInt(configKey, v))
                    .setTooltip(tooltips)
                    .build());
        }
    }
}
