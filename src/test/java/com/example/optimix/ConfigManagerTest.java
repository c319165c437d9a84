/*
 * Checks how ConfigManager loads optimix.properties: a missing file is seeded from the bundled
 * defaults, a partial user file wins over them key by key, out-of-range values are clamped unless
 * developer mode is on, and reload discards changes that were never saved.
 */
package com.example.optimix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigManagerTest {
    private ConfigManager config;

    @BeforeEach
    void setUp() throws Exception {
        config = Game.reset();
    }

    @Test
    void missingFileIsSeededAndUserFileWinsOverBundledDefaults() throws Exception {
        // reset deleted the file, so the reload wrote a complete one with the defaults.
        assertTrue(Game.savedConfig().contains("current.preset=BALANCED"));
        Game.writeConfig("particle.limit.max=800\n");
        assertEquals(800, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        // A key the user file leaves out keeps its bundled default, here 64.
        assertEquals(64, config.getInt(ConfigManager.ENTITY_CULLING_DISTANCE, 0));
    }

    @Test
    void outOfRangeValuesAreClampedWarnedAndWrittenBack() throws Exception {
        // Both bounds are tested: 20000 comes down to 10000, and 5 goes up to 30.
        Game.writeConfig("particle.limit.max=20000\ngame.watchdog.timeout=5\n");
        assertEquals(10000, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertEquals(30, config.getInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, 0));
        assertTrue(Game.LOG.contains("WARN Config particle.limit.max = 20000 is above maximum 10000, auto-corrected"));
        assertTrue(Game.LOG.contains("WARN Config game.watchdog.timeout = 5 is below minimum 30, auto-corrected"));
        // The corrected value is written to disk as well as held in memory.
        assertTrue(Game.savedConfig().contains("particle.limit.max=10000"));
    }

    @Test
    void developerModeKeepsOutOfRangeValues() throws Exception {
        Game.writeConfig("developer.mode=true\nparticle.limit.max=20000\n");
        assertEquals(20000, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        // With developer.mode on, 20000 is kept both in memory and in the file.
        assertTrue(Game.savedConfig().contains("particle.limit.max=20000"));
    }

    @Test
    void reloadDropsUnsavedChanges() throws Exception {
        config.setInt(ConfigManager.PARTICLE_LIMIT_MAX, 900);
        config.reload();
        // setInt changed memory only; reload rereads the file, which still holds 500.
        assertEquals(500, config.getInt(ConfigManager.PARTICLE_LIMIT_MAX, 0));
        assertTrue(Game.savedConfig().contains("particle.limit.max=500"));
    }
}
