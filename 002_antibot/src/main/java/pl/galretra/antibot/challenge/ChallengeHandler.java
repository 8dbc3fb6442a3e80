/*
 * Defines the contract for one verification challenge. Packet callbacks default to no-ops, so each
 * implementation overrides only the packets it tracks, while the limbo session handler polls the
 * counters and status.
 */
package pl.galretra.antibot.challenge;

import net.elytrium.limboapi.api.player.LimboPlayer;

import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;
import pl.galretra.antibot.protocol.packet.server.EntityActionPacket;
import pl.galretra.antibot.protocol.packet.server.PlayerDiggingPacket;
import pl.galretra.antibot.protocol.packet.server.PlayerItemUseOnPacket;

public interface ChallengeHandler {
    default void onEntityAction(@NotNull LimboPlayer player, @NotNull EntityActionPacket packet) {}
    default void onPlayerAction(@NotNull LimboPlayer player, @NotNull PlayerDiggingPacket packet) {}
    default void onPlayerItemUse(@NotNull LimboPlayer player, @NotNull PlayerItemUseOnPacket packet) {}

    int amount();
    int required();
    float progress();
    boolean isCompleted();
    Status status();
    void status(@NotNull Status status);

    /**
     * VERIFYING is the running state; once VERIFIED or FAILED is set, the session handler's
     * polling task finishes or kicks the player.
     */
    enum Status {
        VERIFYING,
        VERIFIED,
        FAILED
    }
}
