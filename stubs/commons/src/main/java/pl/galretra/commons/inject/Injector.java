// Stand-in for the maker's commons Injector: only what this project calls.
package pl.galretra.commons.inject;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import pl.galretra.commons.inject.annotation.Inject;

/** Builds classes through their @Inject constructor from objects registered by type. */
public class Injector {

    private final Map<Class<?>, Object> objects = new HashMap<>();

    public static Injector injector() {
        return new Injector();
    }

    public <T> Injector register(Class<T> type, T object) {
        this.objects.put(type, object);
        return this;
    }

    public <T> Injector registerService(Class<T> type, T object) {
        return this.register(type, object);
    }

    /** Each constructor parameter gets the object registered under its raw type. */
    public <T> T inject(Class<T> type) {
        for (Constructor<?> constructor : type.getDeclaredConstructors()) {
            if (!constructor.isAnnotationPresent(Inject.class)) {
                continue;
            }
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            Object[] arguments = new Object[parameterTypes.length];
            for (int i = 0; i < parameterTypes.length; i++) {
                if (!this.objects.containsKey(parameterTypes[i])) {
                    throw new IllegalStateException("No object registered for " + parameterTypes[i].getName() + " to build " + type.getName());
                }
                arguments[i] = this.objects.get(parameterTypes[i]);
            }
            try {
                constructor.setAccessible(true);
                return type.cast(constructor.newInstance(arguments));
            } catch (InvocationTargetException exception) {
                throw new IllegalStateException("Building " + type.getName() + " failed", exception.getCause());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot build " + type.getName(), exception);
            }
        }
        throw new IllegalStateException(type.getName() + " has no @Inject constructor");
    }

}
