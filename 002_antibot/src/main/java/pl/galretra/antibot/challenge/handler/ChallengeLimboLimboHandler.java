/*
 * Runs one player's verification inside a limbo world. On spawn it picks a random configured
 * challenge, builds that challenge's handler through its own injector, positions and equips the
 * player, then starts two scheduler tasks. Incoming packets go to the handler, which counts
 * progress. A task repeating every 250 ms reads the handler's status, refreshes the boss bar and
 * calls complete or failed. A one-shot timeout task fails anyone who is not yet verified. Both end
 * paths cancel both tasks, and only complete stores the player's name in the cache as true.
 */
package pl.galretra.antibot.challenge.handler;

import com.github.benmanes.caffeine.cache.Cache;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.ScheduledTask;

import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ThreadLocalRandom;

import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.LimboFactory;
import net.elytrium.limboapi.api.LimboSessionHandler;
import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.title.Title;
import net.kyori.adventure.title.TitlePart;

import org.slf4j.Logger;

import pl.galretra.antibot.AntiBot;
import pl.galretra.antibot.challenge.Challenge;
import pl.galretra.antibot.challenge.ChallengeHandler;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.commons_inject.Injector;
import pl.galretra.antibot.libraries.commons_inject.annotation.Inject;
import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;
import pl.galretra.antibot.protocol.packet.client.WindowOpenPacket;
import pl.galretra.antibot.protocol.packet.server.EntityActionPacket;
import pl.galretra.antibot.protocol.packet.server.PlayerDiggingPacket;
import pl.galretra.antibot.protocol.packet.server.PlayerItemUseOnPacket;

public class ChallengeLimboLimboHandler implements LimboSessionHandler {
    private final Logger logger;
    private final AntiBot plugin;

    private final Injector injector;
    private final ProxyServer proxyServer;
    private final Configuration configuration;
    /**
     * Keyed by game profile name; complete() puts true here for a player who passed.
     */
    private final Cache<String, Object> cache;

    /**
     * Created in onSpawn rather than the constructor, so it stays null until the player spawns.
     */
    private BossBar bossBar;

    private final MiniMessage miniMessage;
    /**
     * Assigned in onSpawn; onGeneric, onMove and the end paths dereference it without a null
     * check, so they rely on spawn having happened.
     */
    private LimboPlayer player;
    private final LimboFactory limboFactory;

    private Challenge challenge;
    /**
     * Nulled in onDisconnect so that a task run or packet arriving afterwards returns early
     * instead of touching the handler.
     */
    private ChallengeHandler challengeHandler;

    private ScheduledTask challengeMainTask;
    private ScheduledTask delayedDisconnectTask;

    /**
     * Captured at construction, not at spawn, so the seconds logged by complete() also include any
     * delay before onSpawn.
     */
    private final Instant verificationStartTime;

    @Inject
    public ChallengeLimboLimboHandler(
            Logger logger,
            AntiBot plugin,
            MiniMessage miniMessage,
            ProxyServer proxyServer,
            LimboFactory limboFactory,
            Configuration configuration,
            Cache<String, Object> cache
    ) {
        this.cache = cache;
        this.logger = logger;
        this.plugin = plugin;
        this.miniMessage = miniMessage;
        this.proxyServer = proxyServer;
        this.limboFactory = limboFactory;
        this.configuration = configuration;
        // A fresh injector per instance keeps the registrations made in onSpawn tied to this
        // session's chosen challenge.
        this.injector = new Injector();
        this.verificationStartTime = Instant.now();
    }

    @Override
    public void onSpawn(Limbo server, LimboPlayer player) {
        this.player = player;

        this.bossBar = BossBar.bossBar(
                Component.text(),
                0f,
                BossBar.Color.GREEN,
                BossBar.Overlay.NOTCHED_12
        );

        // pick a random challenge and create its handler
        this.challenge = this.configuration.challenges.get(ThreadLocalRandom.current().nextInt(this.configuration.challenges.size()));
        // The random index above throws IllegalArgumentException if the challenges list is empty.
        // These registrations supply the @Inject constructors: block click needs the Item, item
        // collecting needs the Item and the Configuration, and sneaking needs neither.
        this.injector
                .register(Item.class, this.challenge.getItem())
                .register(Configuration.class, this.configuration);

        // The handler must exist before start() runs, because start() reads required() for the
        // chat message.
        this.challengeHandler = this.injector.inject(this.challenge.asQuestHandler());

        // set all player abilities
        player.sendAbilities(0, 0.1f, 0.1f);

        // teleport player to the location where he will verify himself
        player.teleport(
                configuration.spawnLocation.getX(),
                configuration.spawnLocation.getY(),
                configuration.spawnLocation.getZ(),
                0.0f,
                0.0f
        );

        // give player a tool to carry out verification
        player.setInventory(limboFactory.getItem(this.challenge.getTool()), 1);

        // run a challenge
        this.start();

        // show player a boss bar
        this.bossBar.addViewer(this.player.getProxyPlayer());

        // schedule a main task
        this.challengeMainTask = this.proxyServer.getScheduler().buildTask(this.plugin, () -> {
            // null check
            if (this.challengeHandler == null) return;
            // The handler is read in the next line without locking, so a disconnect between checks
            // is handled only by these early returns.
            if (this.challengeHandler.status() == null) return;

            switch (this.challengeHandler.status()) {
                // progress() is amount divided by required, so 1 of 3 gives 0.333, which shows as
                // 33 after Math.round(0.333 * 100). Both {times} and {amount} receive required(),
                // not the current amount.
                case VERIFYING -> {
                    // complete verification if challenge is completed
                    if (this.challengeHandler.isCompleted()) {
                        // This only changes state; the VERIFIED branch runs complete() on the next
                        // tick, up to 250 ms later, and the boss bar still updates in this tick.
                        this.challengeHandler.status(ChallengeHandler.Status.VERIFIED);
                    }

                    // update boss bar progress
                    this.bossBar.progress(challengeHandler.progress());

                    // update boss bar title/name
                    this.bossBar.name(MiniMessage.miniMessage().deserialize(
                            this.configuration.verificationQuestBossBar
                                    .replace("{quest_task}", this.challenge.getMessage())
                                    .replace("{times}", String.valueOf(this.challengeHandler.required()))
                                    .replace("{amount}", String.valueOf(this.challengeHandler.required()))
                                    .replace("{progress}", String.valueOf(Math.round(this.challengeHandler.progress() * 100.0f)))
                    ));
                }
                // complete() cancels this repeating task, so a verified player goes through
                // complete() once.
                case VERIFIED -> this.complete();
                // failed() also cancels both tasks, so a handler that has switched to FAILED
                // triggers one kick.
                case FAILED -> this.failed();
            }
        }).repeat(Duration.ofMillis(250)).schedule();

        // schedule delayed disconnect task
        this.delayedDisconnectTask = this.proxyServer.getScheduler().buildTask(this.plugin, () -> {
            // null check
            if (this.challengeHandler == null) return;

            // failed if not verified
            if (this.challengeHandler.status() != ChallengeHandler.Status.VERIFIED) {
                // Runs once, verificationTimeout seconds after spawn. Both end paths cancel it, so
                // it normally fires only for a player still VERIFYING.
                this.failed();
            }
        }).delay(Duration.ofSeconds(this.configuration.verificationTimeout)).schedule();
    }

    /**
     * The packet checks are separate ifs rather than else-ifs, so one use-on packet can open a
     * container and also reach the challenge handler.
     */
    @Override
    public void onGeneric(Object object) {
        // open container if player right-clicks on one of the container blocks
        if (object instanceof PlayerItemUseOnPacket packet && this.configuration.containerType.containsKey(packet.getBlock().type())) {
            // A window is sent only when the clicked block's type is a key in containerType, using
            // window id 1 and the mapped container type.
            this.player.writePacketAndFlush(new WindowOpenPacket(
                    1,
                    this.configuration.containerType.get(packet.getBlock().type()),
                    null
            ));
        }

        // forward packet to the current challenge handler
        if (object instanceof PlayerItemUseOnPacket packet) {
            // The handler is null after disconnect, so late packets are dropped.
            if (this.challengeHandler != null) this.challengeHandler.onPlayerItemUse(this.player, packet);
        }

        // forward packet to the current challenge handler
        if (object instanceof PlayerDiggingPacket packet) {
            if (this.challengeHandler != null) this.challengeHandler.onPlayerAction(this.player, packet);
        }

        // forward packet to the current challenge handler
        if (object instanceof EntityActionPacket packet) {
            if (this.challengeHandler != null) this.challengeHandler.onEntityAction(this.player, packet);
        }

        // debug raw packet
        if (this.configuration.debugEnabled) this.logger.info("[debug]: [{}]: {}", player.getProxyPlayer().getGameProfile().getName(), object);
    }

    /**
     * Only the Y coordinate is checked; for example, y = -0.5 sends the player back to the
     * configured spawn with yaw and pitch reset to 0.
     */
    @Override
    public void onMove(double posX, double posY, double posZ) {
        // teleport player to spawn (they fell off the platform)
        if (posY <= 0) this.player.teleport(
                this.configuration.spawnLocation.getX(),
                this.configuration.spawnLocation.getY(),
                this.configuration.spawnLocation.getZ(),
                0.0f,
                0.0f
        );
    }

    /**
     * Both task fields are assigned in onSpawn, so a disconnect before spawn would dereference
     * null here.
     */
    @Override
    public void onDisconnect() {
        // cancel verification tasks
        this.challengeMainTask.cancel();
        this.delayedDisconnectTask.cancel();
        // Clearing the handler makes any task run already in progress return at its null check.
        this.challengeHandler = null;
    }

    /**
     * Called from onSpawn after the handler is created and before the tasks are scheduled.
     */
    protected void start() {
        this.logger.info("Player {} started verification process.", this.player.getProxyPlayer().getGameProfile().getName());

        this.sendTitle(Title.title(
                this.miniMessage.deserialize(this.configuration.verificationStartedTitle),
                this.miniMessage.deserialize(this.configuration.verificationStartedSubtitle),
                Title.Times.times(
                        Duration.ofMillis(500L),
                        Duration.ofMillis(3000L),
                        Duration.ofMillis(500L)
                )
        ));
        // The configured chat lines are joined with <br>, so MiniMessage renders them as separate
        // lines.
        this.player.getProxyPlayer().sendMessage(this.miniMessage.deserialize(String.join("<br>", this.configuration.verificationStartedChat)
                .replace("{quest_task}", this.challenge.getMessage())
                .replace("{times}", String.valueOf(this.challengeHandler.required()))
                .replace("{amount}", String.valueOf(this.challengeHandler.required()))
        ));
    }

    /**
     * toSeconds() truncates the elapsed time, so 4.9 seconds is logged as 4.
     */
    protected void complete() {
        this.logger.info("Player {} completed verification successfully. (took {} seconds)", this.player.getProxyPlayer().getGameProfile().getName(), Duration.between(this.verificationStartTime, Instant.now()).toSeconds());

        // cancel verification tasks
        this.challengeMainTask.cancel();
        // Cancelling before the player is disconnected keeps the timeout task from calling
        // failed() on a player who has already verified.
        this.delayedDisconnectTask.cancel();

        // send a message of verification complete
        this.sendTitle(Title.title(
                this.miniMessage.deserialize(this.configuration.verificationEndedTitle),
                this.miniMessage.deserialize(this.configuration.verificationEndedSubtitle),
                Title.Times.times(
                        Duration.ofMillis(500L),
                        Duration.ofMillis(3000L),
                        Duration.ofMillis(500L)
                )
        ));
        // The cache entry below reads the name from the proxy player after disconnect() has been
        // called on the limbo player.
        this.player.getProxyPlayer().sendMessage(this.miniMessage.deserialize(String.join("<br>", this.configuration.verificationEndedChat)));

        // remove player boss bar
        this.bossBar.removeViewer(this.player.getProxyPlayer());

        // disconnect player from limbo
        this.player.disconnect();

        // put player into cache
        this.cache.put(this.player.getProxyPlayer().getGameProfile().getName(), true);
    }

    /**
     * Kicks the player without changing the handler's status or writing to the cache, so nothing
     * records this player as verified.
     */
    protected void failed() {
        this.logger.info("Player {} failed verification.", this.player.getProxyPlayer().getGameProfile().getName());

        // remove player boss bar
        this.bossBar.removeViewer(this.player.getProxyPlayer());

        // cancel verification tasks
        this.challengeMainTask.cancel();
        this.delayedDisconnectTask.cancel();

        // disconnect player
        this.player.getProxyPlayer().disconnect(this.miniMessage.deserialize(String.join("<br>", this.configuration.verificationFailedKickMessage)));
    }

    /**
     * Sends the title, subtitle and times as separate parts; Title.Times is skipped when null, and
     * the titles built in this class always set it.
     */
    protected void sendTitle(@NotNull Title title) {
        this.player.getProxyPlayer().sendTitlePart(TitlePart.TITLE, title.title());
        this.player.getProxyPlayer().sendTitlePart(TitlePart.SUBTITLE, title.subtitle());
        if (title.times() != null) this.player.getProxyPlayer().sendTitlePart(TitlePart.TIMES, title.times());
    }
}
