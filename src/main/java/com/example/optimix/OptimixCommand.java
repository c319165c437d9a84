/*
 * Registers the client-side optimix command tree when RegisterClientCommandsEvent fires and maps
 * each branch to a handler. The handlers reload the configuration, run an immediate memory
 * cleanup, print frame-rate figures from the PerformanceMonitor, or write one integer setting and
 * persist it at once through flush. Each handler sends feedback built from an optimix.command key
 * and returns 1 unconditionally.
 */
package com.example.optimix;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class OptimixCommand {
    
    @SubscribeEvent
    public static void onRegisterCommands(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        
        // Brigadier rejects values outside each integer range before any handler runs. Some lower
        // bounds here sit below the enforceBounds minimums: particle limit 0 against 100, target
        // fps 10 against 20, and watchdog timeout 15 against 30. Such values are stored as typed,
        // and the next load raises them unless developer mode is on.
        dispatcher.register(
            Commands.m_82127_("optimix")
                .then(Commands.m_82127_("reload")
                    .executes(OptimixCommand::reloadConfig))
                .then(Commands.m_82127_("cleanup")
                    .executes(OptimixCommand::forceCleanup))
                .then(Commands.m_82127_("status")
                    .executes(OptimixCommand::showStatus))
                .then(Commands.m_82127_("set")
                    .then(Commands.m_82127_("particle-limit")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 10000))
                            .executes(OptimixCommand::setParticleLimit)))
                    .then(Commands.m_82127_("target-fps")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(10, 240))
                            .executes(OptimixCommand::setTargetFps)))
                    .then(Commands.m_82127_("watchdog-timeout")
                        .then(Commands.m_82129_("value", IntegerArgumentType.integer(15, 300))
                            .executes(OptimixCommand::setWatchdogTimeout))))
        );
    }
    
    private static int reloadConfig(CommandContext<CommandSourceStack> context) {
        // Any in-memory change that was not saved is lost, because reload clears the map and reads
        // the files again.
        ConfigManager.getInstance().reload();
        context.getSource().m_288197_(
            () -> Component.m_237115_("optimix.command.reload.success"),
            false
        );
        return 1;
    }
    
    private static int forceCleanup(CommandContext<CommandSourceStack> context) {
        MemoryCleanupTask.cleanupNow();
        context.getSource().m_288197_(
            () -> Component.m_237115_("optimix.command.cleanup.executed"),
            false
        );
        return 1;
    }
    
    private static int showStatus(CommandContext<CommandSourceStack> context) {
        // Both figures are formatted to one decimal place, e.g. 59.96 shows as 60.0.
        PerformanceMonitor monitor = OptimixMod.getInstance().getPerformanceMonitor();
        
        context.getSource().m_288197_(
            () -> Component.m_237115_("optimix.command.status.title"),
            false
        );
        context.getSource().m_288197_(
            () -> Component.m_237110_("optimix.command.status.current_fps", String.format("%.1f", monitor.getCurrentFps())),
            false
        );
        context.getSource().m_288197_(
            () -> Component.m_237110_("optimix.command.status.average_fps", String.format("%.1f", monitor.getAverageFps())),
            false
        );
        
        return 1;
    }
    
    private static int setParticleLimit(CommandContext<CommandSourceStack> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.PARTICLE_LIMIT_MAX, value);
        // setInt marks the config dirty, so this flush writes the file; the value does not pass
        // through enforceBounds at this point.
        ConfigManager.getInstance().flush();
        
        context.getSource().m_288197_(
            () -> Component.m_237110_("optimix.command.set.particle_limit", value),
            false
        );
        
        return 1;
    }
    
    private static int setTargetFps(CommandContext<CommandSourceStack> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        // FrameRateStabilizer reads the same key, so this also changes its target.
        ConfigManager.getInstance().setInt(ConfigManager.CHUNK_THROTTLE_TARGET_FPS, value);
        ConfigManager.getInstance().flush();
        
        context.getSource().m_288197_(
            () -> Component.m_237110_("optimix.command.set.target_fps", value),
            false
        );
        
        return 1;
    }
    
    private static int setWatchdogTimeout(CommandContext<CommandSourceStack> context) {
        int value = IntegerArgumentType.getInteger(context, "value");
        ConfigManager.getInstance().setInt(ConfigManager.GAME_WATCHDOG_TIMEOUT, value);
        ConfigManager.getInstance().flush();

        context.getSource().m_288197_(
            () -> Component.m_237110_("optimix.command.set.watchdog_timeout", value),
            false
        );

        return 1;
    }
}
