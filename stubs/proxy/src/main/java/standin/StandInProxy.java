// The stand-in proxy program: does the host's part of Velocity with LimboAPI (and optionally Geyser) for this
// project's plugins, driven by console lines. Not a Minecraft server and not the real proxy.
package standin;

import com.google.inject.Inject;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.event.proxy.ProxyInitializeEvent;
import com.velocitypowered.api.event.proxy.ProxyShutdownEvent;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.plugin.Plugin;
import com.velocitypowered.api.plugin.PluginContainer;
import com.velocitypowered.api.plugin.PluginManager;
import com.velocitypowered.api.proxy.ProxyServer;
import com.velocitypowered.api.scheduler.Scheduler;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import com.velocitypowered.proxy.protocol.packet.ClientSettingsPacket;
import com.velocitypowered.proxy.protocol.packet.PluginMessagePacket;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.net.InetSocketAddress;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.elytrium.limboapi.api.LimboSessionHandler;
import net.elytrium.limboapi.api.event.LoginLimboRegisterEvent;
import org.geysermc.api.Geyser;
import org.geysermc.geyser.api.GeyserApi;
import org.geysermc.geyser.api.connection.GeyserConnection;
import org.slf4j.LoggerFactory;

public final class StandInProxy implements ProxyServer, PluginManager {
    static {
        System.setProperty("java.awt.headless", "true");
        setIfAbsent("org.slf4j.simpleLogger.logFile", "System.out");
        setIfAbsent("org.slf4j.simpleLogger.showDateTime", "false");
        setIfAbsent("org.slf4j.simpleLogger.showThreadName", "false");
    }

    private static final byte[] PLUGIN_DESCRIPTOR = "Lcom/velocitypowered/api/plugin/Plugin;".getBytes(StandardCharsets.US_ASCII);

    private final Path workingDir;
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private int cursor;
    private PrintWriter packetLog;
    final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "stand-in-scheduler");
        thread.setDaemon(true);
        return thread;
    });
    private final StandInServices.Events events = new StandInServices.Events();
    private final StandInServices.Tasks tasks = new StandInServices.Tasks(this.executor);
    private final StandInServices.Commands commands = new StandInServices.Commands();
    private final Map<String, Object> plugins = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final CommandSource console = new Console();
    private volatile boolean stopped;

    public StandInProxy(Path workingDir, boolean geyser, PrintStream out) {
        this.workingDir = workingDir;
        this.out = new PrintStream(new Tap(out), true, StandardCharsets.UTF_8);
        // Loggers print to System.out: when that is our stream, their lines are seen by await() too.
        if (out == System.out) System.setOut(this.out);
        this.plugins.put("limboapi", new StandInLimboApi(this));
        // Only players who joined with the word bedrock count as Bedrock players. For them the
        // lookup by UUID gives a GeyserConnection with no members, so it carries none of the
        // player data a Geyser connection holds; for anyone else it gives null.
        GeyserApi geyserApi = uuid -> this.players.values().stream().anyMatch(p -> p.bedrock && p.getUniqueId().equals(uuid))
                ? new GeyserConnection() { } : null;
        if (geyser) this.plugins.put("geyser", geyserApi);
        Geyser.set(geyser ? geyserApi : null);
    }

    private static void setIfAbsent(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }

    public static void main(String[] args) throws IOException {
        StandInProxy proxy = new StandInProxy(Path.of("").toAbsolutePath(), Arrays.asList(args).contains("--geyser"), System.out);
        proxy.loadPlugins();
        proxy.initialize();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!proxy.stopped && (line = in.readLine()) != null) proxy.handle(line);
        if (!proxy.stopped) proxy.shutdown();
        System.exit(0);
    }

    /** Runs code of a plugin; what it throws is printed and goes no further. */
    static void safely(Runnable code) {
        try {
            code.run();
        } catch (Throwable e) {
            e.printStackTrace(System.out);
        }
    }

    // ---- output ----

    void print(String line) {
        this.out.println(line);
    }

    synchronized void logPacket(String line) {
        try {
            if (this.packetLog == null) this.packetLog = new PrintWriter(Files.newBufferedWriter(this.workingDir.resolve("packets.log")), true);
            this.packetLog.println(line);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until a line printed after the cursor contains the text, then moves the cursor past it. */
    public boolean await(String text, Duration timeout) {
        long end = System.nanoTime() + timeout.toNanos();
        synchronized (this.lines) {
            while (true) {
                for (; this.cursor < this.lines.size(); this.cursor++) {
                    if (this.lines.get(this.cursor).contains(text)) {
                        this.cursor++;
                        return true;
                    }
                }
                long left = (end - System.nanoTime()) / 1_000_000;
                if (left <= 0) return false;
                try {
                    this.lines.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Forwards what is printed and keeps each whole line for await(). */
    private final class Tap extends OutputStream {
        private final OutputStream target;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        Tap(OutputStream target) {
            this.target = target;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public synchronized void write(byte[] bytes, int offset, int length) throws IOException {
            this.target.write(bytes, offset, length);
            for (int i = offset; i < offset + length; i++) {
                if (bytes[i] != '\n') {
                    this.line.write(bytes[i]);
                    continue;
                }
                String text = this.line.toString(StandardCharsets.UTF_8).replace("\r", "");
                this.line.reset();
                synchronized (StandInProxy.this.lines) {
                    StandInProxy.this.lines.add(text);
                    StandInProxy.this.lines.notifyAll();
                }
            }
        }

        @Override public void flush() throws IOException { this.target.flush(); }
    }

    // ---- plugins ----

    private final List<PluginLoader> loaders = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void loadPlugins() throws IOException {
        Path folder = this.workingDir.resolve("plugins");
        if (!Files.isDirectory(folder)) return;
        List<Path> jars;
        try (Stream<Path> files = Files.list(folder)) {
            jars = files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        }
        for (Path jar : jars) {
            URLClassLoader loader = new PluginLoader(jar);
            try (JarFile file = new JarFile(jar.toFile())) {
                for (JarEntry entry : file.stream().toList()) {
                    if (!entry.getName().endsWith(".class")) continue;
                    byte[] bytes = file.getInputStream(entry).readAllBytes();
                    if (indexOf(bytes, PLUGIN_DESCRIPTOR) < 0) continue;
                    Class<?> type;
                    try {
                        type = loader.loadClass(entry.getName().replace('/', '.').replaceAll("\\.class$", ""));
                    } catch (ClassNotFoundException | LinkageError e) {
                        continue;
                    }
                    if (!type.isAnnotationPresent(Plugin.class)) continue;
                    safely(() -> loadPlugin(type));
                    break;
                }
            }
        }
    }

    /** A plugin's own class loader; as on Velocity, a plugin also sees the classes of the other plugins (their events, say). */
    private final class PluginLoader extends URLClassLoader {
        PluginLoader(Path jar) throws IOException {
            super(new java.net.URL[] {jar.toUri().toURL()}, StandInProxy.class.getClassLoader());
            StandInProxy.this.loaders.add(this);
        }

        @Override
        protected Class<?> findClass(String name) throws ClassNotFoundException {
            try {
                return super.findClass(name);
            } catch (ClassNotFoundException notHere) {
                for (PluginLoader other : StandInProxy.this.loaders) {
                    if (other == this) continue;
                    try {
                        return other.loadOwn(name);
                    } catch (ClassNotFoundException ignored) {
                        // not in that plugin either
                    }
                }
                throw notHere;
            }
        }

        private Class<?> loadOwn(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                return loaded != null ? loaded : super.findClass(name);
            }
        }
    }

    private static int indexOf(byte[] bytes, byte[] part) {
        outer:
        for (int i = 0; i <= bytes.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (bytes[i + j] != part[j]) continue outer;
            return i;
        }
        return -1;
    }

    public Object loadPlugin(Class<?> pluginClass) {
        Plugin plugin = pluginClass.getAnnotation(Plugin.class);
        Constructor<?> constructor = Arrays.stream(pluginClass.getDeclaredConstructors())
                .filter(c -> c.isAnnotationPresent(Inject.class)).findFirst()
                .orElseThrow(() -> new IllegalStateException(pluginClass + " has no @Inject constructor"));
        try {
            Path dataDirectory = Files.createDirectories(this.workingDir.resolve("plugins").resolve(plugin.id()));
            Parameter[] parameters = constructor.getParameters();
            Object[] args = new Object[parameters.length];
            // Only a Logger, this proxy and a Path (the data folder, whatever its annotation) can
            // be injected, and any other parameter type makes the load fail. Velocity builds
            // plugins through Guice, which also injects things such as the PluginContainer,
            // PluginManager and EventManager, and gives the data folder only for a Path marked
            // @DataDirectory.
            for (int i = 0; i < args.length; i++) {
                Class<?> type = parameters[i].getType();
                if (type == org.slf4j.Logger.class) args[i] = LoggerFactory.getLogger(plugin.id());
                else if (type == ProxyServer.class) args[i] = this;
                else if (type == Path.class) args[i] = dataDirectory;
                else throw new IllegalStateException("cannot inject " + type);
            }
            constructor.setAccessible(true);
            Object instance = constructor.newInstance(args);
            this.plugins.put(plugin.id(), instance);
            this.events.register(instance, instance);
            print("[proxy] loaded plugin " + plugin.id() + " " + plugin.version());
            return instance;
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("plugin " + plugin.id() + " failed to start", e.getCause());
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void initialize() {
        this.events.fire(new ProxyInitializeEvent());
        print("[proxy] initialized");
    }

    /**
     * Players still connected are not disconnected here, while Velocity's shutdown disconnects
     * every player before it stops. Scheduled tasks are cut off by shutdownNow right after the
     * event.
     */
    public void shutdown() {
        this.events.fire(new ProxyShutdownEvent());
        this.executor.shutdownNow();
        print("[proxy] stopped");
    }

    @Override
    public Optional<PluginContainer> getPlugin(String id) {
        Object instance = this.plugins.get(id);
        // The container gives only the plugin instance, while Velocity's PluginContainer also
        // carries a description with the plugin's id, version and more.
        return instance == null ? Optional.empty() : Optional.of(() -> Optional.of(instance));
    }

    @Override public boolean isLoaded(String id) { return this.plugins.containsKey(id); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public EventManager getEventManager() { return this.events; }
    @Override public Scheduler getScheduler() { return this.tasks; }
    @Override public CommandManager getCommandManager() { return this.commands; }

    // ---- players ----

    void remove(StandInPlayer player) {
        this.players.remove(player.getUsername(), player);
    }

    void connectBackend(StandInPlayer player) {
        player.say("connected to the backend server");
        this.events.fire(new ServerConnectedEvent(player));
    }

    private void join(String[] words) {
        String name = words[1];
        ProtocolVersion version = Arrays.stream(ProtocolVersion.values())
                .filter(v -> v.getVersionsSupportedBy().contains(words[2])).findFirst().orElse(null);
        if (version == null || this.players.containsKey(name)) {
            print(version == null ? "unknown version " + words[2] : name + " has already joined");
            return;
        }
        boolean online = false;
        boolean bedrock = false;
        String ip = "127.0.0.1";
        Set<String> permissions = new HashSet<>();
        for (String word : Arrays.copyOfRange(words, 3, words.length)) {
            if (word.equals("online")) online = true;
            else if (word.equals("bedrock")) bedrock = true;
            else if (word.startsWith("ip=")) ip = word.substring(3);
            else if (word.startsWith("perm=")) permissions.addAll(Arrays.asList(word.substring(5).split(",")));
            else print("ignored: " + word);
        }
        // An offline id is made as Velocity makes it: a name-based UUID of "OfflinePlayer:" plus
        // the name. An online id is made the same way from "OnlinePlayer:" rather than taken from
        // Mojang's session server. The remote address always has port 25565, not the client's own
        // port.
        UUID id = UUID.nameUUIDFromBytes(((online ? "OnlinePlayer:" : "OfflinePlayer:") + name).getBytes(StandardCharsets.UTF_8));
        StandInPlayer player = new StandInPlayer(this, name, id, version, online,
                new InetSocketAddress(ip, 25565), permissions, bedrock);
        this.players.put(name, player);
        player.say("joined with " + words[2] + " (protocol " + version.getProtocol() + (online ? ", online" : ", offline") + ", " + ip + ")");
        LoginLimboRegisterEvent event = this.events.fire(new LoginLimboRegisterEvent(player)).join();
        for (Runnable callback : event.getOnJoinCallbacks()) {
            if (!player.gone) safely(callback);
        }
        if (!player.gone && !player.spawned) connectBackend(player);
    }

    // ---- console ----

    private final class Console extends StandInAudience implements CommandSource {
        @Override
        void say(String text) {
            print("[console] " + text);
        }

        @Override public boolean hasPermission(String permission) { return true; }
    }

    private void command(CommandSource source, String line) {
        String[] words = line.substring(1).split(" ", -1);
        String alias = words[0].toLowerCase();
        // Only a SimpleCommand runs, and its hasPermission is never called, so any source may run
        // it. Velocity also runs Brigadier and raw commands, and it checks hasPermission first.
        if (!(this.commands.commands.get(alias) instanceof SimpleCommand command)) {
            source.sendMessage(net.kyori.adventure.text.Component.text("Unknown command."));
            return;
        }
        String[] arguments = words.length == 1 ? new String[0] : Arrays.copyOfRange(words, 1, words.length);
        safely(() -> command.execute(new SimpleCommand.Invocation() {
            @Override public CommandSource source() { return source; }
            @Override public String alias() { return alias; }
            @Override public String[] arguments() { return arguments; }
        }));
    }

    /** One console line; see the README of stubs/proxy. */
    public void handle(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        print("> " + line);
        String[] words = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                command(this.console, line);
                return;
            }
            switch (words[0]) {
                case "join" -> join(words);
                case "sleep" -> Thread.sleep(Long.parseLong(words[1]));
                case "stop" -> {
                    shutdown();
                    this.stopped = true;
                }
                case "as", "leave", "view" -> {
                    StandInPlayer player = player(words[1], false);
                    if (player == null) return;
                    if (words[0].equals("leave")) player.quit();
                    else if (words[0].equals("view")) player.view();
                    else command(player, line.split("\\s+", 3)[2]);
                }
                case "brand", "settings", "chat", "move", "packet" -> limboInput(words, line);
                default -> print("unknown console line");
            }
        } catch (RuntimeException | InterruptedException e) {
            print("bad console line: " + e);
        }
    }

    /** The limbo session handler of a player now in a limbo, or null; for tests that look inside a session. */
    public LimboSessionHandler handler(String name) {
        StandInPlayer player = this.players.get(name);
        return player == null ? null : player.handler;
    }

    private StandInPlayer player(String name, boolean inLimbo) {
        StandInPlayer player = this.players.get(name);
        if (player == null || (inLimbo && player.limbo == null)) {
            print(name + (player == null ? " has not joined" : " is not in a limbo"));
            return null;
        }
        return player;
    }

    private void limboInput(String[] words, String line) {
        StandInPlayer player = player(words[1], true);
        if (player == null) return;
        var handler = player.handler;
        switch (words[0]) {
            case "brand" -> {
                ByteBuf data = Unpooled.buffer();
                ProtocolUtils.writeString(data, line.split("\\s+", 3)[2]);
                safely(() -> handler.onGeneric(new PluginMessagePacket("minecraft:brand", data)));
            }
            case "settings" -> safely(() -> handler.onGeneric(new ClientSettingsPacket()));
            case "chat" -> safely(() -> handler.onChat(line.split("\\s+", 3)[2]));
            case "move" -> safely(() -> handler.onMove(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            default -> {
                String idText = words[2].toLowerCase();
                int id = idText.startsWith("0x") ? Integer.parseInt(idText.substring(2), 16)
                        : Integer.parseInt(idText, idText.matches("\\d+") ? 10 : 16);
                var registration = player.limbo.serverbound(id, player.getProtocolVersion());
                if (registration == null) {
                    print(String.format("no serverbound packet 0x%02X registered for %s", id, player.getProtocolVersion()));
                    return;
                }
                ByteBuf data = Unpooled.wrappedBuffer(ByteBufUtil.decodeHexDump(words.length > 3 ? words[3] : ""));
                MinecraftPacket packet = (MinecraftPacket) registration.supplier().get();
                safely(() -> {
                    packet.decode(data, ProtocolUtils.Direction.SERVERBOUND, player.getProtocolVersion());
                    if (data.isReadable()) print("(" + data.readableBytes() + " bytes left unread)");
                    packet.handle(new MinecraftSessionHandler() {
                        @Override public void handleGeneric(MinecraftPacket packet) { handler.onGeneric(packet); }
                    });
                });
            }
        }
    }
}
