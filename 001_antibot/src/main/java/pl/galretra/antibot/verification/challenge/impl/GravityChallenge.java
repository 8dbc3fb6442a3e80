/*
 * Makes the player fall repeatedly. initialize enables falling and teleports the player to random
 * x and z in 5000 to 9999 at a startY of 384 to 767. endY is set 17 to 32 blocks below startY.
 * Each position packet at or below endY counts one fall and teleports the player to a fresh spot
 * with new heights. required is drawn from 4 to 11 and only stored; this class never sets the
 * status.
 */
package pl.galretra.antibot.verification.challenge.impl;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicBoolean;

import net.elytrium.limboapi.api.player.LimboPlayer;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.packet.client.PlayerPositionPacket;
import pl.galretra.antibot.verification.challenge.Challenge;

public class GravityChallenge extends Challenge {
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private volatile LimboPlayer limboPlayer;

    public GravityChallenge(@NotNull Map<String, Object> container) { super(container); }

    @Override
    public void initialize(@NotNull LimboPlayer limboPlayer) {
        this.limboPlayer = limboPlayer;
        this.limboPlayer.getProxyPlayer().clearTitle();
        this.bossBar.addViewer(this.limboPlayer.getProxyPlayer());
        this.container.put("amount", 0);
        this.container.put("required", ThreadLocalRandom.current().nextInt(4, 12));
        this.container.put("startY", ThreadLocalRandom.current().nextInt(384, 768));
        // With startY 500, nextInt(468, 484) gives an endY of 468 to 483.
        this.container.put("endY", ThreadLocalRandom.current().nextInt(this.containerKey("startY", 384)-32, this.containerKey("startY", 384)-16));
        this.limboPlayer.enableFalling();
        // The int cast works because the stored startY is a boxed Integer from nextInt.
        this.limboPlayer.teleport(ThreadLocalRandom.current().nextInt(5000, 10_000), (int) this.container.get("startY"), ThreadLocalRandom.current().nextInt(5000, 10_000), 0, 0);
    }

    @Override
    public void handlePacket(@NotNull MinecraftPacket minecraftPacket) {
        if (minecraftPacket instanceof PlayerPositionPacket packet) {
            // The lock lets only one position packet per fall count and re-teleport. It is freed
            // only once the client is seen above endY again, so the low packets it sends before the
            // re-teleport arrives are dropped and one fall counts once.
            if (packet.getPosition().y() > this.<Integer>containerKey("endY", 0)) this.lock.set(false);
            else if (this.lock.compareAndSet(false, true)) {
                // The fall count lives only in the container, with no separate counter.
                this.container.put("amount", this.<Integer>containerKey("amount", 0) + 1);
                this.container.put("startY", ThreadLocalRandom.current().nextInt(384, 768));
                // endY is recomputed from the new startY, so the threshold always follows the
                // latest teleport.
                this.container.put("endY", ThreadLocalRandom.current().nextInt(this.containerKey("startY", 384)-32, this.containerKey("startY", 384)-16));
                this.limboPlayer.teleport(ThreadLocalRandom.current().nextInt(5000, 10_000), (int) this.container.get("startY"), ThreadLocalRandom.current().nextInt(5000, 10_000), 0, 0);
            }
        }
    }

    /**
     * Only removes the boss bar; falling stays enabled.
     */
    @Override public void destroy() { if (this.limboPlayer != null) this.bossBar.removeViewer(this.limboPlayer.getProxyPlayer()); }
}
