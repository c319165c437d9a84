// Stand-in for the game's net.minecraft.client.resources.language.I18n: the en_us texts of the
// loaded mods, which the start (Main) adds from each mod's assets/<modid>/lang/en_us.json.
package net.minecraft.client.resources.language;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class I18n {
    private static final Map<String, String> TEXTS = new ConcurrentHashMap<>();

    public static void add(Map<String, String> texts) { TEXTS.putAll(texts); }

    /** The text of the key formatted with the arguments, or the key itself when it has none. */
    public static String m_118938_(String key, Object... args) {
        String text = TEXTS.get(key);
        return text == null ? key : String.format(text, args);
    }
}
