/*
 * Drives the mod's background work inside the booted test game: render and client ticks posted on
 * the Forge bus, the memory cleanup timer, the watchdog thread and the report it writes. Each test
 * starts from Game.reset, so the config file is rebuilt from bundled defaults and the captured log
 * is empty. The timer and watchdog tests sleep in real time around their one-second periods, so
 * they take seconds each.
 */
package com.example.optimix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The parts that run on their own: per frame, per client tick, or on a timer. */
class BackgroundTest {
    /**
     * The shared ConfigManager returned by reset; both background threads read their switches from
     * it at each run, so setting a value here takes effect on the next run without a restart.
     */
    private ConfigManager config;

    @BeforeEach
    void setUp() throws Exception {
        config = Game.reset();
    }

    @Test
    void framesPostedOnTheForgeBusReachTheMonitor() throws Exception {
        // The monitor onRenderTick feeds; that handler skips it when OptimixMod.getInstance is
        // null, so this test needs the booted mod.
        PerformanceMonitor monitor = OptimixMod.getInstance().getPerformanceMonitor();
        // About 1.1 s of posts with a 10 ms sleep after each gives at most 100 frames in any one
        // second, fewer once the posting itself takes time.
        long end = System.currentTimeMillis() + 1100;
        while (System.currentTimeMillis() < end) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END));
            Thread.sleep(10);
        }
        // The upper bound of 101 is the 100 frames a 10 ms sleep allows per second, plus one of
        // slack.
        assertTrue(monitor.getMeasuredFps() > 20 && monitor.getMeasuredFps() <= 101, () -> "" + monitor.getMeasuredFps());
    }

    /** One stabilizer check: 60 client ticks, posted on the Forge bus as the game loop does. */
    private static int check(OptionInstance<Integer> distance) {
        // START events are posted too, to show they do nothing: both handlers return early unless
        // the phase is END, so only the 60 END posts count.
        for (int i = 0; i < 60; i++) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
            MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        }
        return distance.m_231551_();
    }

    @Test
    void stabilizerLowersTheRenderDistanceBelowTargetAndRestoresItStepByStep() {
        Minecraft game = Minecraft.m_91087_();
        OptionInstance<Integer> distance = game.f_91066_.m_231984_();
        distance.m_231514_(12);
        game.setFps(10);
        // At 10 FPS a single check drops the distance by 2, from 12 to 10.
        assertEquals(10, check(distance));
        for (int i = 0; i < 12; i++) check(distance);
        // Thirteen checks from 10 would pass zero if unbounded, but the steps go 10, 8, 6, 4, 2
        // and then stop, so 2 is the floor.
        assertEquals(2, check(distance));
        game.setFps(40);
        // At 40 FPS the distance neither drops nor rises, so there is a band between lowering and
        // restoring.
        assertEquals(2, check(distance));
        game.setFps(46);
        // At 46 FPS each check adds 1: 2 becomes 3, then 4.
        assertEquals(List.of(3, 4), List.of(check(distance), check(distance)));
        for (int i = 0; i < 10; i++) check(distance);
        // Eleven more checks from 4 would reach 15 if unbounded; 12 shows the restore stops at the
        // distance the test started from.
        assertEquals(12, check(distance));
    }

    @Test
    void periodicCleanupRunsOnlyWhileSwitchedOn() throws Exception {
        try {
            // 1 differs from the current period, so updateInterval reschedules; the first run then
            // comes after 1 s.
            MemoryCleanupTask.updateInterval(1);
            // 1.5 s covers the run at the 1 s mark.
            Thread.sleep(1500);
            assertTrue(Game.LOG.stream().anyMatch(line -> line.startsWith("INFO Memory cleanup: ")), Game.LOG::toString);
            // periodicCleanup reads this switch at each run, so no reschedule is needed to stop
            // it.
            config.setBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, false);
            // The pause lets a run already under way finish logging before the log is cleared.
            Thread.sleep(200);
            Game.LOG.clear();
            Thread.sleep(1500);
            // Another 1.5 s spans at least one more scheduled run, which must now log nothing.
            assertFalse(Game.LOG.stream().anyMatch(line -> line.startsWith("INFO Memory cleanup: ")), Game.LOG::toString);
        } finally {
            // The scheduler is static and outlives this test, so the period is put back or later
            // tests would log a cleanup every second.
            MemoryCleanupTask.updateInterval(300);
        }
    }

    /**
     * An empty list when the folder does not exist yet; Files.list is closed because the stream
     * holds the directory open.
     */
    private static List<Path> reports(Path dir) throws Exception {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> files = Files.list(dir)) {
            return files.toList();
        }
    }

    @Test
    void watchdogWritesOneReportForAHangOnlyWhenSwitchedOn() throws Exception {
        Path dir = Game.DIR.resolve("optimix");
        int before = reports(dir).size();
        config.setInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, 1);
        // Resets the silence clock and clears reported, so a hang flagged by an earlier test
        // cannot block this one's report.
        GameWatchdog.heartbeat();
        Thread.sleep(2500);
        // The watchdog is still switched off, and check returns before looking at the time, so 2.5
        // s of silence past a 1 s timeout writes nothing.
        assertEquals(before, reports(dir).size());

        config.setBoolean(ConfigManager.GAME_WATCHDOG_ENABLED, true);
        // The first check after the switch sees at least 1 s of silence and reports; reported then
        // stays set because no heartbeat arrives, so exactly one report is written.
        Thread.sleep(3500);
        // Switched off before asserting, so the watchdog stays quiet for the tests that follow.
        config.setBoolean(ConfigManager.GAME_WATCHDOG_ENABLED, false);
        List<Path> written = reports(dir);
        assertEquals(before + 1, written.size());
        String text = Files.readString(written.stream().max(Path::compareTo).orElseThrow());
        // The report lists the config as it stood when written, including the timeout of 1 set
        // above.
        assertTrue(text.contains("  game.watchdog.timeout = 1"), text);
        assertTrue(Game.LOG.stream().anyMatch(line -> line.startsWith("ERROR Game has not responded for ")));
    }

    @Test
    void crashReportGoesToTheVersionFolderWhenItExistsAndListsTheConfig() throws Exception {
        Path versionDir = Game.DIR.resolve("versions/1.20.1");
        // The version matches the one Game boots with, which is what sends the report to this
        // folder instead of Game.DIR/optimix.
        Files.createDirectories(versionDir);
        String text;
        try {
            // Passed as the timeout and the seconds since start, in the order GameWatchdog uses;
            // 45 and 7 are checked in the text below.
            CrashReportWriter.writeReport(45, 7);
            Path report = reports(versionDir.resolve("optimix")).get(0);
            text = Files.readString(report);
            Files.delete(report);
        } finally {
            // This folder can be removed only after the report inside it is deleted, since a
            // directory that is not empty cannot be deleted.
            Files.deleteIfExists(versionDir.resolve("optimix"));
            Files.delete(versionDir);
        }
        assertTrue(text.contains("The game did not respond for 45 seconds") && text.contains("Running for: 7 seconds")
                && text.contains("  particle.limit.max = 500") && text.contains("  optimix (1.2.0)"), text);
        // No untranslated key may appear in the report text.
        assertFalse(text.contains("optimix.crash."), text);
    }
}
