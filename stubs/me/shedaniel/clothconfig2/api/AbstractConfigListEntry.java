// Stand-in for Cloth Config's me.shedaniel.clothconfig2.api.AbstractConfigListEntry: one entry of a
// config screen with its label, tooltips and current value. A text line has no value.
package me.shedaniel.clothconfig2.api;

import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private final Function<String, T> parser;
    private final Integer min;
    private final Integer max;
    private T value;
    private Consumer<T> saveConsumer;
    private Component[] tooltip = new Component[0];

    /** A null parser makes a text line; min and max, where given, bound a slider. */
    public AbstractConfigListEntry(Component fieldName, T value, Function<String, T> parser, Integer min, Integer max) {
        this.fieldName = fieldName;
        this.value = value;
        this.parser = parser;
        this.min = min;
        this.max = max;
    }

    public Component getFieldName() { return fieldName; }

    public boolean isTextLine() { return parser == null; }

    public T getValue() { return value; }

    /** Takes typed text as the player's edit; throws IllegalArgumentException for text the entry refuses. */
    public void setValue(String text) {
        T parsed = parser.apply(text.trim());
        if (min != null && ((Integer) parsed < min || (Integer) parsed > max)) {
            throw new IllegalArgumentException("The slider goes from " + min + " to " + max);
        }
        value = parsed;
    }

    public Component[] getTooltip() { return tooltip; }

    public void setTooltip(Component[] tooltip) { this.tooltip = tooltip; }

    public void setSaveConsumer(Consumer<T> saveConsumer) { this.saveConsumer = saveConsumer; }

    public void save() {
        if (saveConsumer != null) saveConsumer.accept(value);
    }
}
