/*
 * Replies to a command invoked with wrong arguments. It sends the configured invalid-usage
 * template, with its "<usage>" token replaced by the first line of the command's schematic and the
 * result parsed through MiniMessage. The chain argument is not invoked here.
 */
package pl.galretra.antibot.command.handler;

import com.velocitypowered.api.command.CommandSource;

import net.kyori.adventure.text.minimessage.MiniMessage;

import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.litecommands.handler.result.ResultHandlerChain;
import pl.galretra.antibot.libraries.litecommands.invalidusage.InvalidUsage;
import pl.galretra.antibot.libraries.litecommands.invalidusage.InvalidUsageHandler;
import pl.galretra.antibot.libraries.litecommands.invocation.Invocation;

public class InvalidCommandUsageHandler implements InvalidUsageHandler<CommandSource>
{

    private final MiniMessage miniMessage;
    private final Configuration configuration;

    @Inject
    public InvalidCommandUsageHandler(MiniMessage miniMessage, Configuration configuration)
    {
        this.miniMessage = miniMessage;
        this.configuration = configuration;
    }

    @Override
    public void handle(Invocation<CommandSource> invocation, InvalidUsage<CommandSource> result, ResultHandlerChain<CommandSource> chain)
    {
        // Only first() of the schematic is used, so a command with several usage forms shows just
        // one of them. The template is read on each call, so a reload changes the reply
        // immediately.
        invocation.sender().sendMessage(
                this.miniMessage.deserialize(this.configuration.invalidUsage.replace(
                        "<usage>",
                        result.getSchematic().first()
                ))
        );
    }

}
