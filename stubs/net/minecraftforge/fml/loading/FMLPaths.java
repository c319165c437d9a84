// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths: the game folder and its config
// folder, set by the start (Main).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private Path path;

    public static void setGameDir(Path gameDir) {
        GAMEDIR.path = gameDir;
        CONFIGDIR.path = gameDir.resolve("config");
    }

    public Path get() { return path; }
}
