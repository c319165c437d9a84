/*
 * Measures frame rate from its own tick calls: it counts ticks in windows of at least one second
 * and folds each window's rate into a running average. It can also report the client's own fps
 * value and compare it to a target.
 */
package com.example.optimix;

import net.minecraft.client.Minecraft;

public class PerformanceMonitor {
    private int tickCount = 0;
    private long lastTickTime = System.currentTimeMillis();
    private double measuredFps = 0;
    private double averageFps = 0;

    public void tick() {
        tickCount++;
        long now = System.currentTimeMillis();
        if (now - lastTickTime >= 1000) {
            // Divides by the real elapsed time, not 1000: 55 ticks over 1100 ms gives 50.0.
            measuredFps = tickCount * 1000.0 / (now - lastTickTime);
            // Average starts at 0 and gives each window 30% weight, so a first 50.0 reading yields
            // 15.0.
            averageFps = averageFps * 0.7 + measuredFps * 0.3;
            tickCount = 0;
            lastTickTime = now;
        }
    }

    public double getCurrentFps() {
        return Minecraft.m_91087_() == null ? 0 : Minecraft.m_91087_().m_260875_();
    }

    public double getMeasuredFps() { return measuredFps; }
    public double getAverageFps() { return averageFps; }
    /**
     * Compares the client's value from getCurrentFps, not the tick-based figures.
     */
    public boolean needsThrottle(int targetFps) { return getCurrentFps() < targetFps; }
}
