// Stand-in for okaeri-configs' GenericsDeclaration: only what this project calls.
package eu.okaeri.configs.serdes;

import java.lang.invoke.MethodType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** A declared type with its type arguments; primitives are held as their boxes, unknown arguments as Object. */
public final class GenericsDeclaration {
    private final Class<?> type;
    private final Type[] arguments;

    private GenericsDeclaration(Class<?> type, Type[] arguments) {
        this.type = MethodType.methodType(type).wrap().returnType();
        this.arguments = arguments;
    }

    public static GenericsDeclaration of(Type type) {
        if (type instanceof Class<?> clazz) return new GenericsDeclaration(clazz, new Type[0]);
        if (type instanceof ParameterizedType parameterized && parameterized.getRawType() instanceof Class<?> raw) {
            return new GenericsDeclaration(raw, parameterized.getActualTypeArguments());
        }
        return new GenericsDeclaration(Object.class, new Type[0]);
    }

    public Class<?> getType() {
        return this.type;
    }

    public GenericsDeclaration getSubtype(int index) {
        return index < this.arguments.length ? of(this.arguments[index]) : of(Object.class);
    }
}
