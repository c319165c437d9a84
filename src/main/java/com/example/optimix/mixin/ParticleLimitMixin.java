/*
 * Caps how many particles enter the particle engine per time window: each add call is counted, and
 * once the count reaches the configured maximum further adds are cancelled unless the particle's
 * class name matches a priority keyword. The window restarts on the first add at least one second
 * after the last restart. The whole check is skipped when the master switch is off, Embeddium or
 * Sodium is loaded, or the limit is disabled.
 */
package com.example.optimix.mixin;

import com.example.optimix.ConfigManager;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 粒子数量限制Mixin
 * 限制每秒新增的粒子数量，减少渲染开销
 */
@Mixin(ParticleEngine.class)
public class ParticleLimitMixin {

    /**
     * Adds accepted in the current window, including priority particles let through past the
     * limit.
     */
    @Unique
    private int optimix$particleCount = 0;

    /**
     * Wall-clock start of the current window; starting at 0 makes the first add open a new window.
     */
    @Unique
    private long optimix$lastResetTime = 0;

    /**
     * 每秒重置粒子数量计数器
     */
    private static final long RESET_INTERVAL_MS = 1000;

    @Inject(method = "add(Lnet/minecraft/client/particle/Particle;)V",
            at = @At("HEAD"),
            cancellable = true)
    private void optimix$onAddParticle(Particle particle, CallbackInfo ci) {

        // Embeddium/Sodium模组加载时跳过
        if (optimix$skipLimit()) {
            return;
        }

        // 每秒重置计数器
        long now = System.currentTimeMillis();
        // The reset only happens inside an add call, so a window lasts from its first add until
        // the first add 1000 ms or more later; with no adds it simply stretches.
        if (now - optimix$lastResetTime >= RESET_INTERVAL_MS) {
            optimix$particleCount = 0;
            optimix$lastResetTime = now;
        }

        ConfigManager config = ConfigManager.getInstance();
        // Read on every call, so config changes take effect on the next particle.
        int maxParticles = config.getInt("particle.limit.max", 500);

        // With a maximum of 500, adds 1 to 500 pass and the 501st is cancelled unless it is a
        // priority particle; a maximum of 0 or less cancels every non-priority particle.
        if (optimix$particleCount >= maxParticles) {
            // 某些重要粒子仍然添加（如爆炸、传送门等）
            if (!optimix$isPriorityParticle(particle)) {
                ci.cancel();
                return;
            }
        }

        // Priority particles past the limit also increment the count.
        optimix$particleCount++;
    }

    /**
     * 检查是否跳过粒子限制（Embeddium/Sodium模组已处理）
     */
    @Unique
    private boolean optimix$skipLimit() {
        // Checks run in order master switch, mod detection, then the limit flag; true means the
        // caller returns without counting or cancelling.
        ConfigManager config = ConfigManager.getInstance();

        // 主开关检查
        if (!config.isMasterEnabled()) {
            return true;
        }

        // Embeddium/Sodium模组检测
        ModList modList = ModList.get();
        if (modList.isLoaded("embeddium") || modList.isLoaded("sodium")) {
            return true; // 由模组处理
        }

        // 粒子优化开关检查
        return !config.getBoolean("particle.limit.enabled", true);
    }

    /**
     * 检查是否为优先级粒子（爆炸、传送门等重要特效）
     */
    @Unique
    private boolean optimix$isPriorityParticle(Particle particle) {
        // Matching is a substring test on the lowercased simple class name, so any subclass whose
        // name contains a keyword qualifies.
        String className = particle.getClass().getSimpleName().toLowerCase();

        // 爆炸类粒子优先显示
        if (className.contains("explosion") || className.contains("explode")) {
            return true;
        }

        // 传送门粒子优先显示
        if (className.contains("portal")) {
            return true;
        }

        // 龙或凋零粒子优先显示
        if (className.contains("dragon") || className.contains("wither")) {
            return true;
        }

        // 死亡、营火、图腾特效优先显示
        if (className.contains("death") || className.contains("campfire") || className.contains("totem")) {
            return true;
        }

        return false;
    }
}
