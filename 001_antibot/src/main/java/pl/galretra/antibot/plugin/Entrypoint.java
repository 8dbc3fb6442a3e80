/*
 * Boots the antibot plugin on the Velocity proxy. The constructor loads config.yml. The proxy
 * initialize event then opens the database, builds a LimboAPI virtual world and limbo with custom
 * packet mappings, registers shared services in an injector, and wires up a listener, commands, an
 * optional update checker and a periodic cleanup. The order of these steps matters, because the
 * injector hands out services that must already exist, and the verified-player service from the
 * database step is used by both the injector and the cleanup task. On proxy shutdown the executors
 * stop before the database is closed, so queued database work can finish first.
 */
package pl.galretra.antibot.plugin;

import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.plugin.Dependency;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.LimboFactory;
import net.elytrium.limboapi.api.chunk.Dimension;
import net.elytrium.limboapi.api.chunk.VirtualWorld;
import net.elytrium.limboapi.api.file.BuiltInWorldFileType;
import net.elytrium.limboapi.api.player.GameMode;
import net.elytrium.limboapi.api.protocol.PacketDirection;
import net.elytrium.limboapi.api.protocol.packets.PacketFactory;
import net.elytrium.limboapi.api.protocol.packets.PacketMapping;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import pl.galretra.antibot.checker.UpdateChecker;
import pl.galretra.antibot.command.CommandAntiBot;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.config.ConfigurationFactory;
import pl.galretra.antibot.database.DatabaseManager;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.annotations.LiteCommandsAnnotations;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.schematic.SchematicFormat;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.velocity.LiteVelocityFactory;
import pl.galretra.antibot.libs.pl.galretra.commons.inject.Injector;
import pl.galretra.antibot.listener.PlayerLimboRegisterListener;
import pl.galretra.antibot.network.packet.client.EntityActionPacket;
import pl.galretra.antibot.network.packet.client.PlayerDiggingPacket;
import pl.galretra.antibot.network.packet.client.PlayerInputPacket;
import pl.galretra.antibot.network.packet.client.PlayerItemUseOnPacket;
import pl.galretra.antibot.network.packet.client.PlayerItemUsePacket;
import pl.galretra.antibot.network.packet.client.PlayerPositionPacket;
import pl.galretra.antibot.network.packet.server.DisplayParticlePacket;
import pl.galretra.antibot.network.packet.server.EntityEventPacket;
import pl.galretra.antibot.network.packet.server.PlayerHealthPacket;
import pl.galretra.antibot.network.packet.server.WindowOpenPacket;
import pl.galretra.antibot.verification.LimboSessionHandlerImpl;
import pl.galretra.antibot.verification.persistence.VerifiedPlayerRepository;
import pl.galretra.antibot.verification.persistence.VerifiedPlayerRepositoryImpl;
import pl.galretra.antibot.verification.persistence.VerifiedPlayerService;

/**
 * Velocity reads this annotation to identify the plugin. The limboapi dependency is required and
 * loads first; the other dependency is marked optional, so the plugin still loads without it. The
 * id and version come from Constant.
 */
@Plugin(id = Constant.NAME, name = "AntiBot", version = Constant.VERSION, description = "An advanced AntiBot solution created for Minecraft servers.", authors = {"Sample Makers (www.sample-makers.example)"}, dependencies = {@Dependency(id = "limboapi"), @Dependency(id = "geyser", optional = true),})
public class Entrypoint {

    // These come from Velocity's injection into the constructor and never change afterwards.
    private final Logger logger;
    private final ProxyServer proxyServer;
    private final Path dataDirectory;

    // Filled only in onProxyInitialization, so nothing can be injected from it before that event.
    private final Injector injector;

    // Both are set once in the constructor. The configuration is therefore already loaded when the
    // initialize event fires, and this class never reloads it.
    private final Configuration configuration;
    private final ConfigurationFactory configurationFactory;

    // LimboAPI objects stay null until onProxyInitialization assigns them. They are kept as fields
    // so they can be registered in the injector.
    private Limbo limbo;
    private LimboFactory limboFactory;
    private VirtualWorld virtualWorld;
    private PacketFactory packetFactory;

    // Created during initialization, so they may still be null at shutdown if initialization threw
    // before reaching them; onProxyShutdown null-checks each one for that reason.
    private DatabaseManager databaseManager;
    private ExecutorService databaseExecutor;
    private ScheduledExecutorService cleanupScheduler;
    private VerifiedPlayerService verifiedPlayerService;

    // Velocity calls this with the logger, the proxy and this plugin's data directory.
    // Configuration is produced here from config.yml through a factory rooted at the data
    // directory, so every later step can read it. A failure here stops the plugin from being
    // constructed at all.
    @Inject
    public Entrypoint(@NotNull Logger logger, @NotNull ProxyServer proxyServer, @DataDirectory Path dataDirectory) {
        this.logger = logger;
        this.proxyServer = proxyServer;
        this.dataDirectory = dataDirectory;

        this.injector = Injector.injector();

        this.configurationFactory = new ConfigurationFactory(dataDirectory);
        this.configuration = this.configurationFactory.produce(Configuration.class, "config.yml");
    }

    // Runs when the proxy starts. The steps go in a fixed order: database, LimboAPI world and
    // limbo, injector services, then listener, commands, update checker and cleanup task, because
    // each later step reads fields set by an earlier one. An exception propagates out of the
    // handler and leaves the later steps undone.
    @Subscribe
    public void onProxyInitialization(@NotNull ProxyInitializeEvent event) throws Exception {
        // The database comes first because it creates verifiedPlayerService, which is registered
        // in the injector and used by the cleanup task further down.
        this.initializeDatabase();

        // LimboAPI
        this.limboFactory = (LimboFactory) this.proxyServer.getPluginManager().getPlugin("limboapi").flatMap(PluginContainer::getInstance).orElseThrow();
        // limboFactory above is the limboapi plugin's instance, and orElseThrow aborts
        // initialization with NoSuchElementException if that plugin or its instance is missing.
        // The packet factory is taken from it so it can be registered as a service.
        this.packetFactory = this.limboFactory.getPacketFactory();

        // Limbo API World Setup:
        this.virtualWorld = this.limboFactory.createVirtualWorld(Dimension.OVERWORLD, 0.0D, 98.0D, 0.0D, 0.0F, 0.0F);
        // The virtual world is created with its spawn at 0, 98, 0, and the bundled schematic
        // world/world.schem is pasted at those same coordinates; getResourceAsStream returns null
        // if that resource is absent from the jar. The limbo built next registers each custom
        // packet class with a list of id and protocol version pairs. Serverbound mappings pass
        // false as the third argument and clientbound mappings pass true, and PlayerInputPacket
        // has a single mapping starting at 1.21.7.
        this.limboFactory.openWorldFile(BuiltInWorldFileType.WORLDEDIT_SCHEM, this.getClass().getClassLoader().getResourceAsStream("world/world.schem")).toWorld(this.limboFactory, this.virtualWorld, 0, 98, 0, 15);

        // Limbo API Setup:
        this.limbo = this.limboFactory.createLimbo(this.virtualWorld).setName("AntiBot").setWorldTime(3600L).setReducedDebugInfo(true).setGameMode(GameMode.SURVIVAL).setMaxSuppressPacketLength(32767)
                .registerPacket(PacketDirection.SERVERBOUND, PlayerDiggingPacket.class, PlayerDiggingPacket::new, new PacketMapping[]{
                        new PacketMapping(0x1B, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(0x1A, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(0x1C, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(0x1D, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(0x1C, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(0x1D, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(0x20, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(0x21, ProtocolVersion.MINECRAFT_1_20_3, false),
                        new PacketMapping(0x24, ProtocolVersion.MINECRAFT_1_20_5, false),
                        new PacketMapping(0x27, ProtocolVersion.MINECRAFT_1_21_4, false),
                        new PacketMapping(0x28, ProtocolVersion.MINECRAFT_1_21_6, false)
                })
                .registerPacket(PacketDirection.SERVERBOUND, PlayerItemUsePacket.class, PlayerItemUsePacket::new, new PacketMapping[]{
                        new PacketMapping(0x2E, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(0x2F, ProtocolVersion.MINECRAFT_1_16_2, false),
                        new PacketMapping(0x31, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(0x32, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(0x35, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(0x36, ProtocolVersion.MINECRAFT_1_20_3, false),
                        new PacketMapping(0x39, ProtocolVersion.MINECRAFT_1_20_5, false),
                        new PacketMapping(0x3D, ProtocolVersion.MINECRAFT_1_21_4, false),
                        new PacketMapping(0x3F, ProtocolVersion.MINECRAFT_1_21_5, false),
                        new PacketMapping(0x40, ProtocolVersion.MINECRAFT_1_21_6, false)
                })
                .registerPacket(PacketDirection.SERVERBOUND, PlayerItemUseOnPacket.class, PlayerItemUseOnPacket::new, new PacketMapping[]{
                        new PacketMapping(0x2D, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(0x2E, ProtocolVersion.MINECRAFT_1_16_2, false),
                        new PacketMapping(0x30, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(0x31, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(0x34, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(0x35, ProtocolVersion.MINECRAFT_1_20_3, false),
                        new PacketMapping(0x38, ProtocolVersion.MINECRAFT_1_20_5, false),
                        new PacketMapping(0x3C, ProtocolVersion.MINECRAFT_1_21_4, false),
                        new PacketMapping(0x3E, ProtocolVersion.MINECRAFT_1_21_5, false),
                        new PacketMapping(0x3F, ProtocolVersion.MINECRAFT_1_21_6, false)
                })
                .registerPacket(PacketDirection.SERVERBOUND, EntityActionPacket.class, EntityActionPacket::new, new PacketMapping[]{
                        new PacketMapping(0x1C, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(0x1B, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(0x1D, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(0x1E, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(0x1D, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(0x1E, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(0x21, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(0x22, ProtocolVersion.MINECRAFT_1_20_3, false),
                        new PacketMapping(0x25, ProtocolVersion.MINECRAFT_1_20_5, false),
                        new PacketMapping(0x28, ProtocolVersion.MINECRAFT_1_21_4, false),
                        new PacketMapping(0x29, ProtocolVersion.MINECRAFT_1_21_6, false)
                })
                .registerPacket(PacketDirection.SERVERBOUND, PlayerPositionPacket.class, PlayerPositionPacket::new, new PacketMapping[]{
                        new PacketMapping(0x12, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(0x11, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(0x13, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(0x14, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(0x13, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(0x14, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(0x16, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(0x17, ProtocolVersion.MINECRAFT_1_20_3, false),
                        new PacketMapping(0x1A, ProtocolVersion.MINECRAFT_1_20_5, false),
                        new PacketMapping(0x1C, ProtocolVersion.MINECRAFT_1_21_4, false),
                        new PacketMapping(0x1D, ProtocolVersion.MINECRAFT_1_21_6, false)
                })
                .registerPacket(PacketDirection.SERVERBOUND, PlayerInputPacket.class, PlayerInputPacket::new, new PacketMapping[]{
                        new PacketMapping(0x2A, ProtocolVersion.MINECRAFT_1_21_7, false)
                })
                .registerPacket(PacketDirection.CLIENTBOUND, WindowOpenPacket.class, WindowOpenPacket::new, new PacketMapping[]{
                        new PacketMapping(0x2E, ProtocolVersion.MINECRAFT_1_16, true),
                        new PacketMapping(0x2D, ProtocolVersion.MINECRAFT_1_16_2, true),
                        new PacketMapping(0x2E, ProtocolVersion.MINECRAFT_1_17, true),
                        new PacketMapping(0x2B, ProtocolVersion.MINECRAFT_1_19, true),
                        new PacketMapping(0x2D, ProtocolVersion.MINECRAFT_1_19_1, true),
                        new PacketMapping(0x2C, ProtocolVersion.MINECRAFT_1_19_3, true),
                        new PacketMapping(0x30, ProtocolVersion.MINECRAFT_1_19_4, true),
                        new PacketMapping(0x31, ProtocolVersion.MINECRAFT_1_20_2, true),
                        new PacketMapping(0x33, ProtocolVersion.MINECRAFT_1_20_5, true),
                        new PacketMapping(0x35, ProtocolVersion.MINECRAFT_1_21_4, true),
                        new PacketMapping(0x34, ProtocolVersion.MINECRAFT_1_21_5, true),
                        new PacketMapping(0x39, ProtocolVersion.MINECRAFT_1_21_9, true)
                })
                .registerPacket(PacketDirection.CLIENTBOUND, DisplayParticlePacket.class, DisplayParticlePacket::new, new PacketMapping[]{
                        new PacketMapping(0x23, ProtocolVersion.MINECRAFT_1_16, true),
                        new PacketMapping(0x22, ProtocolVersion.MINECRAFT_1_16_2, true),
                        new PacketMapping(0x24, ProtocolVersion.MINECRAFT_1_17, true),
                        new PacketMapping(0x21, ProtocolVersion.MINECRAFT_1_19, true),
                        new PacketMapping(0x23, ProtocolVersion.MINECRAFT_1_19_1, true),
                        new PacketMapping(0x22, ProtocolVersion.MINECRAFT_1_19_3, true),
                        new PacketMapping(0x26, ProtocolVersion.MINECRAFT_1_19_4, true),
                        new PacketMapping(0x27, ProtocolVersion.MINECRAFT_1_20_2, true),
                        new PacketMapping(0x29, ProtocolVersion.MINECRAFT_1_20_5, true),
                        new PacketMapping(0x2A, ProtocolVersion.MINECRAFT_1_21_4, true),
                        new PacketMapping(0x29, ProtocolVersion.MINECRAFT_1_21_5, true),
                        new PacketMapping(0x2E, ProtocolVersion.MINECRAFT_1_21_9, true)
                })
                .registerPacket(PacketDirection.CLIENTBOUND, PlayerHealthPacket.class, PlayerHealthPacket::new, new PacketMapping[]{
                        new PacketMapping(0x49, ProtocolVersion.MINECRAFT_1_16, true),
                        new PacketMapping(0x52, ProtocolVersion.MINECRAFT_1_17, true),
                        new PacketMapping(0x55, ProtocolVersion.MINECRAFT_1_19_1, true),
                        new PacketMapping(0x53, ProtocolVersion.MINECRAFT_1_19_3, true),
                        new PacketMapping(0x57, ProtocolVersion.MINECRAFT_1_19_4, true),
                        new PacketMapping(0x59, ProtocolVersion.MINECRAFT_1_20_2, true),
                        new PacketMapping(0x5B, ProtocolVersion.MINECRAFT_1_20_3, true),
                        new PacketMapping(0x5D, ProtocolVersion.MINECRAFT_1_20_5, true),
                        new PacketMapping(0x62, ProtocolVersion.MINECRAFT_1_21_4, true),
                        new PacketMapping(0x61, ProtocolVersion.MINECRAFT_1_21_5, true),
                        new PacketMapping(0x66, ProtocolVersion.MINECRAFT_1_21_9, true)
                })
                .registerPacket(PacketDirection.CLIENTBOUND, EntityEventPacket.class, EntityEventPacket::new, new PacketMapping[]{
                        new PacketMapping(0x1B, ProtocolVersion.MINECRAFT_1_16, true),
                        new PacketMapping(0x1A, ProtocolVersion.MINECRAFT_1_16_2, true),
                        new PacketMapping(0x1B, ProtocolVersion.MINECRAFT_1_17, true),
                        new PacketMapping(0x18, ProtocolVersion.MINECRAFT_1_19, true),
                        new PacketMapping(0x1A, ProtocolVersion.MINECRAFT_1_19_1, true),
                        new PacketMapping(0x19, ProtocolVersion.MINECRAFT_1_19_3, true),
                        new PacketMapping(0x1C, ProtocolVersion.MINECRAFT_1_19_4, true),
                        new PacketMapping(0x1D, ProtocolVersion.MINECRAFT_1_20_2, true),
                        new PacketMapping(0x1F, ProtocolVersion.MINECRAFT_1_20_5, true),
                        new PacketMapping(0x1E, ProtocolVersion.MINECRAFT_1_21_5, true),
                        new PacketMapping(0x22, ProtocolVersion.MINECRAFT_1_21_9, true)
                });

        // Services are registered only now, once the limbo, packet factory and verified-player
        // service all exist. Any new dependency of the injected listener must be registered here,
        // before the inject call below.
        this.injector.registerService(Logger.class, this.logger)
                .registerService(ProxyServer.class, this.proxyServer)
                .registerService(Configuration.class, this.configuration)
                .registerService(ConfigurationFactory.class, this.configurationFactory)
                .registerService(Limbo.class, this.limbo)
                .registerService(LimboFactory.class, this.limboFactory)
                .registerService(VirtualWorld.class, this.virtualWorld)
                .registerService(PacketFactory.class, this.packetFactory)
                .registerService(VerifiedPlayerService.class, this.verifiedPlayerService);

        // The listener is built by the injector from the services above and registered with this
        // plugin as its owner.
        this.proxyServer.getEventManager().register(this, this.injector.inject(PlayerLimboRegisterListener.class));

        // Registers the CommandAntiBot commands through LiteCommands, with argument usage rendered
        // in angle brackets. The built instance is not kept in a field.
        LiteVelocityFactory.builder(proxyServer)
                .commands(LiteCommandsAnnotations.ofClasses(CommandAntiBot.class))
                .schematicGenerator(SchematicFormat.angleBrackets())
                .build();

        // The update checker is always constructed, but the filter drops it unless
        // settings.updateChecker is true. When enabled, it is registered both as an event listener
        // and as a task repeated every 15 minutes.
        Optional.of(new UpdateChecker(this.logger, this.proxyServer))
                .filter(updateChecker -> this.configuration.settings.updateChecker)
                .ifPresent(updateChecker -> {
                    this.proxyServer.getEventManager().register(this, updateChecker);
                    this.proxyServer.getScheduler().buildTask(this, updateChecker).repeat(15L, TimeUnit.MINUTES).schedule();
                });

        // Scheduled last because the task calls verifiedPlayerService, which initializeDatabase
        // sets.
        this.scheduleCleanupTask();
    }

    // Creates the database executor, connects the database manager, and builds the repository and
    // service on top of them. The thread count is half the configured pool size, with a floor of
    // two: poolSize 10 gives 5 threads, and poolSize 3 gives 3 / 2 = 1, which is raised to 2. The
    // threads are daemons, so they do not keep the JVM alive, and all of them share one name.
    private void initializeDatabase() {
        this.databaseExecutor = Executors.newFixedThreadPool(Math.max(2, this.configuration.database.poolSize / 2), runnable -> {
            Thread thread = new Thread(runnable, "AntiBot-Database-Worker");
            thread.setDaemon(true);
            return thread;
        });

        // The manager is connected before the repository and service are built on it, and the
        // repository receives databaseExecutor.
        this.databaseManager = new DatabaseManager(this.logger, this.dataDirectory.toFile(), this.configuration.database);
        this.databaseManager.connect();
        VerifiedPlayerRepository repository = new VerifiedPlayerRepositoryImpl(this.databaseManager, this.databaseExecutor);
        // The service gets the configured verificationPersistenceDuration. It is the only object
        // from this method that is registered in the injector.
        this.verifiedPlayerService = new VerifiedPlayerService(this.logger, repository, this.configuration.settings.verificationPersistenceDuration);
        this.logger.info("Database system initialized.");
    }

    // Runs verifiedPlayerService.cleanupExpired on one daemon thread at a fixed rate. The first
    // run comes one interval after scheduling, not at startup: with a 30-minute interval,
    // cleanupIntervalMillis is 1800000 and the first cleanup runs 30 minutes in.
    // scheduleAtFixedRate rejects a zero or negative period with IllegalArgumentException, which
    // would fail initialization.
    private void scheduleCleanupTask() {
        this.cleanupScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "AntiBot-Cleanup-Scheduler");
            thread.setDaemon(true);
            return thread;
        });

        long cleanupIntervalMillis = this.configuration.settings.cleanupInterval.toMillis();
        // The task only starts cleanupExpired and attaches an error handler; it does not wait for
        // the result. A failed future is logged and mapped to 0, so a failure reported through the
        // future does not throw inside the scheduled task, where an exception would suppress all
        // later runs.
        this.cleanupScheduler.scheduleAtFixedRate(() -> this.verifiedPlayerService.cleanupExpired().exceptionally(throwable -> {
                    this.logger.error("Failed to cleanup expired records", throwable);
                    return 0;
                }),
                cleanupIntervalMillis,
                cleanupIntervalMillis,
                TimeUnit.MILLISECONDS
        );

        this.logger.info("Cleanup task scheduled to run every {}.", this.configuration.settings.cleanupInterval);
    }

    // Shuts down in dependency order. The session handler executor and the cleanup scheduler stop
    // first, then the database executor drains, and only then is the database closed. Each field
    // is null-checked because initialization may have thrown before creating it.
    @Subscribe
    public void onProxyShutdown(@NotNull ProxyShutdownEvent event) {
        // Static shutdown of the session handler's executor, called whether or not initialization
        // finished.
        LimboSessionHandlerImpl.shutdownExecutorService();
        if (this.cleanupScheduler != null) {
            // shutdown lets a cleanup that is already running finish. By default, a scheduled
            // executor then cancels its pending periodic runs.
            this.cleanupScheduler.shutdown();
        }

        if (this.databaseExecutor != null) {
            this.databaseExecutor.shutdown();
            // Saves still queued run before the database is closed below.
            try {
                // Waits at most 10 seconds. The result is not checked, so after the timeout
                // shutdown moves on and closes the database.
                this.databaseExecutor.awaitTermination(10, TimeUnit.SECONDS);
            } catch (InterruptedException exception) {
                // Restores the interrupt flag; the database is still closed below.
                Thread.currentThread().interrupt();
            }
        }

        if (this.databaseManager != null) {
            // Closed last, after the executors that use it have been stopped.
            this.databaseManager.close();
        }

        this.logger.info("AntiBot has been shut down.");
    }

}
