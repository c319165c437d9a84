// Stand-in for the game's net.minecraft.client.particle.ParticleEngine: holds and ticks particles.
// The mixins that target it run at the head of add and tick, as MixinTransformer applied them.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.MixinTransformer;

public class ParticleEngine {
    private final MixinTransformer.Injected mixins = MixinTransformer.attach(ParticleEngine.class);
    private final List<Particle> particles = new ArrayList<>();
    private int ticksRun;

    public void add(Particle particle) {
        if (mixins.head("add(Lnet/minecraft/client/particle/Particle;)V", particle)) return;
        particles.add(particle);
    }

    public void tick() {
        if (mixins.head("tick()V")) return;
        ticksRun++;
        particles.removeIf(particle -> !particle.tick());
    }

    public int countParticles() { return particles.size(); }

    public int getTicksRun() { return ticksRun; }
}
