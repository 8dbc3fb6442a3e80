/*
 * Runs one player's verification inside a limbo world. onSpawn sets the player up, may check the
 * address in the background, and starts a task that runs every 250 ms. Each run either updates the
 * active challenge or, when no challenge is active, takes the next step from a queue copied from
 * configuration. An empty queue means the player passed: it sends a title, fires events,
 * disconnects and adds the player to the cache. The packet, chat and move callbacks record brand
 * and settings packets and pass packets to the active challenge. A timeout disconnects unfinished
 * players, and onDisconnect cancels both tasks.
 */
package pl.galretra.antibot.verification;

import com.google.gson.Gson;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import com.velocitypowered.proxy.protocol.packet.ClientSettingsPacket;
import com.velocitypowered.proxy.protocol.packet.PluginMessagePacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.LimboFactory;
import net.elytrium.limboapi.api.LimboSessionHandler;
import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import pl.galretra.antibot.api.event.PlayerChallengeCompletedEvent;
import pl.galretra.antibot.api.event.PlayerChallengeFailedEvent;
import pl.galretra.antibot.api.event.PlayerVerificationCompletedEvent;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libs.com.ezylang.evalex.Expression;
import pl.galretra.antibot.network.minecraft.position.Position;
import pl.galretra.antibot.network.packet.client.PlayerItemUseOnPacket;
import pl.galretra.antibot.network.packet.client.PlayerPositionPacket;
import pl.galretra.antibot.network.packet.server.WindowOpenPacket;
import pl.galretra.antibot.util.MessageUtil;
import pl.galretra.antibot.util.ResourceUtil;
import pl.galretra.antibot.verification.challenge.Challenge;
import pl.galretra.antibot.verification.challenge.impl.CaptchaChallenge;
import pl.galretra.antibot.verification.challenge.impl.GravityChallenge;
import pl.galretra.antibot.wrapper.IpApiWrapper;

public class LimboSessionHandlerImpl implements LimboSessionHandler {

    /**
     * Filled once in the static block. Each send passes copy(), so the shared buffer's read
     * position is never used up.
     */
    protected static final ByteBuf brand = Unpooled.buffer();

    /**
     * Shared by all sessions. Every tick task and timeout runs on these four threads.
     */
    protected static final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(4);

    protected static final Gson gson = new Gson();

    /**
     * A bundled ISP list, checked in addition to the ISP list from configuration.
     */
    protected static final Collection<String> blockedIsp =
            Arrays.stream(gson.fromJson(ResourceUtil.readResource("data/blocked_isp.json"), String[].class)).toList();

    private final Logger logger;
    private final ProxyServer server;
    private final LimboFactory limboFactory;
    private final Configuration configuration;
    private final Consumer<Player> cacheAddConsumer;
    /**
     * A separate copy for each handler, taken in order, one step per idle tick. It is a concurrent
     * queue because the ticks run on pool threads.
     */
    private final Queue<Challenge.Procedure> verificationProcedure;

    private LimboPlayer player;
    /**
     * Volatile because the tick task writes it while packet and chat callbacks read it on other
     * threads. Readers copy it to a local first, so a null written between the check and the use
     * cannot reach them.
     */
    private volatile Challenge challenge;

    private ScheduledFuture<?> scheduledFuture;
    private ScheduledFuture<?> sessionTimeoutFuture;

    /**
     * Set by onGeneric when the packets arrive. The tick task reads them for expressions and for
     * BRAND_CHECK and SETTINGS_CHECK.
     */
    private volatile boolean
            receivedClientBrand,
            receivedClientSettings;

    public LimboSessionHandlerImpl(
            @NotNull Logger logger,
            @NotNull ProxyServer server,
            @NotNull LimboFactory limboFactory,
            @NotNull Configuration configuration,
            @NotNull Consumer<Player> cacheAddConsumer
    ) {
        this.logger = logger;
        this.server = server;
        this.limboFactory = limboFactory;
        this.configuration = configuration;
        this.cacheAddConsumer = cacheAddConsumer;
        this.verificationProcedure = new ConcurrentLinkedQueue<>(configuration.settings.verificationProcedureEntries);

        this.receivedClientBrand = false;
        this.receivedClientSettings = false;
    }

    static {
        ProtocolUtils.writeString(brand, "AntiBot (www.server.example)");
    }

    /**
     * Stops the pool for every session and interrupts running tasks. A stopped pool rejects new
     * schedules, so no later session can start its tasks.
     */
    public static void shutdownExecutorService() {
        executorService.shutdownNow();
    }

    @Override
    public void onSpawn(@NotNull Limbo limbo, @NotNull LimboPlayer player) {
        this.player = player;
        this.player.sendAbilities(0, 0.1f, 0.1f);
        this.player.writePacketAndFlush(new PluginMessagePacket("minecraft:brand", brand.copy()));
        this.player.disableFalling();
        // x and z are drawn from [1000, 10000) and y from [256, 2048). The upper bounds are
        // exclusive.
        this.player.teleport(
                ThreadLocalRandom.current().nextInt(1000, 10000), ThreadLocalRandom.current().nextInt(256, 2048),
                ThreadLocalRandom.current().nextInt(1000, 10000), 0f, 0f
        );

        if (configuration.settings.analyzeAddresses) {
            // Runs in the background, and nothing waits for it, so the result may arrive while
            // challenges are already running. A non-success response becomes null and then an
            // empty Optional, so it is skipped.
            IpApiWrapper.analyzeAddressAsync(player.getProxyPlayer().getRemoteAddress().getAddress().getHostAddress())
                    .thenApply(response -> response.status == IpApiWrapper.AnalyzeResponse.Status.success ? response : null)
                    .thenApply(Optional::ofNullable)
                    .thenAccept(optional -> optional.ifPresent(response -> {
                        // Either the full country name or the country code can match. Each return
                        // stops the later checks once the player has been disconnected.
                        if (configuration.settings.blockedCountries.contains(response.country) || configuration.settings.blockedCountries.contains(response.countryCode)) {
                            this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage)));
                            logger.info("Player {} has failed 'Blocked Countries' and got disconnected. ({})", this.player.getProxyPlayer().getUsername(), response.country);
                            return;
                        }

                        if (configuration.settings.blockedIsp.contains(response.isp) || blockedIsp.contains(response.isp)) {
                            this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage)));
                            logger.info("Player {} has failed 'Blocked ISP' and got disconnected. ({})", this.player.getProxyPlayer().getUsername(), response.isp);
                            return;
                        }

                        // Both flags are unboxed on the next line. The assert only checks that
                        // they are non-null when assertions are enabled.
                        assert response.proxy != null && response.hosting != null;
                        if (response.proxy || response.hosting) {
                            // Proxy or hosting addresses are only disconnected when
                            // preventProxyConnections is on. Otherwise they pass.
                            if (configuration.settings.preventProxyConnections) {
                                this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage)));
                                logger.info("Player {} has failed 'VPN, Proxy or Hosting' and got disconnected.", this.player.getProxyPlayer().getUsername());
                            }
                        }
                    }));
        }

        MessageUtil.sendTitle(this.player.getProxyPlayer(), Title.title(
                        MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationStartedTitle)),
                        MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationStartedSubTitle)),
                        Title.Times.times(Duration.ofMillis(250L), Duration.ofMillis(2500L), Duration.ofMillis(500L)))
        );

        // First run after 750 ms, then every 250 ms. Fixed-rate runs of one task never overlap, so
        // the queue's check and remove below run on one thread at a time.
        this.scheduledFuture = executorService.scheduleAtFixedRate(
                () -> Optional.ofNullable(this.challenge).ifPresentOrElse(
                        challenge -> {
                            // Compare-and-set changes only IN_PROGRESS, so a FAILED status stays
                            // FAILED. The bar value checked here was set by the previous tick, so
                            // completion shows one tick after the bar fills.
                            if (challenge.bossBar.progress() >= 1) challenge.compareAndSetStatus(Challenge.Status.IN_PROGRESS, Challenge.Status.COMPLETED);

                            // The challenge is not cleared here, so later ticks repeat the event
                            // and the disconnect until onDisconnect cancels this task.
                            if (challenge.getStatus() == Challenge.Status.FAILED) {
                                server.getEventManager().fireAndForget(new PlayerChallengeFailedEvent(this.player.getProxyPlayer()));
                                this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage)));
                                return;
                            }

                            // The float cast avoids integer division: 3 of 4 gives 0.75. Both
                            // container values must be Integers. Capped at 1, as the bar rejects
                            // more (input past the required count before this tick).
                            challenge.bossBar.progress(Math.min(1f, (float) ((int) challenge.container.get("amount")) / ((int) challenge.container.get("required"))));
                            // Both {times} and {amount} take the required count. {progress} is the
                            // bar value as a whole percent, for example 0.75 gives 75.
                            challenge.bossBar.name(MiniMessage.miniMessage().deserialize(configuration.messages.verificationChallengeBossBar
                                    .replace("{content}", challenge.containerKey("translation", "Missing Translation"))
                                    .replace("{times}", String.valueOf(challenge.container.get("required")))
                                    .replace("{amount}", String.valueOf(challenge.container.get("required")))
                                    .replace("{progress}", String.valueOf(Math.round(challenge.bossBar.progress() * 100f)))
                            ));

                            // A completed challenge still gets this last bar update before it is
                            // destroyed and cleared. The next tick then takes the idle branch.
                            if (challenge.getStatus() != Challenge.Status.COMPLETED) return;

                            this.challenge.destroy();
                            this.challenge = null;
                        },
                        () -> {
                            // Slots 36 to 44 are the hotbar in the player inventory window.
                            // Emptying them removes items a challenge gave, and then the player
                            // goes back to floating at a random spot.
                            IntStream.rangeClosed(36, 44).forEach(slot -> this.player.setInventory(limboFactory.getItem(Item.AIR), slot, 1));
                            this.player.disableFalling();

                            this.player.teleport(
                                    ThreadLocalRandom.current().nextInt(1000, 10000), ThreadLocalRandom.current().nextInt(256, 2048),
                                    ThreadLocalRandom.current().nextInt(1000, 10000), 0f, 0f
                            );

                            // Fires on every idle tick that gets this far, including the first
                            // tick before any challenge and ticks after steps that make no
                            // challenge.
                            server.getEventManager().fireAndForget(new PlayerChallengeCompletedEvent(this.player.getProxyPlayer()));

                            if (verificationProcedure.isEmpty()) {
                                MessageUtil.sendTitle(this.player.getProxyPlayer(), Title.title(
                                        MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationCompletedTitle)),
                                        MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationCompletedSubTitle)),
                                        Title.Times.times(Duration.ofMillis(250L), Duration.ofMillis(2500L), Duration.ofMillis(500L))
                                ));
                                this.player.disconnect();
                                this.server.getEventManager().fireAndForget(new PlayerVerificationCompletedEvent(this.player.getProxyPlayer()));
                                cacheAddConsumer.accept(this.player.getProxyPlayer());
                                return;
                            }

                            // The isEmpty check above keeps remove() from throwing.
                            final Challenge.Procedure procedure = verificationProcedure.remove();

                            // A step with no expression always runs.
                            @SuppressWarnings("java:S5738")
                            final Expression expression = Optional.ofNullable(procedure.expression()).map(Expression::new).orElse(null);

                            try {
                                // A false result drops the step, which was already removed, and
                                // the next tick takes the following one. For example, "ping < 100"
                                // with ping 150 skips the step. random is a fresh coin flip each
                                // time.
                                if (!Objects.isNull(expression) && !expression
                                        .with("onlineMode", this.player.getProxyPlayer().isOnlineMode())
                                        .and("ping", this.player.getPing())
                                        .and("protocol", this.player.getProxyPlayer().getProtocolVersion().getProtocol())
                                        .and("brandCheck", receivedClientBrand)
                                        .and("settingsCheck", receivedClientSettings)
                                        .and("random", ThreadLocalRandom.current().nextBoolean()).evaluate().getBooleanValue()) {
                                    return;
                                }

                                // Only CAPTCHA_CHECK, GRAVITY_CHECK and CHALLENGE set a challenge.
                                // The brand and settings checks leave it null, so the next tick
                                // goes on with the queue.
                                switch (procedure.trigger()) {
                                    case CAPTCHA_CHECK -> {
                                        // Map.ofEntries throws on a null key or value, and the
                                        // catch below logs that.
                                        this.challenge = new CaptchaChallenge(Map.ofEntries(
                                                Map.entry("translation", configuration.messages.verificationTranslationCaptchaRetype),
                                                Map.entry("fake-code-length", configuration.settings.captchaFakeCodeLength)
                                        ));
                                        this.challenge.initialize(this.player);
                                    }
                                    case GRAVITY_CHECK -> {
                                        this.challenge = new GravityChallenge(Map.ofEntries(
                                                Map.entry("translation", configuration.messages.verificationTranslationClientAnalytics)
                                        ));
                                        this.challenge.initialize(this.player);
                                    }
                                    case CHALLENGE -> {
                                        // Picks uniformly from the pool. An empty pool makes
                                        // nextInt throw, which is logged, and the step is lost.
                                        this.challenge = configuration.settings.verificationChallengePool.get(ThreadLocalRandom.current().nextInt(configuration.settings.verificationChallengePool.size())).generateChallenge();

                                        this.player.enableFalling();
                                        // Unlike the other steps, the player is placed at a fixed
                                        // spot with falling enabled before the challenge starts.
                                        this.player.teleport(6.5, 101, 6.5, 0f, 0f);
                                        this.challenge.initialize(this.player);
                                        // These items are cleared from the hotbar on the next idle
                                        // tick.
                                        this.challenge.giveItems().forEach(itemSlot -> this.player.setInventory(limboFactory.getItem(itemSlot.item()), itemSlot.slot(), itemSlot.quantity()));
                                        this.player.getProxyPlayer().sendMessage(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationChallengeChatNotification)
                                                .replace("{notification}", challenge.containerKey("translation", "Missing Translation"))
                                                .replace("{times}", String.valueOf(challenge.container.get("required")))
                                                .replace("{amount}", String.valueOf(challenge.container.get("required")))));
                                    }
                                    case BRAND_CHECK -> {
                                        // Only packets received before this tick count.
                                        if (!receivedClientBrand)
                                            this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage)));
                                    }
                                    case SETTINGS_CHECK -> {
                                        if (!receivedClientSettings)
                                            this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage)));
                                    }
                                }
                            } catch (@NotNull Exception exception) {
                                // Catching here keeps the exception from leaving the task, which
                                // would stop all later runs of a fixed-rate schedule. The failed
                                // step is dropped.
                                this.logger.error("An error occurred while processing verification procedure.", exception);
                            }
                        }
                ),
                750, 250, TimeUnit.MILLISECONDS
        );

        // Counted from spawn and not reset for each step. toSeconds truncates, so 90.5 s becomes
        // 90. onDisconnect cancels it.
        this.sessionTimeoutFuture = executorService.schedule(() -> this.player.getProxyPlayer().disconnect(MiniMessage.miniMessage().deserialize(String.join("<br>", configuration.messages.verificationFailedMessage))),
                configuration.settings.verificationProcedureTimeout.toSeconds(), TimeUnit.SECONDS);
    }

    @Override
    public void onGeneric(@Nullable Object object) {
        // Using an item on a block whose material name equals a container type name opens a window
        // of that type with id 1.
        if (object instanceof PlayerItemUseOnPacket packet) {
            Arrays.stream(WindowOpenPacket.ContainerType.values()).filter(container -> container.name().equals(packet.getBlock().material().name())).findFirst()
                    .ifPresent(container -> this.player.writePacketAndFlush(new WindowOpenPacket(1, container, null)));
        }

        // Only the arrival of these packets counts. Their content is not checked.
        if (object instanceof ClientSettingsPacket) this.receivedClientSettings = true;
        if (object instanceof PluginMessagePacket pluginMessagePacket && pluginMessagePacket.getChannel().equals("minecraft:brand"))
            this.receivedClientBrand = true;
        // A challenge gets every MinecraftPacket, including the brand and settings packets handled
        // above.
        if (object instanceof MinecraftPacket minecraftPacket) {
            final Challenge challenge = this.challenge;
            if (challenge != null) challenge.handlePacket(minecraftPacket);
        }
    }

    @Override
    public void onChat(@NotNull String message) {
        final Challenge challenge = this.challenge;
        // Same local-copy pattern as in onGeneric, guarding against a concurrent change to null.
        if (challenge != null) challenge.handleChatMessage(message);
    }

    @Override
    public void onMove(double posX, double posY, double posZ) {
        // Movement is turned into a position packet with onGround false. The second overload drops
        // yaw and pitch.
        this.onGeneric(new PlayerPositionPacket(new Position(posX, posY, posZ), false));
    }

    @Override
    public void onMove(double posX, double posY, double posZ, float yaw, float pitch) {
        this.onGeneric(new PlayerPositionPacket(new Position(posX, posY, posZ), false));
    }

    @Override
    public void onDisconnect() {
        // Both tasks may still be null if the player disconnects before onSpawn. cancel(true)
        // interrupts a tick that is running.
        if (this.scheduledFuture != null) this.scheduledFuture.cancel(true);
        if (this.sessionTimeoutFuture != null) this.sessionTimeoutFuture.cancel(true);

        // The field is cleared before destroy, so callbacks that read it afterward see no
        // challenge.
        final Challenge challenge = this.challenge;
        this.challenge = null;
        if (challenge != null) challenge.destroy();
    }
}
