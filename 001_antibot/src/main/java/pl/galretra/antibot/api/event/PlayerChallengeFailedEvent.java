/*
 * Event carrying the player whose challenge failed; Lombok generates its one-argument constructor
 * and getter, and the player field is never reassigned.
 */
package pl.galretra.antibot.api.event;

import com.velocitypowered.api.proxy.Player;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * Fired on the proxy's event manager when a player's challenge has failed; the player is
 * disconnected right after.
 */
@Getter
@RequiredArgsConstructor
public class PlayerChallengeFailedEvent {

    @NotNull
    private final Player player;
}
