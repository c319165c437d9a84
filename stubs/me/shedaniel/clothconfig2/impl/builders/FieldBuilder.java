// Stand-in for Cloth Config's entry builders (me.shedaniel.clothconfig2.impl.builders): sets up
// one entry and builds it.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.network.chat.Component;

public class FieldBuilder<T> {
    private final AbstractConfigListEntry<T> entry;

    public FieldBuilder(AbstractConfigListEntry<T> entry) { this.entry = entry; }

    /** The value of the reset button, which the stand-in screen does not have. */
    public FieldBuilder<T> setDefaultValue(T defaultValue) { return this; }

    public FieldBuilder<T> setSaveConsumer(Consumer<T> saveConsumer) {
        entry.setSaveConsumer(saveConsumer);
        return this;
    }

    public FieldBuilder<T> setTooltip(Component... tooltip) {
        entry.setTooltip(tooltip);
        return this;
    }

    public AbstractConfigListEntry<T> build() { return entry; }
}
