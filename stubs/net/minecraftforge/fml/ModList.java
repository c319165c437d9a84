// Stand-in for Forge's net.minecraftforge.fml.ModList: the loaded mods, as the start (Main) found
// them.
package net.minecraftforge.fml;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public class ModList {
    /**
     * Starts empty, unlike Forge, whose ModList.get() is null before loading.
     */
    private static volatile ModList instance = new ModList(List.of());

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public ModList(List<ModContainer> containers) {
        containers.forEach(container -> mods.put(container.getModId(), container));
    }

    public static ModList get() { return instance; }

    public static void set(ModList list) { instance = list; }

    public void forEachModContainer(BiConsumer<String, ModContainer> action) { mods.forEach(action); }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
}
