// Stand-in for Forge's event bus (net.minecraftforge.eventbus): registered classes' static
// @SubscribeEvent methods and added listeners receive the events posted that they take.
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventBus {
    private final List<Consumer<Event>> listeners = new CopyOnWriteArrayList<>();

    /** Subscribes the class's static @SubscribeEvent methods, each to the event its parameter takes. */
    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())) continue;
            Class<?> type = method.getParameterTypes()[0];
            listeners.add(event -> {
                if (!type.isInstance(event)) return;
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Consumer<Event> any = (Consumer<Event>) listener;
        listeners.add(event -> {
            try {
                any.accept(event);
            } catch (ClassCastException e) {
                // A lambda keeps no parameter type to read, so a listener of another event shows
                // as a cast failing here, before any of its own code runs.
                if (!e.getStackTrace()[0].getClassName().equals(EventBus.class.getName())) throw e;
            }
        });
    }

    public void post(Event event) {
        for (Consumer<Event> listener : listeners) listener.accept(event);
    }
}
