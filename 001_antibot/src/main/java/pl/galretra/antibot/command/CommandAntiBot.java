/*
 * Registers a LiteCommands command named antibot with eight aliases. Its only action runs when no
 * arguments are given and sends the caller two fixed MiniMessage lines that name the plugin and
 * where it can be bought.
 */
package pl.galretra.antibot.command;

import com.velocitypowered.api.command.CommandSource;

import net.kyori.adventure.text.minimessage.MiniMessage;

import pl.galretra.antibot.libs.dev.rollczi.litecommands.annotations.command.Command;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.annotations.context.Context;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.annotations.execute.Execute;

/**
 * LiteCommands reaches the class and method through their annotations rather than through direct
 * calls, which is what the unused-warning suppression covers.
 */
@SuppressWarnings("unused")
@Command(name = "antibot", aliases = { "ab", "xcord", "bungee", "bungeecord", "proxy", "botsentry", "nantibot", "flamecord" })
public class CommandAntiBot {

    @Execute
    public void executeDefault(@Context CommandSource commandSource) {
        // The CommandSource may be a player or the console. Both receive the same text, and the
        // click and hover tags only act in clients that render them.
        commandSource.sendMessage(MiniMessage.miniMessage().deserialize("<reset> <gold><b>★</b></gold> <yellow>This server is protected by <gold>AntiBot</gold> <dark_gray>v2.5.0</dark_gray> created by <gold><click:open_url:'https://chat.example/invite'><hover:show_text:'<blue>https://chat.example/invite</blue>'>Example Solutions</hover></click></gold>.</yellow>"));
        commandSource.sendMessage(MiniMessage.miniMessage().deserialize("<reset> <gold><b>★</b></gold> <yellow>You can purchase our solution through <gold><click:open_url:'https://store.example/resources/antibot/'><hover:show_text:'<blue>https://store.example/resources/antibot/</blue>'>BuiltByBit</hover></click></gold>.</yellow>"));
    }

}
