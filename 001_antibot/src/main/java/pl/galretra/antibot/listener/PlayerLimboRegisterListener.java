/*
 * Decides, when a player is registered in the login limbo, whether that player must pass the
 * antibot verification limbo. The constructor builds an in-memory username-to-UUID cache and
 * starts an asynchronous preload from VerifiedPlayerService. onPlayerLimboRegister refuses
 * protocol versions outside the supported range. It then skips players who are cached, hold the
 * bypass permission or are connected through Geyser. Every other player gets an on-join callback
 * that spawns them into the shared Limbo with a new LimboSessionHandlerImpl, whose success
 * callback fills the cache and saves the player through the service.
 */
package pl.galretra.antibot.listener;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.Objects;
import java.util.UUID;

import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.LimboFactory;
import net.elytrium.limboapi.api.event.LoginLimboRegisterEvent;
import net.kyori.adventure.text.Component;

import org.geysermc.geyser.api.GeyserApi;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libs.pl.galretra.commons.inject.annotation.Inject;
import pl.galretra.antibot.verification.LimboSessionHandlerImpl;
import pl.galretra.antibot.verification.persistence.VerifiedPlayerService;

public class PlayerLimboRegisterListener {

    private final Limbo limbo;
    private final Logger logger;
    private final ProxyServer server;
    private final LimboFactory limboFactory;
    /**
     * Looked up once at construction and checked before every GeyserApi call, so Geyser classes
     * are touched only when the plugin is present.
     */
    private final boolean geyserLoaded;
    private final Configuration configuration;
    /**
     * Maps verified usernames to UUIDs, but only the presence of a key is ever checked. It is
     * built with no size bound or expiry.
     */
    private final Cache<String, UUID> cache;
    private final VerifiedPlayerService verifiedPlayerService;

    @Inject
    public PlayerLimboRegisterListener(
            @NotNull final Limbo limbo,
            @NotNull final Logger logger,
            @NotNull final ProxyServer server,
            @NotNull final LimboFactory limboFactory,
            @NotNull final Configuration configuration,
            @NotNull final VerifiedPlayerService verifiedPlayerService
    ) {
        this.limbo = limbo;
        this.logger = logger;
        this.server = server;
        this.limboFactory = limboFactory;
        this.configuration = configuration;
        this.verifiedPlayerService = verifiedPlayerService;
        this.geyserLoaded = this.server.getPluginManager().getPlugin("geyser").isPresent();
        this.cache = CacheBuilder.newBuilder().build();
        // The preload is asynchronous and the constructor does not wait for it. A failure is only
        // logged, and the cache then fills from new verifications alone.
        this.verifiedPlayerService.loadAllToCache(this.cache).whenComplete((loaded, throwable) -> {
            if (throwable != null) {
                this.logger.error("Failed to preload cache from database", throwable);
            }
        });
    }

    /**
     * Inclusive at both ends: value 5 with min 5 and max 10 gives true, and value 11 gives false.
     * The Integer arguments are unboxed, so a null would throw.
     */
    protected static boolean isInRange(
            @NotNull final Integer value,
            @NotNull final Integer min,
            @NotNull final Integer max
    ) {
        return value >= min && value <= max;
    }

    /**
     * Short.MAX_VALUE is the highest priority value Velocity accepts, so this listener runs before
     * lower-priority listeners of the same event.
     */
    @Subscribe(priority = Short.MAX_VALUE)
    public void onPlayerLimboRegister(
            @NotNull final LoginLimboRegisterEvent event
    ) {
        // Runs before every other check, so a protocol outside the 1.16 to 1.21.11 constants is
        // disconnected even when the player is cached or has the bypass permission.
        if (!isInRange(
                event.getPlayer().getProtocolVersion().getProtocol(),
                ProtocolVersion.MINECRAFT_1_16.getProtocol(),
                ProtocolVersion.MINECRAFT_1_21_11.getProtocol()
        )) {
            event.getPlayer().disconnect(Component.translatable("velocity.error.player-connection-error"));
            return;
        }

        final String username = event.getPlayer().getUsername();
        // The cache is checked first so returning players skip the permission and Geyser lookups.
        // The key is the username exactly as the player reports it.
        if (!Objects.isNull(this.cache.getIfPresent(username))) {
            this.logger.debug("Player {} found in cache, skipping verification.", username);
            return;
        }

        if (event.getPlayer().hasPermission("antibot.verification.bypass")) {
            return;
        }

        // Players whose UUID Geyser knows as a connection skip verification. The geyserLoaded test
        // keeps GeyserApi.api() from being called without the plugin.
        if (this.geyserLoaded && Objects.nonNull(GeyserApi.api().connectionByUuid(event.getPlayer().getUniqueId()))) {
            return;
        }

        event.addOnJoinCallback(() -> {
            // Each join builds its own handler. Its callback updates the cache before starting the
            // database save, so a rejoin is recognised even if the save fails; such a failure is
            // only logged.
            final LimboSessionHandlerImpl handler = new LimboSessionHandlerImpl(
                    this.logger,
                    this.server,
                    this.limboFactory,
                    this.configuration,
                    verifiedPlayer -> {
                        // cache update
                        this.cache.put(verifiedPlayer.getUsername(), verifiedPlayer.getUniqueId());

                        // database save (async)
                        this.verifiedPlayerService
                                .markVerified(verifiedPlayer.getUsername(), verifiedPlayer.getUniqueId())
                                .whenComplete((result, throwable) -> {
                                    if (throwable != null) {
                                        this.logger.error("Failed to save verification for {}", verifiedPlayer.getUsername(), throwable);
                                    } else {
                                        this.logger.debug("Player {} verification saved to database.", verifiedPlayer.getUsername());
                                    }
                                });
                    }
            );
            this.limbo.spawnPlayer(event.getPlayer(), handler);
        });
    }
}
