/*
 * Handles the antibot admin command (alias ab). A bare call or a bare "cache" prints the
 * configured invalid-usage template with a fixed usage string. "reload" re-reads the shared
 * Configuration in place, and "cache clear" empties the shared Caffeine cache. Every handler reads
 * the injected Configuration at call time, so messages changed by a reload show up on the next
 * invocation. The reload and cache subcommands add their own permission nodes on top of the
 * class-level one.
 */
package pl.galretra.antibot.command;

import com.github.benmanes.caffeine.cache.Cache;
import com.velocitypowered.api.command.CommandSource;

import net.kyori.adventure.text.minimessage.MiniMessage;

import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.litecommands.annotations.command.Command;
import pl.galretra.antibot.libraries.litecommands.annotations.context.Context;
import pl.galretra.antibot.libraries.litecommands.annotations.execute.Execute;
import pl.galretra.antibot.libraries.litecommands.annotations.permission.Permission;

@Command(
        name = "antibot",
        aliases = { "ab" }
)
@Permission("galretra.command.antibot")
public class CommandAntiBot
{

    private final MiniMessage miniMessage;
    private final Configuration configuration;
    // The same cache instance is shared with the rest of the plugin through injection; its entry
    // count is what the clear subcommand reports as players.
    private final Cache<String, Object> cache;

    @Inject
    public CommandAntiBot(MiniMessage miniMessage, Configuration configuration, Cache<String, Object> cache)
    {
        this.cache = cache;
        this.miniMessage = miniMessage;
        this.configuration = configuration;
    }

    @Execute
    @Permission("galretra.command.antibot")
    public void onDefaultCommand(
            @Context CommandSource sender
    )
    {
        // The "<usage>" token in the template is swapped by plain string replacement before
        // MiniMessage parsing, so with the default template the sender is told the correct usage
        // is /antibot <cache/reload> [clear].
        sender.sendMessage(
                this.miniMessage.deserialize(this.configuration.invalidUsage.replace(
                        "<usage>",
                        "/antibot <cache/reload> [clear]"
                ))
        );
    }

    @Execute(name = "reload")
    @Permission("galretra.command.antibot.reload")
    public void onReloadCommand(
            @Context CommandSource sender
    )
    {
        // load() refreshes this same injected instance rather than creating a new one, so every
        // holder of the Configuration sees the new values without being re-wired.
        this.configuration.load();
        sender.sendMessage(this.miniMessage.deserialize("<#00c800>Plugin <#008c00>AntiBot</#008c00> has been reloaded successfully, some changes may need proxy server restart.</#00c800>"));
    }

    @Execute(name = "cache")
    @Permission("galretra.command.antibot.cache")
    public void onCacheCommand(
            @Context CommandSource sender
    )
    {
        sender.sendMessage(
                this.miniMessage.deserialize(this.configuration.invalidUsage.replace(
                        "<usage>",
                        "/antibot cache <clear>"
                ))
        );
    }

    @Execute(name = "cache clear")
    @Permission("galretra.command.antibot.cache")
    public void onCacheClearCommand(
            @Context CommandSource sender
    )
    {
        // The size is read before invalidateAll so the message reports how many entries are being
        // removed; swapping the two steps would report an empty cache. estimatedSize is
        // approximate, so the number may differ slightly from the real count.
        sender.sendMessage(
                this.miniMessage.deserialize("<#00c800>Removed <#008c00>" + this.cache.estimatedSize() + " players</#008c00> from cache.</#00c800>")
        );
        this.cache.invalidateAll();
    }

}
