package com.example.optimix;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One daemon thread runs a cleanup every memory.cleanup.interval seconds. The switches are read at
 * each run, so turning cleanup off takes effect without rescheduling.
 */
public final class MemoryCleanupTask {

    private static ScheduledExecutorService scheduler;
    private static ScheduledFuture<?> periodic;
    private static int intervalSeconds;

    private MemoryCleanupTask() {}

    public static synchronized void start() {
        if (scheduler != null) return;
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "OptiMix Memory Cleanup");
            thread.setDaemon(true);
            return thread;
        });
        schedule(ConfigManager.getInstance().getInt(ConfigManager.MEMORY_CLEANUP_INTERVAL, 300));
    }

    /**
     * Reschedules only when the period changed, so saving the screen with the same interval keeps
     * the current countdown.
     */
    public static synchronized void updateInterval(int seconds) {
        if (scheduler != null && seconds != intervalSeconds) {
            schedule(seconds);
        }
    }

    private static void schedule(int seconds) {
        if (periodic != null) {
            periodic.cancel(false);
        }
        intervalSeconds = seconds;
        // Developer mode lets the interval go below 1, which the scheduler would refuse.
        long period = Math.max(1, seconds);
        periodic = scheduler.scheduleAtFixedRate(MemoryCleanupTask::periodicCleanup, period, period, TimeUnit.SECONDS);
        OptimixMod.LOGGER.info("Memory cleanup scheduled every {} s", period);
    }

    private static void periodicCleanup() {
        ConfigManager config = ConfigManager.getInstance();
        if (config.isMasterEnabled() && config.getBoolean(ConfigManager.MEMORY_CLEANUP_ENABLED, true)) {
            cleanupNow();
        }
    }

    /**
     * Runs whatever the switches say, since the player asked for it.
     */
    public static void cleanupNow() {
        long before = usedMegabytes();
        System.gc();
        long after = usedMegabytes();
        OptimixMod.LOGGER.info("Memory cleanup: {} MB -> {} MB used ({} MB freed)", before, after, before - after);
    }

    private static long usedMegabytes() {
        Runtime rt = Runtime.getRuntime();
        return (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
    }
}
