// Stand-in for the game's net.minecraft.client.OptionInstance: one option's value.
package net.minecraft.client;

public class OptionInstance<T> {
    private volatile T value;

    public OptionInstance(T value) { this.value = value; }

    /** Gets the value. */
    public T m_231551_() { return value; }

    /** Sets the value. */
    public void m_231514_(T value) { this.value = value; }
}
