/*
 * Makes the player walk onto random marked spots and counts each arrival in the shared container.
 * initialize stores a required count and a first target, then starts a single-thread scheduler
 * that sends a dust particle above the current target every 250 ms, so the marker follows whenever
 * the target moves. handlePacket compares each reported position with the target; a hit raises
 * amount and picks a new target. destroy does its cleanup at most once: it removes the boss bar
 * viewer and stops the scheduler.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.awt.Color;
import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;
import pl.galretra.antibot.network.packet.client.PlayerPositionPacket;
import pl.galretra.antibot.network.packet.server.DisplayParticlePacket;
import pl.galretra.antibot.verification.challenge.Challenge;

/**
 * Implementacja wyzwania: "Podejdź do platformy X razy"
 */
public class WalkToChallenge extends Challenge {
    private volatile LimboPlayer limboPlayer;
    private ScheduledExecutorService executorService;
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    public WalkToChallenge(@NotNull Map<String, Object> container) {
        super(container);
    }

    @Override
    public void initialize(final @NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        super.bossBar.addViewer(this.limboPlayer.getProxyPlayer());

        super.container.put("amount", 0);
        // The upper bound is exclusive, so 3 or 4 arrivals are required.
        super.container.put("required", ThreadLocalRandom.current().nextInt(3, 5));
        // X and Z are whole numbers from 3 to 8 plus 0.5, for example 5.5 and 7.5, and Y is fixed
        // at 100.
        super.container.put("expectedPosition", new Position(
                ThreadLocalRandom.current().nextInt(3, 9) + 0.5D, 100D, ThreadLocalRandom.current().nextInt(3, 9) + 0.5D
        ));

        this.executorService = Executors.newSingleThreadScheduledExecutor();
        // The task runs on its own thread, starting with no delay, and reads expectedPosition from
        // the container on every tick. A target replaced by handlePacket therefore shows up within
        // 250 ms.
        this.executorService.scheduleAtFixedRate(() -> {
            // Colour channels are read as 0–255 integers and divided by 255, so red 128 becomes
            // about 0.502. java.awt.Color throws IllegalArgumentException for components outside
            // 0..1. The marker is raised 2.5 above the target.
            this.limboPlayer.writePacketAndFlush(new DisplayParticlePacket(
                    DisplayParticlePacket.Particle.DUST, true, true,
                    Objects.requireNonNull(super.containerKey("expectedPosition", Position.ZERO)).add(0D, 2.5D, 0D),
                    0F, 0F, 0F, 0F, 3,
                    Arrays.asList(
                            new Color(
                                    super.containerKey("red", 255).intValue() / 255F,
                                    super.containerKey("green", 255).intValue() / 255F,
                                    super.containerKey("blue", 255).intValue() / 255F),
                            Float.valueOf(super.containerKey("scale", 1).intValue())
                    )
            ));
        }, 0L, 250L, TimeUnit.MILLISECONDS);
    }

    @Override
    public void handlePacket(final @NotNull MinecraftPacket minecraftPacket) {
        if (minecraftPacket instanceof PlayerPositionPacket packet) {
            // A hit is a reported position within 0.65 of the target. The new target is drawn from
            // the same 3–8 range and can equal the old one.
            if (super.containerKey("expectedPosition", Position.ZERO).distanceTo(packet.getPosition()) <= 0.65D) {
                super.container.put("amount", super.containerKey("amount", 0) + 1);
                super.container.put("expectedPosition", new Position(
                        ThreadLocalRandom.current().nextInt(3, 9) + 0.5D, 100D, ThreadLocalRandom.current().nextInt(3, 9) + 0.5D
                ));
            }
        }
    }

    @Override
    public void destroy() {
        // compareAndSet makes repeated destroy calls return early, so the viewer removal and the
        // shutdown happen only once.
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }

        if (limboPlayer != null) super.bossBar.removeViewer(limboPlayer.getProxyPlayer());
        // shutdownNow stops the repeating particle task; without it the scheduler thread keeps
        // sending packets.
        if (this.executorService != null) this.executorService.shutdownNow();
    }
}
