// Part of the stand-in proxy program (not Velocity): a joined player and its LimboAPI side.
package standin;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.util.GameProfile;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IntSummaryStatistics;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.elytrium.limboapi.api.LimboSessionHandler;
import net.elytrium.limboapi.api.material.VirtualItem;
import net.elytrium.limboapi.api.player.LimboPlayer;
import net.kyori.adventure.text.Component;

/**
 * Prints what a client would receive instead of sending it: packets, abilities, teleports and
 * inventory changes become console lines, and nothing reaches a network.
 */
final class StandInPlayer extends StandInAudience implements Player {
    /** Packet classes sent in floods: the console shows them at most once a second with a count. */
    private static final Set<String> FLOODING = Set.of("DisplayParticlePacket");

    private final StandInProxy proxy;
    private final GameProfile profile;
    private final ProtocolVersion version;
    private final boolean online;
    private final InetSocketAddress address;
    private final Set<String> permissions;
    final boolean bedrock;
    private final Map<String, Integer> floods = new HashMap<>();
    /** The particles of the last second, as the console line `view` draws them. */
    private final Deque<Map.Entry<Long, String>> particles = new ArrayDeque<>();
    volatile boolean gone;
    volatile boolean spawned;
    volatile StandInLimboApi.LimboImpl limbo;
    private volatile StandInLimboApi.LimboImpl lastLimbo;
    volatile LimboSessionHandler handler;
    final LimboPlayer limboPlayer = new LimboSide();

    StandInPlayer(StandInProxy proxy, String name, UUID id, ProtocolVersion version, boolean online, InetSocketAddress address,
                  Set<String> permissions, boolean bedrock) {
        this.proxy = proxy;
        this.profile = new GameProfile(id, name);
        this.version = version;
        this.online = online;
        this.address = address;
        this.permissions = permissions;
        this.bedrock = bedrock;
    }

    @Override
    void say(String text) {
        if (!this.gone) this.proxy.print("[" + getUsername() + "] " + text);
    }

    void enterLimbo(StandInLimboApi.LimboImpl limbo, LimboSessionHandler handler) {
        this.limbo = limbo;
        this.lastLimbo = limbo;
        this.handler = handler;
        this.spawned = true;
        say("entered the limbo " + limbo.name);
        StandInProxy.safely(() -> handler.onSpawn(limbo, this.limboPlayer));
    }

    /** Leaves the limbo, if in one, and tells its handler. */
    private void leaveLimbo() {
        LimboSessionHandler left = this.handler;
        this.limbo = null;
        this.handler = null;
        if (left != null) StandInProxy.safely(left::onDisconnect);
    }

    /** The player quits (console `leave`). */
    void quit() {
        say("left the proxy");
        this.gone = true;
        this.proxy.remove(this);
        leaveLimbo();
    }

    /**
     * Prints the reason instead of sending a disconnect packet; a second call does nothing.
     */
    @Override
    public void disconnect(Component reason) {
        if (this.gone) return;
        say("disconnected: " + plain(reason));
        this.gone = true;
        this.proxy.remove(this);
        leaveLimbo();
    }

    /**
     * Checks a fixed set, where Velocity asks the player's permission function.
     */
    @Override public boolean hasPermission(String permission) { return this.permissions.contains(permission); }
    @Override public String getUsername() { return this.profile.getName(); }
    @Override public UUID getUniqueId() { return this.profile.getId(); }
    @Override public ProtocolVersion getProtocolVersion() { return this.version; }
    @Override public boolean isOnlineMode() { return this.online; }
    @Override public GameProfile getGameProfile() { return this.profile; }
    @Override public InetSocketAddress getRemoteAddress() { return this.address; }
    /**
     * Always 0, where Velocity reports the measured ping.
     */
    @Override public long getPing() { return 0; }
    @Override public String toString() { return "StandInPlayer{" + getUsername() + "}"; }

    /**
     * Encodes the packet only to print its bytes and log it; classes in FLOODING reach the console
     * at most once a second, as a count.
     */
    private void showPacket(Object packet) {
        String name = packet.getClass().getSimpleName();
        StandInLimboApi.LimboImpl current = this.lastLimbo;
        Integer id = current == null ? null : current.idOf(packet.getClass(), this.version);
        String bytes = "";
        if (packet instanceof MinecraftPacket minecraftPacket) {
            ByteBuf buf = Unpooled.buffer();
            try {
                minecraftPacket.encode(buf, ProtocolUtils.Direction.CLIENTBOUND, this.version);
                bytes = ByteBufUtil.hexDump(buf);
            } catch (RuntimeException e) {
                bytes = "(encode failed: " + e + ")";
            }
        }
        String line = "packet " + name + " id=" + (id == null ? "-" : String.format("0x%02X", id)) + " bytes=" + bytes + " " + packet;
        this.proxy.logPacket("[" + getUsername() + "] " + line);
        if (!FLOODING.contains(name)) {
            say(line);
            return;
        }
        synchronized (this.floods) {
            long now = System.currentTimeMillis();
            this.particles.addLast(Map.entry(now, packet.toString()));
            while (this.particles.peekFirst().getKey() < now - 1000) this.particles.removeFirst();
            if (this.floods.merge(name, 1, Integer::sum) > 1) return;
        }
        this.proxy.executor.schedule(() -> {
            int count;
            synchronized (this.floods) {
                count = this.floods.remove(name);
            }
            this.proxy.print("[" + getUsername() + "] packet " + name + " x" + count + " (see packets.log)");
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * Stands in for the client's eyes: draws the particles of the last second as the player sees them, facing +Z
     * (+X to the left), one character per 0.2 block; '#' for black dust, '+' for any other colour.
     */
    void view() {
        Pattern position = Pattern.compile("x=(-?[\\d.E-]+), y=(-?[\\d.E-]+), z=(-?[\\d.E-]+)");
        Map<List<Integer>, Character> cells = new HashMap<>();
        synchronized (this.floods) {
            for (Map.Entry<Long, String> entry : this.particles) {
                Matcher matcher = position.matcher(entry.getValue());
                if (!matcher.find()) continue;
                List<Integer> cell = List.of((int) Math.round(-Double.parseDouble(matcher.group(1)) * 5), (int) Math.round(-Double.parseDouble(matcher.group(2)) * 5));
                cells.merge(cell, entry.getValue().contains("r=0,g=0,b=0") ? '#' : '+', (a, b) -> a == '#' ? a : b);
            }
        }
        if (cells.isEmpty()) {
            say("sees no particles");
            return;
        }
        IntSummaryStatistics columns = cells.keySet().stream().mapToInt(cell -> cell.get(0)).summaryStatistics();
        IntSummaryStatistics rows = cells.keySet().stream().mapToInt(cell -> cell.get(1)).summaryStatistics();
        for (int row = rows.getMin(); row <= rows.getMax(); row++) {
            StringBuilder text = new StringBuilder();
            for (int column = columns.getMin(); column <= columns.getMax(); column++) text.append(cells.getOrDefault(List.of(column, row), ' '));
            say("view |" + text.toString().stripTrailing());
        }
    }

    private final class LimboSide implements LimboPlayer {
        @Override public Player getProxyPlayer() { return StandInPlayer.this; }
        @Override public void writePacketAndFlush(Object packet) { showPacket(packet); }

        @Override
        public void sendAbilities(int abilities, float flySpeed, float walkSpeed) {
            say("abilities: flags=" + abilities + " flySpeed=" + flySpeed + " walkSpeed=" + walkSpeed);
        }

        @Override public void disableFalling() { say("falling disabled"); }
        @Override public void enableFalling() { say("falling enabled"); }

        @Override
        public void teleport(double x, double y, double z, float yaw, float pitch) {
            say("teleported to " + x + ", " + y + ", " + z + " (yaw " + yaw + ", pitch " + pitch + ")");
        }

        @Override public void setInventory(VirtualItem item, int count) { say("inventory: " + item.item() + " x" + count); }

        @Override
        public void setInventory(VirtualItem item, int slot, int count) {
            say("inventory slot " + slot + ": " + item.item() + " x" + count);
        }

        @Override public int getPing() { return 0; }

        @Override
        public void disconnect() {
            if (StandInPlayer.this.limbo == null) return;
            say("left the limbo");
            leaveLimbo();
            StandInPlayer.this.proxy.connectBackend(StandInPlayer.this);
        }
    }
}
