/*
 * Event carrying the player who passed verification, built through the Lombok-generated
 * constructor and read through the generated getter.
 */
package pl.galretra.antibot.api.event;

import com.velocitypowered.api.proxy.Player;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * Fired on the proxy's event manager when the player has passed every verification step.
 */
@Getter
@RequiredArgsConstructor
public class PlayerVerificationCompletedEvent {

    @NotNull
    private final Player player;
}
