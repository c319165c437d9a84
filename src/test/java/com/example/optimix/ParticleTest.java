/*
 * Checks the mod's particle code on a fresh ParticleEngine: a cap on new particles per second that
 * explosions bypass, the switches and a loaded embeddium that lift the cap, and particle ticks
 * that are skipped while FPS is below target.
 */
package com.example.optimix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.particle.ParticleEngine;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Through an engine with the mod's mixins applied by the start. */
class ParticleTest {
    private ConfigManager config;

    @BeforeEach
    void setUp() throws Exception {
        config = Game.reset();
    }

    /**
     * How many of the count particles were kept, measured as the change in the engine's particle
     * count.
     */
    private static int add(ParticleEngine engine, int count, boolean explosion) {
        int before = engine.countParticles();
        for (int i = 0; i < count; i++) {
            engine.add(explosion ? new Main.ExplosionParticle() : new Main.FlameParticle());
        }
        return engine.countParticles() - before;
    }

    @Test
    void capsNewParticlesEachSecondButPriorityKindsPass() throws Exception {
        ParticleEngine engine = new ParticleEngine();
        // With the default limit of 500, only 500 of 600 flames get in during this second.
        assertEquals(500, add(engine, 600, false));
        // Explosions pass even after the cap is used up.
        assertEquals(10, add(engine, 10, true));
        // A new flame is refused until the second has passed.
        assertEquals(0, add(engine, 1, false));
        Thread.sleep(1050);
        // After 1.05 s a new second has begun, so another 500 get in.
        assertEquals(500, add(engine, 600, false));
    }

    @Test
    void noLimitWhenSwitchedOffOrEmbeddiumIsLoaded() throws Throwable {
        config.setBoolean(ConfigManager.PARTICLE_LIMIT_ENABLED, false);
        assertEquals(600, add(new ParticleEngine(), 600, false));
        config.setBoolean(ConfigManager.PARTICLE_LIMIT_ENABLED, true);
        config.setBoolean(ConfigManager.MASTER_ENABLED, false);
        assertEquals(600, add(new ParticleEngine(), 600, false));
        config.setBoolean(ConfigManager.MASTER_ENABLED, true);

        // Having embeddium in the mods list is enough to lift the cap.
        Game.withModsFolder(() -> assertEquals(600, add(new ParticleEngine(), 600, false)), "embeddium");
    }

    @Test
    void particleTicksAreSkippedOnlyBelowTargetFps() {
        ParticleEngine engine = new ParticleEngine();
        Minecraft game = Minecraft.m_91087_();
        game.setFps(10);
        for (int i = 0; i < 9; i++) engine.tick();
        // At 10 FPS only 3 of 9 ticks run, one in three.
        assertEquals(3, engine.getTicksRun());
        for (int fps : new int[] {60, 0}) {
            game.setFps(fps);
            for (int i = 0; i < 9; i++) engine.tick();
        }
        // At 60 FPS and at 0 FPS all 9 ticks run, so 3 + 9 + 9 = 21, and a reading of 0 is not
        // treated as below target.
        assertEquals(21, engine.getTicksRun());
    }
}
