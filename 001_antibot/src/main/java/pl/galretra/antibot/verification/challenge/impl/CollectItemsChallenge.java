/*
 * Asks the player to break a random 1 to 3 blocks of the type named by the container's "gather"
 * value, with a pickaxe and an axe given in inventory slots 36 and 37. Digging packets are checked
 * in order. A finish on the wrong block fails. A finish not directly preceded by a start fails. A
 * finish on the right block raises amount, and COMPLETED is set once it reaches required.
 * lastAction carries the previous action across packets so the start-then-finish pairing can be
 * checked.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.packet.client.PlayerDiggingPacket;
import pl.galretra.antibot.verification.challenge.Challenge;

public class CollectItemsChallenge extends Challenge {
    private volatile LimboPlayer limboPlayer;
    private final AtomicInteger amount = new AtomicInteger(0);
    private final AtomicReference<PlayerDiggingPacket.Action> lastAction = new AtomicReference<>(null);
    private volatile int required;

    public CollectItemsChallenge(@NotNull Map<String, Object> container) { super(container); }

    @Override
    public void initialize(@NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        this.bossBar.addViewer(this.limboPlayer.getProxyPlayer());
        // Exclusive upper bound, so 1 to 3.
        this.required = ThreadLocalRandom.current().nextInt(1, 4);
        this.amount.set(0);
        this.lastAction.set(null);
        this.container.put("amount", 0);
        this.container.put("required", this.required);
    }

    @Override
    public void handlePacket(@NotNull MinecraftPacket minecraftPacket) {
        if (minecraftPacket instanceof PlayerDiggingPacket packet) {
            if (this.getStatus() != Status.IN_PROGRESS) return;
            // Same rule as "click": the exact name of an Item constant. A missing key throws
            // NullPointerException.
            final Item gatherItem = Enum.valueOf(Item.class, Objects.requireNonNull(this.containerKey("gather")));

            // Checked before lastAction is updated, so a wrong-block finish fails without being
            // recorded.
            if (gatherItem != packet.getBlock().material() && packet.getAction() == PlayerDiggingPacket.Action.FINISHED_DIGGING) {
                this.compareAndSetStatus(Status.IN_PROGRESS, Status.FAILED);
                return;
            }

            // getAndSet records this action and returns the one before it. For example, START then
            // FINISH counts, but START, FINISH, FINISH fails on the second FINISH, because the
            // action before it was a FINISH.
            final PlayerDiggingPacket.Action previous = this.lastAction.getAndSet(packet.getAction());
            if (packet.getAction() == PlayerDiggingPacket.Action.FINISHED_DIGGING && previous != PlayerDiggingPacket.Action.STARTED_DIGGING) {
                this.compareAndSetStatus(Status.IN_PROGRESS, Status.FAILED);
                return;
            }

            // Only finishes reach the count; starts are recorded above and fall through.
            if (gatherItem == packet.getBlock().material() && packet.getAction() == PlayerDiggingPacket.Action.FINISHED_DIGGING) {
                final int currentAmount = this.amount.incrementAndGet();
                this.container.put("amount", currentAmount);
                if (currentAmount >= this.required) this.compareAndSetStatus(Status.IN_PROGRESS, Status.COMPLETED);
            }
        }
    }

    @Override
    @NotNull public Collection<ItemSlot> giveItems() {
        // Each tool is given as a single item.
        return Arrays.asList(
                new ItemSlot(36, 1, Item.IRON_PICKAXE),
                new ItemSlot(37, 1, Item.IRON_AXE)
        );}

    @Override public void destroy() { if (this.limboPlayer != null) this.bossBar.removeViewer(this.limboPlayer.getProxyPlayer()); }
}
