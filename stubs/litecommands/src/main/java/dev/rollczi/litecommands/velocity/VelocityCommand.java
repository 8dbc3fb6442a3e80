// Stand-in for LiteCommands' Velocity command bridge: only what this project calls.
package dev.rollczi.litecommands.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;

import dev.rollczi.litecommands.annotations.execute.Execute;
import dev.rollczi.litecommands.annotations.permission.Permission;
import dev.rollczi.litecommands.handler.result.ResultHandlerChain;
import dev.rollczi.litecommands.invalidusage.InvalidUsage;
import dev.rollczi.litecommands.invalidusage.InvalidUsageHandler;
import dev.rollczi.litecommands.permission.MissingPermissions;
import dev.rollczi.litecommands.permission.MissingPermissionsHandler;
import dev.rollczi.litecommands.schematic.Schematic;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/** Runs the @Execute method whose name equals the typed arguments; all its parameters are @Context senders. */
final class VelocityCommand implements SimpleCommand {

    private final Object command;
    private final String name;
    private final InvalidUsageHandler<CommandSource> invalidUsage;
    private final MissingPermissionsHandler<CommandSource> missingPermission;
    // Sorted, so schematic lines come in a fixed order.
    private final Map<String, Method> routes = new TreeMap<>();

    VelocityCommand(Object command, String name, InvalidUsageHandler<CommandSource> invalidUsage, MissingPermissionsHandler<CommandSource> missingPermission) {
        this.command = command;
        this.name = name;
        this.invalidUsage = invalidUsage;
        this.missingPermission = missingPermission;
        for (Method method : command.getClass().getMethods()) {
            Execute execute = method.getAnnotation(Execute.class);
            if (execute != null) {
                this.routes.put(execute.name().trim().toLowerCase(Locale.ROOT), method);
            }
        }
    }

    /**
     * Only execute is overridden, so Velocity's default suggest offers no tab completions, unlike
     * LiteCommands, which suggests the registered subcommands.
     */
    @Override
    public void execute(Invocation velocityInvocation) {
        CommandSource sender = velocityInvocation.source();
        dev.rollczi.litecommands.invocation.Invocation<CommandSource> invocation = new dev.rollczi.litecommands.invocation.Invocation<>(sender);
        if (this.lacksPermission(invocation, this.command.getClass())) {
            return;
        }
        List<String> words = Arrays.stream(velocityInvocation.arguments())
                .filter(word -> !word.isEmpty()).map(word -> word.toLowerCase(Locale.ROOT)).toList();
        Method method = this.routes.get(String.join(" ", words));
        if (method == null) {
            this.invalidUsage.handle(invocation, new InvalidUsage<>(this.schematic(words)), new ResultHandlerChain<>());
            return;
        }
        if (this.lacksPermission(invocation, method)) {
            return;
        }
        Object[] arguments = new Object[method.getParameterCount()];
        Arrays.fill(arguments, sender);
        try {
            method.invoke(this.command, arguments);
        } catch (InvocationTargetException exception) {
            throw new IllegalStateException("Command /" + this.name + " failed", exception.getCause());
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private boolean lacksPermission(dev.rollczi.litecommands.invocation.Invocation<CommandSource> invocation, AnnotatedElement element) {
        Permission permission = element.getAnnotation(Permission.class);
        if (permission == null) {
            return false;
        }
        List<String> missing = Arrays.stream(permission.value()).filter(node -> !invocation.sender().hasPermission(node)).toList();
        if (missing.isEmpty()) {
            return false;
        }
        this.missingPermission.handle(invocation, new MissingPermissions(missing), new ResultHandlerChain<>());
        return true;
    }

    /** The routes under the longest run of typed words some route starts with. */
    private Schematic schematic(List<String> words) {
        int longest = this.routes.keySet().stream().mapToInt(route -> sharedWords(route, words)).max().orElse(0);
        List<String> under = new ArrayList<>(this.routes.keySet().stream().filter(route -> sharedWords(route, words) >= longest).toList());
        // The routes below the matched one say more about what was mistyped than the matched one.
        if (under.size() > 1) {
            under.remove(String.join(" ", words.subList(0, longest)));
        }
        return new Schematic(under.stream().map(route -> ("/" + this.name + " " + route).trim()).toList());
    }

    private static int sharedWords(String route, List<String> words) {
        String[] routeWords = route.isEmpty() ? new String[0] : route.split(" +");
        int shared = 0;
        while (shared < routeWords.length && shared < words.size() && routeWords[shared].equals(words.get(shared))) {
            shared++;
        }
        return shared;
    }

}
