// Stand-in for Forge's net.minecraftforge.fml.ModContainer: one loaded mod, its event bus and the
// extension points it registered.
package net.minecraftforge.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraftforge.eventbus.api.EventBus;

public class ModContainer {
    private final String modId;
    private final ModInfo modInfo;
    private final EventBus eventBus = new EventBus();
    private final Map<Class<?>, Supplier<?>> extensions = new ConcurrentHashMap<>();

    public ModContainer(String modId, String version) {
        this.modId = modId;
        this.modInfo = new ModInfo(version);
    }

    public String getModId() { return modId; }

    public ModInfo getModInfo() { return modInfo; }

    public EventBus getEventBus() { return eventBus; }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) { extensions.put(point, extension); }

    public <T> Optional<T> getCustomExtension(Class<T> point) {
        return Optional.ofNullable(extensions.get(point)).map(extension -> point.cast(extension.get()));
    }

    /** What the mod's descriptor says of it. */
    public static class ModInfo {
        private final String version;

        ModInfo(String version) { this.version = version; }

        /**
         * Forge's IModInfo.getVersion gives an ArtifactVersion; this stub gives a plain string.
         */
        public String getVersion() { return version; }
    }
}
