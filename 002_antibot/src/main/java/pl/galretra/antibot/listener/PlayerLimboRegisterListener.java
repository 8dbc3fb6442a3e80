/*
 * Decides, on each LimboAPI login-registration event, whether a joining player is sent into the
 * challenge limbo. Three checks can skip the player: online-mode players when the configuration
 * says to ignore them, clients whose protocol version is not in the supported list, and names
 * already present in the shared cache. Otherwise a join callback spawns the player into the
 * injected limbo with a handler obtained from the injector.
 */
package pl.galretra.antibot.listener;

import com.github.benmanes.caffeine.cache.Cache;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.network.ProtocolVersion;

import java.util.Collection;
import java.util.List;

import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.event.LoginLimboRegisterEvent;

import pl.galretra.antibot.challenge.handler.ChallengeLimboLimboHandler;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.commons_inject.Injector;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;

public class PlayerLimboRegisterListener {
    private final Limbo limbo;
    private final Injector injector;
    private final Configuration configuration;
    private final Cache<String, Object> cache;

    @Inject
    public PlayerLimboRegisterListener(Limbo limbo, Injector injector, Configuration configuration, Cache<String, Object> cache) {
        this.limbo = limbo;
        this.cache = cache;
        this.injector = injector;
        this.configuration = configuration;
    }

    /**
     * PostOrder.FIRST runs this ahead of later-ordered subscribers, so the join callback is
     * registered early.
     */
    @Subscribe(order = PostOrder.FIRST)
    public void onPlayerLimboRegisterEvent(LoginLimboRegisterEvent event) {
        if (this.configuration.ignoreOnlineModePlayers && event.getPlayer().isOnlineMode()) {
            return;
        }
        if (!supportedVersions.contains(event.getPlayer().getProtocolVersion())) {
            return;
        }
        // Any non-null cache entry under the profile name skips the player; the stored value is
        // never read, and the name is matched exactly as given.
        if (this.cache.getIfPresent(event.getPlayer().getGameProfile().getName()) != null) {
            return;
        }
        // Spawning is deferred to join time, and the handler is requested from the injector only
        // when the callback runs, not at registration.
        event.addOnJoinCallback(() -> this.limbo.spawnPlayer(event.getPlayer(), this.injector.inject(ChallengeLimboLimboHandler.class)));
    }

    /**
     * Membership is exact, so any version absent from this list, such as anything after
     * MINECRAFT_1_20_3, is let through without a challenge.
     */
    protected static final Collection<ProtocolVersion> supportedVersions = List.of(ProtocolVersion.MINECRAFT_1_16, ProtocolVersion.MINECRAFT_1_16_1, ProtocolVersion.MINECRAFT_1_16_2, ProtocolVersion.MINECRAFT_1_16_3, ProtocolVersion.MINECRAFT_1_16_4, ProtocolVersion.MINECRAFT_1_17, ProtocolVersion.MINECRAFT_1_17_1, ProtocolVersion.MINECRAFT_1_18, ProtocolVersion.MINECRAFT_1_18_2, ProtocolVersion.MINECRAFT_1_19, ProtocolVersion.MINECRAFT_1_19_1, ProtocolVersion.MINECRAFT_1_19_3, ProtocolVersion.MINECRAFT_1_19_4, ProtocolVersion.MINECRAFT_1_20, ProtocolVersion.MINECRAFT_1_20_2, ProtocolVersion.MINECRAFT_1_20_3);
}
