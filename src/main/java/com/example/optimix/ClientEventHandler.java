package com.example.optimix;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Registered as a class on the Forge bus, so only its static handlers are subscribed. Both act at
 * the END phase, once per tick or frame.
 */
public class ClientEventHandler {

    /**
     * The client ticks 20 times a second, which the stabilizer's 60-tick check assumes. Each tick
     * is also the watchdog's heartbeat.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        GameWatchdog.heartbeat();
        FrameRateStabilizer.getInstance().onClientTick();
    }

    /**
     * One call per rendered frame, so the monitor's rate, shown as the average FPS, is a frame
     * rate.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        OptimixMod mod = OptimixMod.getInstance();
        if (mod != null) {
            mod.getPerformanceMonitor().tick();
        }
    }
}
