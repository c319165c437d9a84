// Stand-in for the game's net.minecraft.network.chat.Component: translatable text.
package net.minecraft.network.chat;

public interface Component {
    /** The text a player reads. */
    String getString();

    /** A translatable text. */
    static MutableComponent m_237115_(String key) { return new MutableComponent(key, new Object[0]); }

    /** A translatable text with arguments. */
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(key, args); }
}
