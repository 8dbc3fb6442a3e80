/*
 * Asks the player to click the block type named by the container's "click" value a random 1 to 4
 * times. Each matching PlayerItemUseOnPacket raises amount, and COMPLETED is set once amount
 * reaches required. Clicking any other block that is not air sets FAILED.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.packet.client.PlayerItemUseOnPacket;
import pl.galretra.antibot.verification.challenge.Challenge;

public class ClickBlockChallenge extends Challenge {
    private volatile LimboPlayer limboPlayer;
    private final AtomicInteger amount = new AtomicInteger(0);
    private volatile int required;

    public ClickBlockChallenge(@NotNull Map<String, Object> container) { super(container); }

    @Override
    public void initialize(@NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        this.bossBar.addViewer(this.limboPlayer.getProxyPlayer());
        // The upper bound of nextInt is exclusive, so required is 1 to 4.
        this.required = ThreadLocalRandom.current().nextInt(1, 5);
        this.amount.set(0);
        this.container.put("amount", 0);
        this.container.put("required", this.required);
    }

    @Override
    public void handlePacket(@NotNull MinecraftPacket minecraftPacket) {
        if (minecraftPacket instanceof PlayerItemUseOnPacket packet) {
            if (this.getStatus() != Status.IN_PROGRESS) return;
            // "click" must hold the exact name of an Item constant and is looked up on every
            // packet. A missing key throws NullPointerException, and an unknown name throws
            // IllegalArgumentException.
            final Item clickItem = Enum.valueOf(Item.class, Objects.requireNonNull(this.containerKey("click")));

            // Clicks on air neither fail nor count.
            if (packet.getBlock().material() != clickItem && packet.getBlock().material() != Item.AIR)
                this.compareAndSetStatus(Status.IN_PROGRESS, Status.FAILED);

            if (packet.getBlock().material() == clickItem) {
                final int currentAmount = this.amount.incrementAndGet();
                this.container.put("amount", currentAmount);
                // compareAndSet leaves the status untouched if another thread has already moved it
                // out of IN_PROGRESS.
                if (currentAmount >= this.required) this.compareAndSetStatus(Status.IN_PROGRESS, Status.COMPLETED);
            }
        }
    }

    @Override
    public void destroy() {
        if (this.limboPlayer != null) this.bossBar.removeViewer(this.limboPlayer.getProxyPlayer());
    }
}
