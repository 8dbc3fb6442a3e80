/*
 * Event carrying the player whose verification advances; Lombok generates the constructor taking
 * that player and the getter that listeners read it through.
 */
package pl.galretra.antibot.api.event;

import com.velocitypowered.api.proxy.Player;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * Fired on the proxy's event manager each time a player's verification moves on to its next step,
 * before the first step too.
 */
@Getter
@RequiredArgsConstructor
public class PlayerChallengeCompletedEvent {

    @NotNull
    private final Player player;
}
