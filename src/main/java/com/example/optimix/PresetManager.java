/*
 * Holds three fixed value sets (EXTREME, BALANCED, CONSERVATIVE) covering the same fifteen
 * optimization keys, plus CUSTOM for anything else. applyPreset copies one set into ConfigManager,
 * detectPreset compares the stored config against each set, and fromString turns stored names back
 * into constants. The config screen uses all three when saving: it applies a newly chosen preset
 * or relabels edited values as CUSTOM.
 */
package com.example.optimix;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.resources.language.I18n;

public class PresetManager {

    public enum Preset {
        EXTREME,
        BALANCED,
        CONSERVATIVE,
        CUSTOM;

        @Override
        public String toString() {
            // Label shown by the enum selector, looked up through I18n from the lowercased name,
            // e.g. "optimix.preset.balanced".
            return I18n.m_118938_("optimix.preset." + name().toLowerCase());
        }
    }

    /**
     * Insertion-ordered maps, so keys are written and compared in the order listed below.
     */
    private static final Map<String, Object> EXTREME = new LinkedHashMap<>();
    private static final Map<String, Object> BALANCED = new LinkedHashMap<>();
    private static final Map<String, Object> CONSERVATIVE = new LinkedHashMap<>();

    static {
        // 极致
        EXTREME.put("particle.limit.enabled", true);
        EXTREME.put("particle.limit.max", 200);
        EXTREME.put("entity.culling.enabled", true);
        EXTREME.put("entity.culling.distance", 32);
        EXTREME.put("chunk.throttle.enabled", true);
        EXTREME.put("chunk.throttle.target_fps", 60);
        EXTREME.put("animation.optimization.enabled", true);
        EXTREME.put("animation.optimization.interval", 4);
        EXTREME.put("sound.unload.enabled", true);
        EXTREME.put("sound.unload.distance", 16);
        EXTREME.put("memory.cleanup.enabled", true);
        EXTREME.put("memory.cleanup.interval", 120);
        EXTREME.put("fps.stabilizer.enabled", true);
        EXTREME.put("fps.stabilizer.reduce_percent", 40);
        EXTREME.put("chunk.priority.enabled", true);

        // 平衡（默认）
        BALANCED.put("particle.limit.enabled", true);
        BALANCED.put("particle.limit.max", 500);
        BALANCED.put("entity.culling.enabled", true);
        BALANCED.put("entity.culling.distance", 64);
        BALANCED.put("chunk.throttle.enabled", true);
        BALANCED.put("chunk.throttle.target_fps", 30);
        BALANCED.put("animation.optimization.enabled", true);
        BALANCED.put("animation.optimization.interval", 2);
        BALANCED.put("sound.unload.enabled", true);
        BALANCED.put("sound.unload.distance", 32);
        BALANCED.put("memory.cleanup.enabled", true);
        BALANCED.put("memory.cleanup.interval", 300);
        BALANCED.put("fps.stabilizer.enabled", true);
        BALANCED.put("fps.stabilizer.reduce_percent", 20);
        BALANCED.put("chunk.priority.enabled", true);

        // 保守
        CONSERVATIVE.put("particle.limit.enabled", true);
        CONSERVATIVE.put("particle.limit.max", 2000);
        CONSERVATIVE.put("entity.culling.enabled", false);
        CONSERVATIVE.put("entity.culling.distance", 128);
        CONSERVATIVE.put("chunk.throttle.enabled", false);
        CONSERVATIVE.put("chunk.throttle.target_fps", 20);
        CONSERVATIVE.put("animation.optimization.enabled", false);
        CONSERVATIVE.put("animation.optimization.interval", 1);
        CONSERVATIVE.put("sound.unload.enabled", false);
        CONSERVATIVE.put("sound.unload.distance", 64);
        CONSERVATIVE.put("memory.cleanup.enabled", true);
        CONSERVATIVE.put("memory.cleanup.interval", 600);
        CONSERVATIVE.put("fps.stabilizer.enabled", false);
        CONSERVATIVE.put("fps.stabilizer.reduce_percent", 10);
        CONSERVATIVE.put("chunk.priority.enabled", true);
    }

    /**
     * Writes each Boolean or Integer value in the chosen set through the matching setter; keys
     * outside the set, such as the watchdog settings, are left as they are.
     */
    public static void applyPreset(Preset preset, ConfigManager config) {
        Map<String, Object> values;
        switch (preset) {
            case EXTREME -> values = EXTREME;
            case BALANCED -> values = BALANCED;
            case CONSERVATIVE -> values = CONSERVATIVE;
            // CUSTOM has no value set, so the config is left unchanged.
            default -> { return; }
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Boolean) {
                config.setBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                config.setInt(key, (Integer) value);
            }
        }
    }

    /**
     * Checks sets in a fixed order and returns the first match; the three sets differ in
     * particle.limit.max (200, 500, 2000), so at most one can match.
     */
    public static Preset detectPreset(ConfigManager config) {
        if (matchesPreset(EXTREME, config)) return Preset.EXTREME;
        if (matchesPreset(BALANCED, config)) return Preset.BALANCED;
        if (matchesPreset(CONSERVATIVE, config)) return Preset.CONSERVATIVE;
        return Preset.CUSTOM;
    }

    /**
     * Every key in the set must equal the stored value; a missing key is read as false or 0, which
     * matches none of the int values in the sets.
     */
    private static boolean matchesPreset(Map<String, Object> preset, ConfigManager config) {
        for (Map.Entry<String, Object> entry : preset.entrySet()) {
            String key = entry.getKey();
            Object expected = entry.getValue();
            if (expected instanceof Boolean) {
                if (config.getBoolean(key, false) != (Boolean) expected) return false;
            } else if (expected instanceof Integer) {
                if (config.getInt(key, 0) != (Integer) expected) return false;
            }
        }
        return true;
    }

    /**
     * Case-insensitive: "balanced" gives BALANCED. A null or unknown name throws inside valueOf
     * and falls back to CUSTOM.
     */
    public static Preset fromString(String name) {
        try {
            return Preset.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return Preset.CUSTOM;
        }
    }
}
