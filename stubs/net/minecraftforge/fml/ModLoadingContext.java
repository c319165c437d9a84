// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: the mod being constructed.
package net.minecraftforge.fml;

import java.util.function.Supplier;

public class ModLoadingContext {
    /**
     * One shared instance, unlike Forge, which keeps a context per thread.
     */
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private volatile ModContainer activeContainer;

    public static ModLoadingContext get() { return INSTANCE; }

    public ModContainer getActiveContainer() { return activeContainer; }

    public void setActiveContainer(ModContainer container) { this.activeContainer = container; }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        activeContainer.registerExtensionPoint(point, extension);
    }
}
