/*
 * Entry point that Forge builds when it loads the mod: it keeps a static handle to itself, creates
 * the shared config and performance monitor, and wires event handlers and the config screen.
 * Client setup then logs which known mods are loaded and queues start-up of the memory cleanup
 * task and the watchdog. The compatibility check only logs; nothing else reads its result.
 */
package com.example.optimix;

import java.util.HashSet;
import java.util.Set;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("optimix")
public class OptimixMod {
    public static final String MOD_ID = "optimix";
    public static final String MOD_VERSION = "1.2.0";
    public static final Logger LOGGER = LogManager.getLogger(MOD_ID);

    /**
     * Set in the constructor and volatile so other threads calling getInstance see the assigned
     * object; it is null until Forge constructs the mod.
     */
    private static volatile OptimixMod instance;

    private final ConfigManager configManager;
    private final PerformanceMonitor performanceMonitor;

    public OptimixMod() {
        instance = this;
        this.configManager = ConfigManager.getInstance();
        this.performanceMonitor = new PerformanceMonitor();

        // Listens on the mod event bus, so onClientSetup runs during the client setup phase.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::onClientSetup);

        // Registering classes, not instances, on the Forge bus means only their static handler
        // methods receive events.
        MinecraftForge.EVENT_BUS.register(ClientEventHandler.class);
        MinecraftForge.EVENT_BUS.register(OptimixCommand.class);

        // The factory builds a new OptimixConfigScreen on each open, so each screen reflects the
        // current config.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new OptimixConfigScreen(parent).getScreen()
                )
        );

        LOGGER.info("OptiMix v{} (Forge 1.20.1) constructed", MOD_VERSION);
    }

    public static OptimixMod getInstance() { return instance; }
    public ConfigManager getConfigManager() { return configManager; }
    public PerformanceMonitor getPerformanceMonitor() { return performanceMonitor; }

    private void onClientSetup(final FMLClientSetupEvent event) {
        long start = System.currentTimeMillis();
        LOGGER.info("OptiMix v{} initializing client", MOD_VERSION);

        checkCompatibility();

        // Queued work runs later on the main thread, after this handler returns, so both tasks
        // start outside this method.
        event.enqueueWork(() -> {
            MemoryCleanupTask.start();
            GameWatchdog.start();
        });

        // The timing covers only the compatibility check and the queueing, not the start of the
        // two tasks.
        LOGGER.info("OptiMix initialized in {} ms", System.currentTimeMillis() - start);
    }

    private void checkCompatibility() {
        ModList modList = ModList.get();
        Set<String> loaded = new HashSet<>();
        // Ids are gathered into a set so each target lookup below is a single hash check.
        modList.forEachModContainer((modId, container) -> loaded.add(modId));

        String[] compatTargets = {
                "embeddium", "sodium", "canary", "lithium", "starlight",
                "ferritecore", "entityculling", "memoryleakfix", "modernfix",
                "fastboot", "sodiumoptionsapi", "kubejs", "jei",
                "tacz", "ysm", "curios", "geckolib"
        };

        // Counts how many of the fixed ids are present; for example, with only jei and curios
        // loaded it logs both and reports 2.
        int detected = 0;
        for (String id : compatTargets) {
            if (loaded.contains(id)) {
                LOGGER.info("Detected compatible mod: {}", id);
                detected++;
            }
        }
        if (detected > 0) {
            LOGGER.info("OptiMix will auto-adapt to {} compatible mod(s).", detected);
        }
    }
}
