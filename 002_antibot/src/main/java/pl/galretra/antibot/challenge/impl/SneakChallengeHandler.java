/*
 * Counts sneak presses until a random target of 1 to 4 is reached. Each START_SNEAKING must follow
 * a STOP_SNEAKING. Two starts in a row set FAILED, which only the status setter can undo.
 */
package pl.galretra.antibot.challenge.impl;

import java.util.concurrent.ThreadLocalRandom;

import net.elytrium.limboapi.api.player.LimboPlayer;

import pl.galretra.antibot.challenge.ChallengeHandler;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;
import pl.galretra.antibot.protocol.packet.server.EntityActionPacket;

public class SneakChallengeHandler implements ChallengeHandler {
    private Status status;

    private int amount;
    private final int required;

    /**
     * The initial STOP_SNEAKING lets the first START_SNEAKING count.
     */
    private EntityActionPacket.Action lastAction = EntityActionPacket.Action.STOP_SNEAKING;

    @Inject
    public SneakChallengeHandler() {
        this.status = Status.VERIFYING;
        this.amount = 0;
        // The upper bound is exclusive, so required is 1 to 4.
        this.required = ThreadLocalRandom.current().nextInt(1, 4 + 1);
    }

    @Override
    public void onEntityAction(@NotNull LimboPlayer player, @NotNull EntityActionPacket packet) {
        // Actions other than sneaking are ignored and do not update lastAction.
        if (packet.getAction() != EntityActionPacket.Action.START_SNEAKING && packet.getAction() != EntityActionPacket.Action.STOP_SNEAKING) return;

        // For example, START, START fails on the second packet, while START, STOP, START counts 2.
        if (this.lastAction != EntityActionPacket.Action.STOP_SNEAKING && packet.getAction() == EntityActionPacket.Action.START_SNEAKING) this.status = Status.FAILED;

        if (this.status == Status.FAILED) return;

        if (packet.getAction() == EntityActionPacket.Action.START_SNEAKING) {
            this.amount++;
        }

        // Repeated STOP_SNEAKING packets are accepted; only a start after a start fails.
        this.lastAction = packet.getAction();
    }

    @Override public float progress() { return (float) this.amount / this.required; }
    @Override public boolean isCompleted() { return this.amount >= this.required; }
    @Override public ChallengeHandler.Status status() { return this.status; }
    @Override public void status(@NotNull ChallengeHandler.Status status) { this.status = status; }
    @Override public int amount() { return this.amount; }
    @Override public int required() { return this.required; }
}
