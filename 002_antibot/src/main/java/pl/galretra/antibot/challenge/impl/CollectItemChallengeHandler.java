/*
 * Counts finished digs on blocks of the injected item type, with a random target between 1 and the
 * number of blocks of that type in the configured world scheme. A finish counts only if the
 * previous recorded action was a start. Finishing on any block other than that item or air sets
 * FAILED.
 */
package pl.galretra.antibot.challenge.impl;

import java.util.concurrent.ThreadLocalRandom;

import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;

import pl.galretra.antibot.challenge.ChallengeHandler;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;
import pl.galretra.antibot.protocol.packet.server.PlayerDiggingPacket;
import pl.galretra.antibot.protocol.world.Block;

public class CollectItemChallengeHandler implements ChallengeHandler {
    private Status status;

    private final Item item;
    private int amount;
    private final int required;

    /**
     * Starting as CANCELLED_DIGGING makes a finish without a preceding start fail.
     */
    private PlayerDiggingPacket.Action lastAction = PlayerDiggingPacket.Action.CANCELLED_DIGGING;

    @Inject
    public CollectItemChallengeHandler(Item item, Configuration configuration) {
        this.item = item;
        this.status = Status.VERIFYING;

        this.amount = 0;
        // With 5 matching scheme blocks this is nextInt(1, 6), giving 1 to 5. With no matching
        // blocks it becomes nextInt(1, 1), which throws IllegalArgumentException.
        this.required = ThreadLocalRandom.current().nextInt(1, configuration.worldScheme.values().stream().map(Block::type).filter(type -> type == item).toList().size() + 1);
    }

    @Override
    public void onPlayerAction(@NotNull LimboPlayer player, @NotNull PlayerDiggingPacket packet) {
        // For example, START then CANCELLED then FINISHED fails, because lastAction holds
        // CANCELLED when the finish arrives.
        if (packet.getAction() == PlayerDiggingPacket.Action.FINISHED_DIGGING && this.lastAction != PlayerDiggingPacket.Action.STARTED_DIGGING) this.status = Status.FAILED;
        if (packet.getAction() == PlayerDiggingPacket.Action.FINISHED_DIGGING && packet.getBlock().type() != item && packet.getBlock().type() != Item.AIR) this.status = Status.FAILED;

        if (this.status == Status.FAILED) return;

        // Finishes on air pass the checks above but are not counted.
        if (packet.getBlock().type() == item && packet.getAction() == PlayerDiggingPacket.Action.FINISHED_DIGGING) {
            this.amount++;
        }

        // lastAction is updated only while the challenge has not failed, and every action,
        // including a cancel, replaces it.
        this.lastAction = packet.getAction();
    }

    @Override public float progress() { return (float) this.amount / this.required; }
    @Override public boolean isCompleted() { return this.amount >= this.required; }
    @Override public ChallengeHandler.Status status() { return this.status; }
    @Override public void status(@NotNull ChallengeHandler.Status status) { this.status = status; }
    @Override public int amount() { return this.amount; }
    @Override public int required() { return this.required; }
}
