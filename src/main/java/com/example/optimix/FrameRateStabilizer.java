/*
 * Lowers the distance setting in steps while the frame rate stays below the target, and raises it
 * one step at a time once the rate is well above the target. savedRenderDistance keeps the value
 * from before the first cut, so restoring stops there. checkCounter limits adjustments to one
 * every 60 ticks, but restoring after the feature or master switch is turned off runs on every
 * tick.
 */
package com.example.optimix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;

public class FrameRateStabilizer {

    private static final FrameRateStabilizer INSTANCE = new FrameRateStabilizer();

    private int checkCounter = 0;
    private int savedRenderDistance = -1;

    private FrameRateStabilizer() {}

    public static FrameRateStabilizer getInstance() { return INSTANCE; }

    public void onClientTick() {
        ConfigManager config = ConfigManager.getInstance();
        if (!config.isMasterEnabled()) { restoreDistance(); return; }
        if (!config.getBoolean(ConfigManager.FPS_STABILIZER_ENABLED, true)) { restoreDistance(); return; }

        // 每 60 tick (~3秒) 检查一次，避免频繁操作
        if (++checkCounter < 60) return;
        checkCounter = 0;

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;

        Options options = mc.f_91066_;
        if (options == null) return;

        int currentFps = mc.m_260875_();
        // Uses the chunk.throttle.target_fps key rather than a key of its own.
        int targetFps = config.getInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, 30);
        int reducePercent = config.getInt(ConfigManager.FPS_STABILIZER_REDUCE_PERCENT, 20);

        int currentDistance = options.m_231984_().m_231551_();

        if (currentFps > 0 && currentFps < targetFps) {
            // 帧率低于目标，逐步降低渲染距离
            if (savedRenderDistance < 0) {
                savedRenderDistance = currentDistance;
            }
            // 每次按当前距离的 reducePercent% 降低（至少 1 格，最低 2 格）
            int reduction = Math.max(1, currentDistance * reducePercent / 100);
            int newDistance = Math.max(2, currentDistance - reduction);
            if (newDistance < currentDistance) {
                options.m_231984_().m_231514_(newDistance);
                OptimixMod.LOGGER.debug("FrameRateStabilizer: render distance {} -> {} (fps={})",
                        currentDistance, newDistance, currentFps);
            }
        } else if (currentFps > targetFps * 1.5) {
            // 帧率恢复良好，逐步恢复渲染距离
            restoreDistance();
        }
    }

    private void restoreDistance() {
        Minecraft mc = Minecraft.m_91087_();
        if (savedRenderDistance > 0 && mc != null && mc.f_91066_ != null) {
            int current = mc.f_91066_.m_231984_().m_231551_();
            if (current < savedRenderDistance) {
                // 每轮恢复 1 格
                mc.f_91066_.m_231984_().m_231514_(Math.min(savedRenderDistance, current + 1));
            } else {
                // Cleared only on a call that finds the distance at or above the saved value, so a
                // later drop records a fresh baseline.
                savedRenderDistance = -1;
            }
        }
    }
}
