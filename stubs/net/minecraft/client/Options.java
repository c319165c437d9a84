// Stand-in for the game's net.minecraft.client.Options: only the render distance, 12 at start.
package net.minecraft.client;

public class Options {
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>(12);

    /** The render distance in chunks. */
    public OptionInstance<Integer> m_231984_() { return renderDistance; }
}
