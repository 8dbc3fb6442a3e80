// Stand-in for LiteCommands' LiteVelocityFactory: only what this project calls.
package dev.rollczi.litecommands.velocity;

import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.proxy.ProxyServer;

import dev.rollczi.litecommands.annotations.LiteCommandsAnnotations;
import dev.rollczi.litecommands.annotations.command.Command;
import dev.rollczi.litecommands.invalidusage.InvalidUsageHandler;
import dev.rollczi.litecommands.permission.MissingPermissionsHandler;
import dev.rollczi.litecommands.schematic.SchematicFormat;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

public final class LiteVelocityFactory {

    private LiteVelocityFactory() {
    }

    public static Builder builder(ProxyServer proxy) {
        return new Builder(proxy);
    }

    public static final class Builder {

        private final ProxyServer proxy;
        private final List<Object> commands = new ArrayList<>();
        // Plain replies for a part that sets no handler.
        private InvalidUsageHandler<CommandSource> invalidUsage = (invocation, result, chain) ->
                invocation.sender().sendMessage(Component.text("Invalid usage: " + result.getSchematic().first()));
        private MissingPermissionsHandler<CommandSource> missingPermission = (invocation, missing, chain) ->
                invocation.sender().sendMessage(Component.text("Missing permission: " + String.join(", ", missing.getPermissions())));

        private Builder(ProxyServer proxy) {
            this.proxy = proxy;
        }

        public Builder commands(LiteCommandsAnnotations commands) {
            this.commands.addAll(commands.commands());
            return this;
        }

        /** Lines read "/antibot cache clear" in the one format there is. */
        public Builder schematicGenerator(SchematicFormat format) {
            // The format is ignored here, unlike LiteCommands, where it sets how schematic lines
            // bracket each argument; here the lines hold only subcommand words.
            return this;
        }

        public Builder invalidUsage(InvalidUsageHandler<CommandSource> handler) {
            this.invalidUsage = handler;
            return this;
        }

        public Builder missingPermission(MissingPermissionsHandler<CommandSource> handler) {
            this.missingPermission = handler;
            return this;
        }

        /** Registers each command's name and aliases with the proxy. */
        public void build() {
            // Commands are registered at once and nothing is returned, unlike LiteCommands, whose
            // build returns the LiteCommands instance.
            for (Object command : this.commands) {
                Command annotation = command.getClass().getAnnotation(Command.class);
                this.proxy.getCommandManager().register(annotation.name(),
                        new VelocityCommand(command, annotation.name(), this.invalidUsage, this.missingPermission), annotation.aliases());
            }
        }

    }

}
