/*
 * Sets up a proxy plugin that places connecting players in a limbo world built from a schematic.
 * The constructor runs first: it loads config.yml, passes the configuration to Block's static
 * field, builds the cache and copies the bundled world.schem into the data directory when it is
 * missing. The proxy-initialize handler then resolves LimboAPI, creates the virtual world, pastes
 * the schematic into it and builds the limbo with custom packet mappings. It ends by building an
 * injector over these objects and using it to create command handlers, annotated commands and the
 * limbo listener. The limbo-related fields stay null until that handler has run.
 */
package pl.galretra.antibot;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.inject.Inject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.plugin.Dependency;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.annotation.DataDirectory;
import com.velocitypowered.api.proxy.ProxyServer;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;

import net.elytrium.limboapi.api.Limbo;
import net.elytrium.limboapi.api.LimboFactory;
import net.elytrium.limboapi.api.chunk.Dimension;
import net.elytrium.limboapi.api.chunk.VirtualWorld;
import net.elytrium.limboapi.api.file.BuiltInWorldFileType;
import net.elytrium.limboapi.api.player.GameMode;
import net.elytrium.limboapi.api.protocol.PacketDirection;
import net.elytrium.limboapi.api.protocol.packets.PacketFactory;
import net.elytrium.limboapi.api.protocol.packets.PacketMapping;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.slf4j.Logger;

import pl.galretra.antibot.command.handler.InvalidCommandUsageHandler;
import pl.galretra.antibot.command.handler.NoCommandPermissionsHandler;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.config.ConfigurationFactory;
import pl.galretra.antibot.libraries.commons_inject.Injector;
import pl.galretra.antibot.libraries.commons_reflection.Reflections;
import pl.galretra.antibot.libraries.litecommands.annotations.LiteCommandsAnnotations;
import pl.galretra.antibot.libraries.litecommands.annotations.command.Command;
import pl.galretra.antibot.libraries.litecommands.schematic.SchematicFormat;
import pl.galretra.antibot.libraries.litecommands.velocity.LiteVelocityFactory;
import pl.galretra.antibot.listener.PlayerLimboRegisterListener;
import pl.galretra.antibot.protocol.packet.client.WindowOpenPacket;
import pl.galretra.antibot.protocol.packet.server.EntityActionPacket;
import pl.galretra.antibot.protocol.packet.server.PlayerDiggingPacket;
import pl.galretra.antibot.protocol.packet.server.PlayerItemUseOnPacket;
import pl.galretra.antibot.protocol.world.Block;
import pl.galretra.antibot.util.StreamUtil;

/**
 * Main plugin class.
 */
@Plugin(
        id = "antibot",
        name = "AntiBot",
        version = "1.2.1",
        authors = {"Example Developers"},
        dependencies = {
                @Dependency(id = "limboapi")
        }
)
public class AntiBot {

    //-----------------------------------------------------------
    //  Fields
    //-----------------------------------------------------------

    private Injector injector;
    // Caffeine cache keyed by string. Each entry is dropped cacheClearInterval seconds after it
    // was last written. It is shared with injected classes under the raw Cache type.
    private Cache<String, Object> cache;

    private final Logger logger;
    private final ProxyServer server;
    // Built with the default builder. It is not used here directly; injected classes get it from
    // the injector.
    private final MiniMessage miniMessage;

    // Loaded once in the constructor and never reloaded here. The same instance is handed to Block
    // and to the injector, so all of them read the same values.
    private final Configuration configuration;
    // Kept so injected classes can produce further configuration files from the same data
    // directory.
    private final ConfigurationFactory configurationFactory;

    // Assigned only in onProxyInitialization. It is named "AntiBot", uses world time 3600, reduced
    // debug info and survival mode, and knows three serverbound packets and one clientbound
    // packet. Each packet has its own numeric id per protocol version; for example,
    // PlayerDiggingPacket is 27 on 1.16 but 33 on 1.20.3.
    private Limbo limbo;
    // Overworld created at the configured worldLocation. The schematic is pasted at that
    // location's X plus schematicOffsetX, its Y, and its Z plus schematicOffsetZ. Each coordinate
    // is cast to int before the offset is added, so (10.7, 64, 0) with offsets 5 and -3 pastes at
    // (15, 64, -3).
    private VirtualWorld virtualWorld;
    // Taken from the limboapi plugin instance, which the @Plugin dependency declares. It is null
    // until the proxy-initialize event.
    private LimboFactory limboFactory;
    private PacketFactory packetFactory;

    // Target of the bundled schematic copy and the file that is later opened as a WorldEdit
    // schematic.
    private final Path schematic;
    private final Path schematicDirectory;

    //-----------------------------------------------------------
    //  Constructor
    //-----------------------------------------------------------

    @Inject
    public AntiBot(final Logger logger, final ProxyServer server, @DataDirectory Path path) throws Exception {
        this.logger = logger;
        this.server = server;

        // Mini message builder.
        this.miniMessage = MiniMessage.builder().build();

        // Configuration.
        this.configurationFactory = new ConfigurationFactory(path);
        // The configuration must be loaded before the Block and cache lines below, because both
        // read from it.
        this.configuration = configurationFactory.produce(Configuration.class, "config.yml");

        // Setup block configuration.
        Block.configuration = configuration;

        // Cache.
        this.cache = Caffeine.newBuilder().expireAfterWrite(Duration.ofSeconds(configuration.cacheClearInterval)).build();

        // Saving file.
        this.schematicDirectory = Path.of(path.toString(), "/schematics/");
        // Path.of joins its parts with the name separator, so the leading slashes do not make
        // either path absolute. The file ends up at <data directory>/schematics/world.schem.
        this.schematic = Path.of(schematicDirectory.toString(), "/world.schem");

        // An existing file is kept as it is, so a schematic edited by the server owner is never
        // overwritten. All final fields are already assigned, so returning early here is allowed.
        if(schematic.toFile().exists()){
            return;
        }

        // mkdirs is only called when the directory is missing; the && short-circuits otherwise. If
        // mkdirs returns false, construction fails before any copy is attempted.
        if(!schematicDirectory.toFile().exists() && !schematicDirectory.toFile().mkdirs()){
            throw new IOException("Unable to create schematics directory.");
        }

        // saveResource reports failure by returning false rather than throwing. Turning that into
        // an exception stops construction, so onProxyInitialization never runs without a schematic
        // to open.
        if(!StreamUtil.saveResource(schematic, "world.schem")){
            throw new RuntimeException("Unable to save 'world.schem' file.");
        }
    }

    //-----------------------------------------------------------
    //  Listeners
    //-----------------------------------------------------------

    @Subscribe
    public void onProxyInitialization(final ProxyInitializeEvent event) throws Exception {
        // LimboAPI.
        this.limboFactory = (LimboFactory) this.server.getPluginManager().getPlugin("limboapi")
                .flatMap(PluginContainer::getInstance).orElseThrow();
        // The lookup above throws NoSuchElementException if limboapi is absent or has no instance.
        // That exception leaves every later field unset.
        this.packetFactory = this.limboFactory.getPacketFactory();

        // Virtual world.
        this.virtualWorld = this.limboFactory.createVirtualWorld(Dimension.OVERWORLD, this.configuration.worldLocation.getX(),
                this.configuration.worldLocation.getY(), this.configuration.worldLocation.getZ(), 0, 0);

        // Open schematic.
        this.limboFactory.openWorldFile(BuiltInWorldFileType.WORLDEDIT_SCHEM, this.schematic).toWorld(limboFactory, virtualWorld,
                (int) this.configuration.worldLocation.getX() + this.configuration.schematicOffsetX,
                (int) this.configuration.worldLocation.getY(),
                (int) this.configuration.worldLocation.getZ() + this.configuration.schematicOffsetZ, 15);

        // Limbo.
        this.limbo = this.limboFactory.createLimbo(virtualWorld)
                .setName("AntiBot")
                .setWorldTime(3600)
                .setReducedDebugInfo(true)
                .setGameMode(GameMode.SURVIVAL)
                .setMaxSuppressPacketLength(32767)
                .registerPacket(
                        PacketDirection.SERVERBOUND,
                        PlayerDiggingPacket.class,
                        PlayerDiggingPacket::new,
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_16_1, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_16_2, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_16_3, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_16_4, false),
                        new PacketMapping(26, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(26, ProtocolVersion.MINECRAFT_1_17_1, false),
                        new PacketMapping(26, ProtocolVersion.MINECRAFT_1_18, false),
                        new PacketMapping(26, ProtocolVersion.MINECRAFT_1_18_2, false),
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(29, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(29, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(29, ProtocolVersion.MINECRAFT_1_20, false),
                        new PacketMapping(32, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(33, ProtocolVersion.MINECRAFT_1_20_3, false)
                )
                .registerPacket(
                        PacketDirection.SERVERBOUND,
                        PlayerItemUseOnPacket.class,
                        PlayerItemUseOnPacket::new,
                        new PacketMapping(45, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(45, ProtocolVersion.MINECRAFT_1_16_1, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_16_2, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_16_3, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_16_4, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_17_1, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_18, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_18_2, false),
                        new PacketMapping(48, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(49, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(49, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(49, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(49, ProtocolVersion.MINECRAFT_1_20, false),
                        new PacketMapping(52, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(53, ProtocolVersion.MINECRAFT_1_20_3, false)
                )
                .registerPacket(
                        PacketDirection.SERVERBOUND,
                        EntityActionPacket.class,
                        EntityActionPacket::new,
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_16_1, false),
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_16_2, false),
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_16_3, false),
                        new PacketMapping(28, ProtocolVersion.MINECRAFT_1_16_4, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_17_1, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_18, false),
                        new PacketMapping(27, ProtocolVersion.MINECRAFT_1_18_2, false),
                        new PacketMapping(29, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(30, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(29, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(30, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(30, ProtocolVersion.MINECRAFT_1_20, false),
                        new PacketMapping(33, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(34, ProtocolVersion.MINECRAFT_1_20_3, false)
                )
                .registerPacket(
                        PacketDirection.CLIENTBOUND,
                        WindowOpenPacket.class,
                        WindowOpenPacket::new,
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_16, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_16_1, false),
                        new PacketMapping(45, ProtocolVersion.MINECRAFT_1_16_2, false),
                        new PacketMapping(45, ProtocolVersion.MINECRAFT_1_16_3, false),
                        new PacketMapping(45, ProtocolVersion.MINECRAFT_1_16_4, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_17, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_17_1, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_18, false),
                        new PacketMapping(46, ProtocolVersion.MINECRAFT_1_18_2, false),
                        new PacketMapping(43, ProtocolVersion.MINECRAFT_1_19, false),
                        new PacketMapping(45, ProtocolVersion.MINECRAFT_1_19_1, false),
                        new PacketMapping(44, ProtocolVersion.MINECRAFT_1_19_3, false),
                        new PacketMapping(48, ProtocolVersion.MINECRAFT_1_19_4, false),
                        new PacketMapping(48, ProtocolVersion.MINECRAFT_1_20, false),
                        new PacketMapping(49, ProtocolVersion.MINECRAFT_1_20_2, false),
                        new PacketMapping(49, ProtocolVersion.MINECRAFT_1_20_3, false)
                );

        // Injector.
        this.injector = new Injector()
                .register(AntiBot.class, this)
                .register(Logger.class, logger)
                .register(ProxyServer.class, server)
                .register(Cache.class, cache)
                .register(MiniMessage.class, miniMessage)
                .register(Limbo.class, limbo)
                .register(LimboFactory.class, limboFactory)
                .register(PacketFactory.class, packetFactory)
                .register(Configuration.class, configuration)
                .register(ConfigurationFactory.class, configurationFactory);

        // The injector is registered with itself after the chain above, so classes built through
        // it can obtain this same instance. Every registration must come before the inject calls
        // below, because the handlers, every class in the package annotated with Command, and
        // PlayerLimboRegisterListener are all built from it. The listener is registered last, once
        // the limbo it may use exists.
        this.injector.register(Injector.class, this.injector);

        // Lite commands.
        LiteVelocityFactory.builder(server)
                .invalidUsage(this.injector.inject(InvalidCommandUsageHandler.class))
                .missingPermission(this.injector.inject(NoCommandPermissionsHandler.class))
                .commands(LiteCommandsAnnotations.of(
                                new Reflections<>("pl.galretra.antibot").getClassesAnnotatedWith(Command.class)
                                        .stream().map(this.injector::inject).toArray(Object[]::new)
                        )
                )
                .schematicGenerator(SchematicFormat.angleBrackets())
                .build();

        // Listeners.
        this.server.getEventManager().register(
                this, this.injector.inject(PlayerLimboRegisterListener.class)
        );
    }
}
