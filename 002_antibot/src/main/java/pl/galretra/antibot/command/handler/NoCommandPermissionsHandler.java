/*
 * Answers any invocation whose sender lacks a required permission with the configured
 * noPermissions message, parsed through MiniMessage. The MissingPermissions details and the
 * handler chain are ignored, so the reply is identical whichever permission node is missing.
 */
package pl.galretra.antibot.command.handler;

import com.velocitypowered.api.command.CommandSource;

import net.kyori.adventure.text.minimessage.MiniMessage;

import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.litecommands.handler.result.ResultHandlerChain;
import pl.galretra.antibot.libraries.litecommands.invocation.Invocation;
import pl.galretra.antibot.libraries.litecommands.permission.MissingPermissions;
import pl.galretra.antibot.libraries.litecommands.permission.MissingPermissionsHandler;

public class NoCommandPermissionsHandler implements MissingPermissionsHandler<CommandSource>
{

    private final MiniMessage miniMessage;
    private final Configuration configuration;

    @Inject
    public NoCommandPermissionsHandler(MiniMessage miniMessage, Configuration configuration)
    {
        this.miniMessage = miniMessage;
        this.configuration = configuration;
    }

    @Override
    public void handle(Invocation<CommandSource> invocation, MissingPermissions missingPermissions, ResultHandlerChain<CommandSource> resultHandlerChain)
    {
        // The message field is read at call time rather than cached in the constructor, so editing
        // it and running the reload subcommand changes this reply without a restart.
        invocation.sender().sendMessage(
                this.miniMessage.deserialize(this.configuration.noPermissions)
        );
    }

}
