/*
 * Holds the mod's settings in one process-wide Properties map, built by loading a bundled
 * classpath defaults file and then the user's optimix.properties from the Forge config directory
 * on top of it. Loading clamps numeric settings into fixed ranges and writes the file back when a
 * value was corrected or the file did not exist yet. Setters change only memory and mark the state
 * dirty, so flush or saveConfig must be called to persist them. Getters parse on every call and
 * return the caller's default for missing or unparsable values.
 */
package com.example.optimix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;

public class ConfigManager {
    
    /**
     * Created lazily on the first getInstance call; volatile so that the double-checked lock
     * publishes a fully constructed object.
     */
    private static volatile ConfigManager instance;
    private final Properties properties = new Properties();
    private final Path configPath;
    /**
     * Set by every setter, including corrections made by enforceBounds, and cleared only after a
     * successful store; flush and loadConfig use it to decide whether to write.
     */
    private volatile boolean dirty = false;
    
    public static final String MASTER_ENABLED = "master.enabled";
    public static final String PARTICLE_LIMIT_ENABLED = "particle.limit.enabled";
    public static final String PARTICLE_LIMIT_MAX = "particle.limit.max";
    public static final String ENTITY_CULLING_ENABLED = "entity.culling.enabled";
    public static final String ENTITY_CULLING_DISTANCE = "entity.culling.distance";
    public static final String CHUNK_THROTTLE_ENABLED = "chunk.throttle.enabled";
    public static final String CHUNK_THROTTLE_TARGET_FPS = "chunk.throttle.target_fps";
    public static final String ANIMATION_OPTIMIZATION_ENABLED = "animation.optimization.enabled";
    public static final String ANIMATION_OPTIMIZATION_INTERVAL = "animation.optimization.interval";
    public static final String SOUND_UNLOAD_ENABLED = "sound.unload.enabled";
    public static final String SOUND_UNLOAD_DISTANCE = "sound.unload.distance";
    public static final String MEMORY_CLEANUP_ENABLED = "memory.cleanup.enabled";
    public static final String MEMORY_CLEANUP_INTERVAL = "memory.cleanup.interval";
    public static final String FPS_STABILIZER_ENABLED = "fps.stabilizer.enabled";
    public static final String FPS_STABILIZER_REDUCE_PERCENT = "fps.stabilizer.reduce_percent";
    public static final String CHUNK_PRIORITY_ENABLED = "chunk.priority.enabled";
    public static final String GAME_WATCHDOG_ENABLED = "game.watchdog.enabled";
    public static final String GAME_WATCHDOG_TIMEOUT = "game.watchdog.timeout";
    public static final String GAME_WATCHDOG_LOG_ENABLED = "game.watchdog.log.enabled";
    public static final String DEVELOPER_MODE = "developer.mode";
    public static final String CURRENT_PRESET = "current.preset";
    
    private ConfigManager() {
        this.configPath = FMLPaths.CONFIGDIR.get().resolve("optimix.properties");
        loadConfig();
    }
    
    public static ConfigManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }
    
    public synchronized void loadConfig() {
        // Defaults load first, so entries from the user file, loaded next into the same map,
        // replace them key by key; keys the user file lacks keep their default.
        try (InputStream is = getClass().getResourceAsStream("/optimix.properties")) {
            if (is != null) {
                properties.load(is);
            }
        } catch (IOException e) {
            OptimixMod.LOGGER.warn("Failed to load default config", e);
        }

        if (Files.exists(configPath)) {
            try (InputStream is = Files.newInputStream(configPath)) {
                properties.load(is);
            } catch (IOException e) {
                OptimixMod.LOGGER.warn("Failed to load user config", e);
            }
        }

        enforceBounds();

        // Writes the merged defaults on first run and persists clamped values, e.g.
        // particle.limit.max=50 in the user file becomes 100 and is saved.
        if (dirty || !Files.exists(configPath)) {
            saveConfig();
        }
    }
    
    public synchronized void saveConfig() {
        try {
            Files.createDirectories(configPath.getParent());
            try (OutputStream os = Files.newOutputStream(configPath)) {
                properties.store(os, "OptiMix Configuration");
            }
            // Reached only after store succeeded, so a failed write leaves dirty set and a later
            // flush tries again.
            dirty = false;
        } catch (IOException e) {
            OptimixMod.LOGGER.warn("Failed to save config", e);
        }
    }

    public synchronized void flush() {
        if (dirty) {
            saveConfig();
        }
    }
    
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = properties.getProperty(key);
        // Boolean.parseBoolean returns false for any text other than a case-insensitive true, so a
        // malformed value reads as false, not as the default.
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }
    
    public void setBoolean(String key, boolean value) {
        properties.setProperty(key, String.valueOf(value));
        dirty = true;
    }
    
    public int getInt(String key, int defaultValue) {
        String value = properties.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
    
    public void setInt(String key, int value) {
        properties.setProperty(key, String.valueOf(value));
        dirty = true;
    }
    
    public String getString(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }
    
    public void setString(String key, String value) {
        properties.setProperty(key, value);
        dirty = true;
    }
    
    public boolean isMasterEnabled() {
        return getBoolean(MASTER_ENABLED, true);
    }
    
    public synchronized void reload() {
        // Clearing first means keys removed from the user file and absent from the bundled
        // defaults disappear instead of lingering from the previous load.
        properties.clear();
        loadConfig();
    }

    public void enforceBounds() {
        // Developer mode turns off all clamping, so any stored integer passes through unchanged.
        if (getBoolean(DEVELOPER_MODE, false)) {
            return;
        }

        enforceInt(PARTICLE_LIMIT_MAX, 100, 10000);
        enforceInt(ENTITY_CULLING_DISTANCE, 32, 256);
        enforceInt(CHUNK_THROTTLE_TARGET_FPS, 20, 240);
        enforceInt(ANIMATION_OPTIMIZATION_INTERVAL, 1, 10);
        enforceInt(SOUND_UNLOAD_DISTANCE, 16, 128);
        enforceInt(MEMORY_CLEANUP_INTERVAL, 60, 3600);
        enforceInt(FPS_STABILIZER_REDUCE_PERCENT, 10, 50);
        enforceInt(GAME_WATCHDOG_TIMEOUT, 30, 300);
    }

    private void enforceInt(String key, int min, int max) {
        // A missing or non-numeric value reads as min, which passes both checks, so it stays as
        // stored; only parsable out-of-range values are rewritten, e.g.
        // entity.culling.distance=500 becomes 256.
        int value = getInt(key, min);
        if (value < min) {
            OptimixMod.LOGGER.warn("Config {} = {} is below minimum {}, auto-corrected", key, value, min);
            setInt(key, min);
        } else if (value > max) {
            OptimixMod.LOGGER.warn("Config {} = {} is above maximum {}, auto-corrected", key, value, max);
            setInt(key, max);
        }
    }
}
