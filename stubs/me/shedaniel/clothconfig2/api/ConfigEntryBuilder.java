// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.ConfigEntryBuilder: starts each kind
// of entry the mod uses.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.builders.FieldBuilder;

import net.minecraft.network.chat.Component;

public class ConfigEntryBuilder {

    /**
     * These entries take typed text: "true" or "false" in any case here, and a constant name for
     * the enum selector. Cloth Config's toggle and selector are buttons that are clicked instead.
     */
    public FieldBuilder<Boolean> startBooleanToggle(Component name, boolean value) {
        return new FieldBuilder<>(new AbstractConfigListEntry<>(name, value, text -> {
            if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
                throw new IllegalArgumentException("Expected true or false, got '" + text + "'");
            }
            return Boolean.parseBoolean(text);
        }, null, null));
    }

    public FieldBuilder<Void> startTextDescription(Component text) {
        return new FieldBuilder<>(new AbstractConfigListEntry<>(text, null, null, null, null));
    }

    public <T extends Enum<T>> FieldBuilder<T> startEnumSelector(Component name, Class<T> type, T value) {
        return new FieldBuilder<>(new AbstractConfigListEntry<>(name, value,
                text -> Enum.valueOf(type, text.toUpperCase()), null, null));
    }

    public FieldBuilder<Integer> startIntField(Component name, int value) {
        return new FieldBuilder<>(new AbstractConfigListEntry<>(name, value, Integer::valueOf, null, null));
    }

    public FieldBuilder<Integer> startIntSlider(Component name, int value, int min, int max) {
        return new FieldBuilder<>(new AbstractConfigListEntry<>(name, Math.max(min, Math.min(max, value)),
                Integer::valueOf, min, max));
    }
}
