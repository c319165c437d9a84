package com.example.optimix;

/**
 * A daemon thread that checks about once a second whether client ticks still arrive. It only logs
 * and writes a report; it never ends the game.
 */
public final class GameWatchdog {

    private static final long CHECK_INTERVAL_MS = 1000;

    private static volatile long lastHeartbeat = System.currentTimeMillis();
    /**
     * Set when a hang has been reported and cleared by the next heartbeat, so one hang gives one
     * report.
     */
    private static volatile boolean reported = false;
    private static long startTime;
    private static Thread thread;

    private GameWatchdog() {}

    public static synchronized void start() {
        if (thread != null) return;
        startTime = System.currentTimeMillis();
        lastHeartbeat = startTime;
        thread = new Thread(GameWatchdog::run, "OptiMix Watchdog");
        thread.setDaemon(true);
        thread.start();
    }

    public static void heartbeat() {
        lastHeartbeat = System.currentTimeMillis();
        reported = false;
    }

    private static void run() {
        while (true) {
            try {
                Thread.sleep(CHECK_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            check();
        }
    }

    /**
     * The switches and the timeout are read at each check, so a change applies without a restart.
     */
    private static void check() {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isMasterEnabled() || !config.getBoolean(ConfigManager.GAME_WATCHDOG_ENABLED, false)) return;

        int timeout = config.getInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, 30);
        long now = System.currentTimeMillis();
        long silentSeconds = (now - lastHeartbeat) / 1000;
        if (reported || silentSeconds < timeout) return;

        reported = true;
        OptimixMod.LOGGER.error("Game has not responded for {} seconds (timeout {} s)", silentSeconds, timeout);
        if (config.getBoolean(ConfigManager.GAME_WATCHDOG_LOG_ENABLED, true)) {
            CrashReportWriter.writeReport(timeout, (now - startTime) / 1000);
        }
    }
}
