/*
 * Gives the player a random food and counts how many times they keep using it for 1.5 seconds.
 * initialize picks a Food, stores its required count, creates a scheduler and sends a
 * PlayerHealthPacket with values 20, 0, 0. A PlayerItemUsePacket starts one timer. If no ITEM_USE
 * digging packet arrives first, the timer raises amount and sends EntityEventPacket(1, 9). An
 * earlier ITEM_USE cancels the timer. This class only writes amount and never sets the status
 * itself. destroy sends 20, 20, 0.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.AllArgsConstructor;

import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.packet.client.PlayerDiggingPacket;
import pl.galretra.antibot.network.packet.client.PlayerItemUsePacket;
import pl.galretra.antibot.network.packet.server.EntityEventPacket;
import pl.galretra.antibot.network.packet.server.PlayerHealthPacket;
import pl.galretra.antibot.verification.challenge.Challenge;

public class EatFoodChallenge extends Challenge {
    private volatile LimboPlayer limboPlayer;
    private final AtomicBoolean eating = new AtomicBoolean(false);
    private final AtomicInteger amount = new AtomicInteger(0);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);
    private ScheduledExecutorService executorService;

    public EatFoodChallenge(@NotNull Map<String, Object> container) { super(container); }

    @Override
    public void initialize(@NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        this.bossBar.addViewer(this.limboPlayer.getProxyPlayer());
        this.eating.set(false);
        this.amount.set(0);
        this.container.put("amount", 0);
        // Picks uniformly among the Food constants. The enum itself is stored, so "food" must be
        // read back as Food.
        this.container.put("food", Food.values()[ThreadLocalRandom.current().nextInt(Food.values().length)]);
        // The BEEF default cannot apply here, because the previous line has just stored "food".
        // required is 3 or 4.
        this.container.put("required", this.<Food>containerKey("food", Food.BEEF).required);
        this.executorService = Executors.newSingleThreadScheduledExecutor();
        this.limboPlayer.writePacketAndFlush(new PlayerHealthPacket(20, 0, 0));
    }

    @Override
    public void handlePacket(@NotNull MinecraftPacket minecraftPacket) {
        // Once the status leaves IN_PROGRESS, every packet is ignored.
        if (this.getStatus() != Status.IN_PROGRESS) return;

        if (minecraftPacket instanceof PlayerDiggingPacket packet) {
            // An ITEM_USE digging action ends the current use: the flag is cleared and the pending
            // timer is cancelled without interrupting it, so ending before 1.5 s counts nothing.
            if (packet.getAction() == PlayerDiggingPacket.Action.ITEM_USE) {
                this.eating.set(false);
                Optional.ofNullable(this.<ScheduledFuture<?>>containerKey("scheduledFuture")).ifPresent(scheduledFuture -> scheduledFuture.cancel(false));
            }
        } else if (minecraftPacket instanceof PlayerItemUsePacket) {
            // Allows only one timer at a time; use packets that arrive while a timer is pending
            // are ignored.
            if (!this.eating.compareAndSet(false, true)) return;

            // The future is kept in the container so the ITEM_USE branch can cancel it. Each use
            // overwrites it.
            this.container.put("scheduledFuture", this.executorService.schedule(() -> {
                // The flag's true-to-false switch is claimed by only one of the timer and the
                // ITEM_USE branch. If the ITEM_USE branch cleared it first, the timer does
                // nothing.
                if (!this.eating.compareAndSet(true, false)) return;
                this.container.put("amount", this.amount.incrementAndGet());
                this.limboPlayer.writePacketAndFlush(new EntityEventPacket(1, 9));
            }, 1500, TimeUnit.MILLISECONDS));
        }
    }

    @Override
    @NotNull public Collection<ItemSlot> giveItems() {
        // Stack size is random from required to required+5, since the upper bound is exclusive;
        // POTATO, with required 4, gives 4 to 9. Before initialize, "food" is unset and the BEEF
        // default gives 3 to 8 cooked beef.
        return Collections.singletonList(new ItemSlot(36, ThreadLocalRandom.current().nextInt(this.<Food>containerKey("food", Food.BEEF).required, this.<Food>containerKey("food", Food.BEEF).required+6), this.<Food>containerKey("food", Food.BEEF).item));
    }

    @Override public void destroy() {
        // Cleanup runs once only.
        if (!this.destroyed.compareAndSet(false, true)) return;
        if (this.limboPlayer != null) {
            this.bossBar.removeViewer(this.limboPlayer.getProxyPlayer());
            this.limboPlayer.writePacketAndFlush(new PlayerHealthPacket(20, 20, 0));
        }
        // shutdownNow also drops any pending eating timer.
        if (this.executorService != null) this.executorService.shutdownNow();
    }

    /**
     * Each food pairs the item handed out with the count written to "required".
     */
    @AllArgsConstructor
    enum Food {
        BEEF(Item.COOKED_BEEF, 3),
        POTATO(Item.BAKED_POTATO, 4),
        FISH(Item.COOKED_FISH, 4),
        PUMPKIN(Item.PUMPKIN_PIE, 3),
        ;
        private final Item item;
        private final int required;
    }
}
