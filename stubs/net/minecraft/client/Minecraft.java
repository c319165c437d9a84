// Stand-in for the game's net.minecraft.client.Minecraft: the running game, its options, launched
// version and frame rate. The start (Main) creates it and stores the frames it counts.
package net.minecraft.client;

public class Minecraft {
    private static volatile Minecraft instance;

    public final Options f_91066_ = new Options();
    private final String launchedVersion;
    private volatile int fps;

    public Minecraft(String launchedVersion) {
        this.launchedVersion = launchedVersion;
        instance = this;
    }

    /** The running game, null before it starts. */
    public static Minecraft m_91087_() { return instance; }

    /** Frames counted over the last whole second. */
    public int m_260875_() { return fps; }

    public void setFps(int fps) { this.fps = fps; }

    /** The launched version. */
    public String m_91388_() { return launchedVersion; }
}
