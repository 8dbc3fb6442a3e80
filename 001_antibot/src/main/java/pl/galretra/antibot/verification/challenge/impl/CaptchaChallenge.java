/*
 * Draws a five-character random code as black dust particles in front of a player held still at
 * 500,500,500, mixed with grey decoy characters. The player must type the code in chat. initialize
 * computes both point lists once. A single-thread scheduler then resends every particle every 75
 * ms until destroy shuts it down. In handleChatMessage, a wrong line sets FAILED. A matching line
 * writes amount 1, which equals the required value of 1. This class never sets COMPLETED itself.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;
import pl.galretra.antibot.network.packet.server.DisplayParticlePacket;
import pl.galretra.antibot.util.ConversionUtil;
import pl.galretra.antibot.util.ImageUtil;
import pl.galretra.antibot.util.StringUtil;
import pl.galretra.antibot.verification.challenge.Challenge;

public class CaptchaChallenge extends Challenge {
    private volatile LimboPlayer limboPlayer;
    private ScheduledExecutorService executorService;
    private final AtomicInteger amount = new AtomicInteger(0);
    private final AtomicBoolean destroyed = new AtomicBoolean(false);

    public CaptchaChallenge(@NotNull Map<String, Object> container) { super(container); }

    @Override
    public void initialize(@NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        this.limboPlayer.getProxyPlayer().clearTitle();
        this.bossBar.addViewer(this.limboPlayer.getProxyPlayer());
        // Falling is disabled so the player stays at this point. At yaw 0 and pitch 0 the player
        // faces the text, which is drawn about five blocks along z.
        this.limboPlayer.teleport(500, 500, 500, 0, 0);
        this.limboPlayer.disableFalling();
        this.amount.set(0);
        this.container.put("amount", 0);
        this.container.put("required", 1);
        this.container.put("code", StringUtil.randomString(5));

        Collection<Position> correctCodePoints = new ArrayList<>();
        Collection<Position> fakeCodePoints = new ArrayList<>();

        int offsetX = 6, factor = -3;

        // Characters are spaced 3 apart in descending x, starting at 6, so five characters sit at
        // 6, 3, 0, -3 and -6. Each character gets its own random vertical shift within ±1.5.
        for (char c : this.container.get("code").toString().toCharArray()) {
            double currentOffsetX = offsetX;
            double currentOffsetY = ThreadLocalRandom.current().nextDouble(-1.5, 1.5);
            ConversionUtil.imageToPoints(ImageUtil.stringToBufferedImage(String.valueOf(c)))
                    .stream().map(position -> position.add(currentOffsetX, currentOffsetY, 0.0)).forEach(correctCodePoints::add);
            offsetX += factor;
        }

        // The container's "fake-code-length" sets the number of decoys, default 4. Each decoy gets
        // a random x within ±6.5, so it can overlap the real characters, plus a z offset of 0.5 to
        // 1.5.
        for (int i = 0; i < this.containerKey("fake-code-length", 4); i++) {
            double currentOffsetX = ThreadLocalRandom.current().nextDouble(-6.5, 6.5);
            double currentOffsetY = ThreadLocalRandom.current().nextDouble(-1.5, 1.5);
            double currentOffsetZ = ThreadLocalRandom.current().nextDouble(0.5, 1.5);
            ConversionUtil.imageToPoints(ImageUtil.stringToBufferedImage(StringUtil.randomString(1)))
                    .stream().map(point -> point.add(currentOffsetX, currentOffsetY, currentOffsetZ)).forEach(fakeCodePoints::add);
        }

        // Each challenge owns its own scheduler thread, which destroy stops.
        this.executorService = Executors.newSingleThreadScheduledExecutor();
        this.executorService.scheduleAtFixedRate(() -> {
            // Layout points are shifted by (500, 502.5, 505): the teleport point raised 2.5 and
            // moved 5 along z. Real characters are drawn in black and decoys in grey. "scale"
            // (default 1) is reread on every tick.
            correctCodePoints.forEach(point -> { this.limboPlayer.writePacketAndFlush(new DisplayParticlePacket(DisplayParticlePacket.Particle.DUST, true, true, point.add(500.0, 502.5, 505.0), 0, 0, 0, 0, 1, Arrays.asList(new Color(0, 0, 0), containerKey("scale", 1).floatValue()))); });
            fakeCodePoints.forEach(point -> { this.limboPlayer.writePacketAndFlush(new DisplayParticlePacket(DisplayParticlePacket.Particle.DUST, true, true, point.add(500.0, 502.5, 505.0), 0, 0, 0, 0, 1, Arrays.asList(new Color(69, 69, 69), containerKey("scale", 1).floatValue()))); });
        }, 0, 75, TimeUnit.MILLISECONDS);
    }

    /**
     * Packets are ignored; only chat matters here.
     */
    @Override public void handlePacket(@NotNull MinecraftPacket minecraftPacket) {}

    @Override
    public void handleChatMessage(@NotNull String message) {
        if (this.getStatus() != Status.IN_PROGRESS) return;

        // The match is exact and case-sensitive. compareAndSet moves only out of IN_PROGRESS.
        if (!message.equals(this.container.get("code"))) this.compareAndSetStatus(Status.IN_PROGRESS, Status.FAILED);
        if (this.getStatus() == Status.FAILED) return;

        // Reached only by a matching message while the challenge is still in progress.
        this.container.put("amount", this.amount.incrementAndGet());
    }

    @Override
    public void destroy() {
        // The flag makes cleanup run once; repeated calls return at once.
        if (!this.destroyed.compareAndSet(false, true)) return;
        if (this.limboPlayer != null) this.bossBar.removeViewer(this.limboPlayer.getProxyPlayer());
        // shutdownNow cancels the repeating particle task.
        if (this.executorService != null) this.executorService.shutdownNow();
    }
}
