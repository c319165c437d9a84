// Stand-in for the game's net.minecraft.client.particle.Particle: lives one second of client ticks.
package net.minecraft.client.particle;

public abstract class Particle {
    private int age;

    /** Ages the particle one client tick; false once its 20 ticks are over. */
    public boolean tick() { return ++age < 20; }
}
