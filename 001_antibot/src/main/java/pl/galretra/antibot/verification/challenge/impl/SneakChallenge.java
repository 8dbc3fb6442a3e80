/*
 * Counts how many times the player starts sneaking and marks the challenge COMPLETED once that
 * count reaches a random target. initialize must run first: it binds the player, shows the boss
 * bar, draws the target and resets all tracking state, copying amount and required into the shared
 * container. handlePacket accepts two sneak signals, entity actions and input flags, and both feed
 * the one amount counter. A START_SNEAKING entity action that follows another START with no STOP
 * between them fails the challenge. destroy detaches the boss bar.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.packet.client.EntityActionPacket;
import pl.galretra.antibot.network.packet.client.PlayerInputPacket;
import pl.galretra.antibot.verification.challenge.Challenge;

/**
 * Implementacja wyzwania: "Kuc X razy"
 */
public class SneakChallenge extends Challenge {
    private volatile LimboPlayer limboPlayer;
    private final AtomicInteger amount = new AtomicInteger(0);
    /**
     * Starts at STOP_SNEAKING so that the very first START_SNEAKING counts instead of failing.
     */
    private final AtomicReference<EntityActionPacket.Action> lastAction = new AtomicReference<>(EntityActionPacket.Action.STOP_SNEAKING);
    private final AtomicBoolean lastSneakState = new AtomicBoolean(false); // Tracking sneak state for PlayerInputPacket
    private volatile int required;

    public SneakChallenge(@NotNull Map<String, Object> container) {
        super(container);
    }

    @Override
    public void initialize(final @NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        super.bossBar.addViewer(this.limboPlayer.getProxyPlayer());

        // nextInt's upper bound is exclusive, so the target is 1 to 4 sneaks.
        required = ThreadLocalRandom.current().nextInt(1, 5);
        amount.set(0);
        lastAction.set(EntityActionPacket.Action.STOP_SNEAKING);
        lastSneakState.set(false);

        super.container.put("amount", 0);
        super.container.put("required", required);
    }

    @Override
    public void handlePacket(final @NotNull MinecraftPacket minecraftPacket) {
        // Once the status is COMPLETED or FAILED, later packets change nothing.
        if (super.getStatus() != Status.IN_PROGRESS) return;

        if (minecraftPacket instanceof EntityActionPacket packet) {
            if (packet.getAction() != EntityActionPacket.Action.START_SNEAKING && packet.getAction() != EntityActionPacket.Action.STOP_SNEAKING)
                return;

            // Example with required 2: START (previous STOP) gives amount 1, then STOP, then START
            // gives amount 2 and completes. A START followed by another START fails on the second
            // one.
            EntityActionPacket.Action previous = lastAction.getAndSet(packet.getAction());
            if (previous != EntityActionPacket.Action.STOP_SNEAKING && packet.getAction() == EntityActionPacket.Action.START_SNEAKING) {
                super.compareAndSetStatus(Status.IN_PROGRESS, Status.FAILED);
                return;
            }

            if (packet.getAction() == EntityActionPacket.Action.START_SNEAKING) {
                int currentAmount = amount.incrementAndGet();
                super.container.put("amount", currentAmount);
                if (currentAmount >= required)
                    super.compareAndSetStatus(Status.IN_PROGRESS, Status.COMPLETED);
            }
        } else if (minecraftPacket instanceof PlayerInputPacket inputPacket) {
            // PlayerInputPacket carries the shift flag (bit 0x20)
            boolean isSneaking = (inputPacket.getFlags() & 0x20) != 0;
            // Only a change from not sneaking to sneaking counts, so repeated input packets with
            // the flag held add nothing.
            boolean wasSneaking = lastSneakState.getAndSet(isSneaking);
            
            // Rising edge: sneaking detected
            if (isSneaking && !wasSneaking) {
                int currentAmount = amount.incrementAndGet();
                super.container.put("amount", currentAmount);
                if (currentAmount >= required)
                    super.compareAndSetStatus(Status.IN_PROGRESS, Status.COMPLETED);
            }
        }
    }

    @Override
    public void destroy() {
        // Skips the removal when destroy runs before initialize has bound a player.
        if (limboPlayer != null) super.bossBar.removeViewer(limboPlayer.getProxyPlayer());
    }
}
