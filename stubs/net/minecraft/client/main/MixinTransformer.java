// Stand-in for the Mixin transformer that the game's class loading runs: reads the configs that
// the MixinConfigs manifest attributes on the class path name, and runs each listed class's
// @Inject(at = @At("HEAD")) handlers at the head of the @Mixin target's method, with a
// CallbackInfo whose cancel() skips that method. Bytecode is not rewritten: the target calls head.
package net.minecraft.client.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.Manifest;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinTransformer {
    private record Handler(Class<?> mixin, Method method, String target, boolean cancellable) {}

    private static final Map<String, List<Handler>> HANDLERS = new ConcurrentHashMap<>();

    private MixinTransformer() {}

    static void applyConfigs(ClassLoader loader) throws IOException, ClassNotFoundException {
        for (URL manifest : Collections.list(loader.getResources("META-INF/MANIFEST.MF"))) {
            String configs;
            try (InputStream in = manifest.openStream()) {
                configs = new Manifest(in).getMainAttributes().getValue("MixinConfigs");
            }
            if (configs == null) continue;
            for (String name : configs.split(",")) {
                JsonObject config;
                try (InputStream in = loader.getResourceAsStream(name.trim())) {
                    if (in == null) throw new IOException("Mixin config " + name + " not found");
                    config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String pkg = config.get("package").getAsString();
                for (String list : new String[] {"mixins", "client"}) {
                    if (!config.has(list)) continue;
                    for (JsonElement mixin : config.getAsJsonArray(list)) apply(loader, pkg + "." + mixin.getAsString());
                }
            }
        }
    }

    private static void apply(ClassLoader loader, String className) throws IOException, ClassNotFoundException {
        // @Mixin stays in the class file only, so it is read from there.
        ClassNode node = new ClassNode();
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(className);
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
            if (!annotation.desc.equals(Type.getDescriptor(Mixin.class))) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (!annotation.values.get(i).equals("value")) continue;
                for (Object target : (List<?>) annotation.values.get(i + 1)) targets.add(((Type) target).getClassName());
            }
        }
        Class<?> mixin = Class.forName(className, false, loader);
        for (Method method : mixin.getDeclaredMethods()) {
            Inject inject = method.getAnnotation(Inject.class);
            // Only @Inject handlers with a HEAD point are taken. Other points, @Redirect,
            // @Overwrite and the rest, are ignored here, though Mixin applies them.
            if (inject == null || Arrays.stream(inject.at()).noneMatch(at -> at.value().equals("HEAD"))) continue;
            method.setAccessible(true);
            for (String target : targets) {
                for (String targetMethod : inject.method()) {
                    HANDLERS.computeIfAbsent(target, key -> new ArrayList<>())
                            .add(new Handler(mixin, method, targetMethod, inject.cancellable()));
                }
            }
        }
    }

    /** The mixins of one target object: one instance of each mixin class, as its @Unique fields live in the target. */
    public static Injected attach(Class<?> target) {
        Map<Class<?>, Object> instances = new HashMap<>();
        List<Handler> handlers = HANDLERS.getOrDefault(target.getName(), List.of());
        for (Handler handler : handlers) {
            instances.computeIfAbsent(handler.mixin(), type -> {
                try {
                    // The mixin is a separate object with a no-argument constructor. Under real
                    // Mixin its code runs with the target as this, so @Shadow fields and casts to
                    // the target work; here they do not reach the target object.
                    return type.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot apply mixin " + type.getName(), e);
                }
            });
        }
        return new Injected(handlers, instances);
    }

    public static final class Injected {
        private final List<Handler> handlers;
        private final Map<Class<?>, Object> instances;

        private Injected(List<Handler> handlers, Map<Class<?>, Object> instances) {
            this.handlers = handlers;
            this.instances = instances;
        }

        /** Runs the handlers of the method named by its name and descriptor; true when one cancelled it. */
        public boolean head(String method, Object... args) {
            String name = method.substring(0, method.indexOf('('));
            for (Handler handler : handlers) {
                if (!handler.target().equals(method) && !handler.target().equals(name)) continue;
                CallbackInfo callback = new CallbackInfo(name, handler.cancellable());
                Object[] withCallback = Arrays.copyOf(args, args.length + 1);
                withCallback[args.length] = callback;
                try {
                    handler.method().invoke(instances.get(handler.mixin()), withCallback);
                } catch (InvocationTargetException e) {
                    // A handler's exception reaches the caller wrapped in a RuntimeException.
                    // Under real Mixin the injected code throws it directly.
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
                if (callback.isCancelled()) return true;
            }
            return false;
        }
    }
}
