/*
 * Thins out particle-engine ticks while the frame rate is low: at the start of each tick, when the
 * master switch and animation optimization are on and the frame rate is between 1 and the target
 * (read from the chunk throttle target setting), it cancels that tick for the configured number of
 * consecutive calls, then lets one tick run.
 */
package com.example.optimix.mixin;

import com.example.optimix.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 动画帧优化Mixin，根据FPS降低粒子等动画更新频率
 */
@Mixin(ParticleEngine.class)
public class AnimationFrameOptimizationMixin {

    /**
     * Consecutive ticks cancelled so far, reset to 0 on the tick that is allowed to run.
     */
    @Unique
    private int optimix$skipCount = 0;

    @Inject(method = "tick()V", at = @At("HEAD"), cancellable = true)
    private void optimix$onTick(CallbackInfo ci) {

        ConfigManager config = ConfigManager.getInstance();

        // 主开关检查

        if (!config.isMasterEnabled()) {
            return;
        }

        // 检查动画优化是否开启

        if (!config.getBoolean("animation.optimization.enabled", true)) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) {
            return;
        }

        int currentFps = mc.m_260875_();
        int targetFps = config.getInt("chunk.throttle.target_fps", 30);
        int interval = config.getInt("animation.optimization.interval", 2);

        // A reading of 0 or below, or one at or above the target, leaves the tick alone and the
        // counter unchanged.
        if (currentFps > 0 && currentFps < targetFps) {

            if (interval <= 0) {
                return;
            }

            // With interval 2 the ticks go cancel, cancel, run, repeated, so one tick in three
            // runs.
            if (optimix$skipCount < interval) {
                optimix$skipCount++;
                ci.cancel();
            } else {
                optimix$skipCount = 0;
            }

        }

    }

}
