// Stand-in for the game's net.minecraft.network.chat.MutableComponent: a translation key and its
// arguments. Styles only change how the text is drawn, so the stand-in takes them and keeps none.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** Styles the text; nothing here draws it. */
    public MutableComponent m_130940_(ChatFormatting style) { return this; }

    /** Styles the text; nothing here draws it. */
    public MutableComponent m_130944_(ChatFormatting... styles) { return this; }

    @Override
    public String getString() { return I18n.m_118938_(key, args); }
}
