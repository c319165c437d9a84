/*
 * Builds and saves a plain-text report for a detected hang, given the timeout and how long the
 * game had been running, both in seconds. writeReport picks a folder through resolveLogDir, builds
 * the whole text in memory through buildReport, and then writes it as UTF-8 in one step. The
 * report mixes lines produced through l with raw data: system and memory figures, current
 * ConfigManager values, the loaded mod list, and a stack dump of the thread chosen by
 * findRenderThread. Each lookup that can throw has its own fallback, so a section that fails does
 * not lose the rest.
 */
package com.example.optimix;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

public final class CrashReportWriter {

    /**
     * FILE_FMT avoids colons, which some filesystems forbid in file names; DISPLAY_FMT is the
     * readable form used inside the report.
     */
    private static final DateTimeFormatter FILE_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");
    private static final DateTimeFormatter DISPLAY_FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private CrashReportWriter() {}

    /**
     * Catches Throwable, so any failure while reporting, even an Error, is logged and never
     * propagates to the caller.
     */
    public static void writeReport(int timeoutSeconds, long runningSeconds) {
        try {
            Path logDir = resolveLogDir();
            Files.createDirectories(logDir);
            // Names are unique only to the second. A second report in the same second reuses the
            // name, and Files.newOutputStream with default options truncates the earlier file.
            String fileName = "crash_report_" + LocalDateTime.now().format(FILE_FMT) + ".txt";
            Path logFile = logDir.resolve(fileName);

            // The text is fully built before the file is opened, so an exception while building
            // leaves no empty report file behind.
            String content = buildReport(timeoutSeconds, runningSeconds);
            try (Writer w = new OutputStreamWriter(Files.newOutputStream(logFile), StandardCharsets.UTF_8)) {
                w.write(content);
            }

            OptimixMod.LOGGER.error("OptiMix crash report written to: {}", logFile);
        } catch (Throwable t) {
            OptimixMod.LOGGER.error("Failed to write crash report", t);
        }
    }

    /**
     * Prefers <game dir>/versions/<name>/optimix, where name is the string returned by m_91388_,
     * but only when versions/<name> already exists. An empty name, a missing folder, or any throw
     * from the lookup falls back to <game dir>/optimix.
     */
    private static Path resolveLogDir() {
        Path gameDir = FMLPaths.GAMEDIR.get();
        try {
            String version = Minecraft.m_91087_().m_91388_();
            if (version != null && !version.isEmpty()) {
                Path versionDir = gameDir.resolve("versions").resolve(version).resolve("optimix");
                if (Files.exists(gameDir.resolve("versions").resolve(version))) {
                    return versionDir;
                }
            }
        } catch (Throwable ignored) {
        }
        return gameDir.resolve("optimix");
    }

    private static String buildReport(int timeoutSeconds, long runningSeconds) {
        StringBuilder sb = new StringBuilder(4096);
        String sep = System.lineSeparator();

        sb.append("======================================").append(sep);
        sb.append("  OptiMix Crash Report").append(sep);
        sb.append("======================================").append(sep);
        sb.append(sep);

        // 基本信息
        sb.append(l("optimix.crash.report_time", LocalDateTime.now().format(DISPLAY_FMT))).append(sep);
        sb.append(l("optimix.crash.game_version", safeGameVersion())).append(sep);
        sb.append(l("optimix.crash.mod_version", OptimixMod.MOD_VERSION)).append(sep);
        sb.append(l("optimix.crash.running_time", runningSeconds)).append(sep);
        sb.append(sep);

        // 卡死检测信息
        sb.append("--- ").append(l("optimix.crash.section.reason")).append(" ---").append(sep);
        sb.append(l("optimix.crash.timeout_desc", timeoutSeconds)).append(sep);
        sb.append(sep);

        // 可能原因
        sb.append("--- ").append(l("optimix.crash.section.cause")).append(" ---").append(sep);
        sb.append(l("optimix.crash.cause_desc")).append(sep);
        sb.append(sep);

        // 建议排查
        sb.append("--- ").append(l("optimix.crash.section.possible")).append(" ---").append(sep);
        sb.append(l("optimix.crash.possible_1")).append(sep);
        sb.append(l("optimix.crash.possible_2")).append(sep);
        sb.append(l("optimix.crash.possible_3")).append(sep);
        sb.append(l("optimix.crash.possible_4")).append(sep);
        sb.append(l("optimix.crash.possible_5")).append(sep);
        sb.append(l("optimix.crash.possible_6")).append(sep);
        sb.append(sep);

        // 建议操作
        sb.append("--- ").append(l("optimix.crash.section.recommendation")).append(" ---").append(sep);
        sb.append(l("optimix.crash.recommendation_1")).append(sep);
        sb.append(l("optimix.crash.recommendation_2")).append(sep);
        sb.append(sep);

        // 系统信息
        sb.append("--- ").append(l("optimix.crash.section.system")).append(" ---").append(sep);
        Runtime rt = Runtime.getRuntime();
        // Sizes are in MiB by integer division, and the percentage divides by at least 1 so that a
        // max below 1 MiB cannot divide by zero; e.g. 3072 used of 4096 gives 75.
        long maxMem = rt.maxMemory() / 1024 / 1024;
        long usedMem = (rt.totalMemory() - rt.freeMemory()) / 1024 / 1024;
        sb.append(l("optimix.crash.os",
                System.getProperty("os.name", "?"),
                System.getProperty("os.version", "?"))).append(sep);
        sb.append(l("optimix.crash.java", System.getProperty("java.version", "?"))).append(sep);
        sb.append(l("optimix.crash.memory", usedMem, maxMem, usedMem * 100 / Math.max(1, maxMem))).append(sep);
        sb.append(l("optimix.crash.processors", Runtime.getRuntime().availableProcessors())).append(sep);
        sb.append(sep);

        // 当前配置
        sb.append("--- ").append(l("optimix.crash.section.config")).append(" ---").append(sep);
        ConfigManager cfg = ConfigManager.getInstance();
        // Each key maps to itself, and a LinkedHashMap keeps insertion order, so lines print in
        // the order listed here, with the value side used as the label.
        Map<String, String> keys = new LinkedHashMap<>();
        keys.put(ConfigManager.PARTICLE_LIMIT_ENABLED, ConfigManager.PARTICLE_LIMIT_ENABLED);
        keys.put(ConfigManager.PARTICLE_LIMIT_MAX, ConfigManager.PARTICLE_LIMIT_MAX);
        keys.put(ConfigManager.ENTITY_CULLING_ENABLED, ConfigManager.ENTITY_CULLING_ENABLED);
        keys.put(ConfigManager.ENTITY_CULLING_DISTANCE, ConfigManager.ENTITY_CULLING_DISTANCE);
        keys.put(ConfigManager.CHUNK_THROTTLE_ENABLED, ConfigManager.CHUNK_THROTTLE_ENABLED);
        keys.put(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, ConfigManager.CHUNK_THROTTLE_TARGET_FPS);
        keys.put(ConfigManager.ANIMATION_OPTIMIZATION_ENABLED, ConfigManager.ANIMATION_OPTIMIZATION_ENABLED);
        keys.put(ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL, ConfigManager.ANIMATION_OPTIMIZATION_INTERVAL);
        keys.put(ConfigManager.SOUND_UNLOAD_ENABLED, ConfigManager.SOUND_UNLOAD_ENABLED);
        keys.put(ConfigManager.SOUND_UNLOAD_DISTANCE, ConfigManager.SOUND_UNLOAD_DISTANCE);
        keys.put(ConfigManager.MEMORY_CLEANUP_ENABLED, ConfigManager.MEMORY_CLEANUP_ENABLED);
        keys.put(ConfigManager.MEMORY_CLEANUP_INTERVAL, ConfigManager.MEMORY_CLEANUP_INTERVAL);
        keys.put(ConfigManager.FPS_STABILIZER_ENABLED, ConfigManager.FPS_STABILIZER_ENABLED);
        keys.put(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, ConfigManager.FPS_STABILIZER_REDUCE_PERCENT);
        keys.put(ConfigManager.GAME_WATCHDOG_ENABLED, ConfigManager.GAME_WATCHDOG_ENABLED);
        keys.put(ConfigManager.GAME_WATCHDOG_TIMEOUT, ConfigManager.GAME_WATCHDOG_TIMEOUT);
        keys.put(ConfigManager.GAME_WATCHDOG_LOG_ENABLED, ConfigManager.GAME_WATCHDOG_LOG_ENABLED);
        keys.put(ConfigManager.DEVELOPER_MODE, ConfigManager.DEVELOPER_MODE);
        keys.put(ConfigManager.CURRENT_PRESET, ConfigManager.CURRENT_PRESET);
        for (var e : keys.entrySet()) {
            // Prints the raw stored string without parsing it, so a malformed value appears
            // exactly as written and an absent key appears as ?.
            String val = cfg.getString(e.getKey(), "?");
            sb.append("  ").append(e.getValue()).append(" = ").append(val).append(sep);
        }
        sb.append(sep);

        // 已加载模组
        sb.append("--- ").append(l("optimix.crash.section.mods")).append(" ---").append(sep);
        try {
            // Lines are appended as each container is visited, so if enumeration throws partway,
            // the mods already listed stay and the failure marker follows them.
            ModList.get().forEachModContainer((id, container) -> {
                sb.append("  ").append(id).append(" (")
                        .append(container.getModInfo().getVersion()).append(")").append(sep);
            });
        } catch (Throwable t) {
            sb.append("  [failed to enumerate mods]").append(sep);
        }
        sb.append(sep);

        // 渲染线程状态
        sb.append("--- ").append(l("optimix.crash.section.thread")).append(" ---").append(sep);
        try {
            // The stack is read from the live thread at report time, so it shows where that thread
            // is while the report is being written.
            Thread renderThread = findRenderThread();
            if (renderThread != null) {
                sb.append(l("optimix.crash.thread_state", renderThread.getName(), renderThread.getState())).append(sep);
                sb.append(l("optimix.crash.stack_trace")).append(sep);
                for (StackTraceElement ste : renderThread.getStackTrace()) {
                    sb.append("    at ").append(ste).append(sep);
                }
            } else {
                sb.append(l("optimix.crash.thread_not_found")).append(sep);
            }
        } catch (Throwable t) {
            sb.append("  [failed to get thread state]").append(sep);
        }

        sb.append(sep);
        sb.append("======================================").append(sep);
        sb.append("  End of Report").append(sep);
        sb.append("======================================").append(sep);

        return sb.toString();
    }

    /**
     * Returns the first thread named either Render thread or main. The map's key order is
     * unspecified, so when both exist either may be chosen; null means neither was found.
     */
    private static Thread findRenderThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            String name = t.getName();
            if ("Render thread".equals(name) || "main".equals(name)) return t;
        }
        return null;
    }

    /**
     * Any Throwable from the lookup yields unknown, so the header line is still written.
     */
    private static String safeGameVersion() {
        try {
            return Minecraft.m_91087_().m_91388_();
        } catch (Throwable t) {
            return "unknown";
        }
    }

    /**
     * If that call throws, the bare key is returned without its arguments, so the report still
     * builds.
     */
    private static String l(String key, Object... args) {
        try {
            return I18n.m_118938_(key, args);
        } catch (Throwable t) {
            return key;
        }
    }
}
