// Stand-in for the game's net.minecraft.network.chat.MutableComponent: a translation key, its
// arguments and styles.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;
    private final List<ChatFormatting> styles = new ArrayList<>();

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** Adds a style. */
    public MutableComponent m_130940_(ChatFormatting style) {
        styles.add(style);
        return this;
    }

    /** Adds styles. */
    public MutableComponent m_130944_(ChatFormatting... styles) {
        this.styles.addAll(Arrays.asList(styles));
        return this;
    }

    @Override
    public String getString() { return I18n.m_118938_(key, args); }
}
