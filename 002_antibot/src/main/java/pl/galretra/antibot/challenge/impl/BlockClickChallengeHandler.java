/*
 * Counts right-clicks on blocks of the injected item type until a random target of 1 to 3 is
 * reached. A click on any block that is neither that item nor air sets FAILED, and only the status
 * setter can change it afterwards.
 */
package pl.galretra.antibot.challenge.impl;

import java.util.concurrent.ThreadLocalRandom;

import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;

import pl.galretra.antibot.challenge.ChallengeHandler;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;
import pl.galretra.antibot.protocol.packet.server.PlayerItemUseOnPacket;

public class BlockClickChallengeHandler implements ChallengeHandler {
    private Status status;

    private final Item item;
    private int amount;
    private final int required;

    @Inject
    public BlockClickChallengeHandler(@NotNull Item item) {
        this.item = item;
        this.status = Status.VERIFYING;

        this.amount = 0;
        // nextInt's upper bound is exclusive, so required is 1, 2 or 3.
        this.required = ThreadLocalRandom.current().nextInt(1, 3 + 1);
    }

    @Override
    public void onPlayerItemUse(@NotNull LimboPlayer player, @NotNull PlayerItemUseOnPacket packet) {
        // Clicks on air neither fail the challenge nor count toward it.
        if (packet.getBlock().type() != item && packet.getBlock().type() != Item.AIR) this.status = Status.FAILED;

        if (this.status == Status.FAILED) return;

        if (packet.getBlock().type() == item) {
            this.amount++;
        }
    }

    /**
     * For example, 2 counted clicks against a required 3 gives 0.667; amount can go above required
     * if more clicks arrive before the polling task reacts.
     */
    @Override public float progress() { return (float) this.amount / this.required; }
    @Override public boolean isCompleted() { return this.amount >= this.required; }
    @Override public ChallengeHandler.Status status() { return this.status; }
    @Override public void status(@NotNull ChallengeHandler.Status status) { this.status = status; }
    @Override public int amount() { return this.amount; }
    @Override public int required() { return this.required; }
}
