// Stand-in for LiteCommands' LiteCommandsAnnotations: only what this project calls.
package dev.rollczi.litecommands.annotations;

import java.util.ArrayList;
import java.util.List;

/** The @Command objects handed to the builder. */
public final class LiteCommandsAnnotations {

    private final List<Object> commands;

    private LiteCommandsAnnotations(List<Object> commands) {
        this.commands = commands;
    }

    public static LiteCommandsAnnotations of(Object... commands) {
        return new LiteCommandsAnnotations(List.of(commands));
    }

    /** The framework creates each command through its no-argument constructor. */
    public static LiteCommandsAnnotations ofClasses(Class<?>... types) {
        List<Object> commands = new ArrayList<>();
        for (Class<?> type : types) {
            try {
                commands.add(type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot create command " + type.getName(), exception);
            }
        }
        return new LiteCommandsAnnotations(commands);
    }

    public List<Object> commands() {
        return this.commands;
    }

}
