/*
 * Shows an Adventure title to a Velocity player by delegating straight to Player.showTitle.
 */
package pl.galretra.antibot.util;

import com.velocitypowered.api.proxy.Player;

import net.kyori.adventure.title.Title;

import org.jetbrains.annotations.NotNull;

public class MessageUtil {

    public static void sendTitle(@NotNull Player player, @NotNull Title title) {
        player.showTitle(title);
    }
}
