/*
 * Builds a particle packet that the proxy writes to a client and never reads back. encode lays out
 * the fields in an order that depends on the protocol version: the particle id leads the packet
 * before 1.20.5 and follows the count after that, and an extra visibility flag appears from
 * 1.21.4. Particle holds one numeric id per protocol version, looked up on every encode. The data
 * collection is appended last, entry by entry.
 */
package pl.galretra.antibot.network.packet.server;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;

import io.netty.buffer.ByteBuf;

import java.awt.Color;
import java.util.Collection;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;
import pl.galretra.antibot.util.ConversionUtil;

/**
 * Lombok generates accessors, equals, hashCode, toString and a constructor that takes all fields
 * in declaration order, so reordering the fields below changes the argument order of that
 * constructor.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DisplayParticlePacket implements MinecraftPacket {
    /**
     * Must be set before encode, because its ids map supplies the numeric id for the target
     * version.
     */
    private Particle particle;
    private boolean longDistance;
    /**
     * Written only for 1.21.4 and later, so older clients never see it.
     */
    private boolean alwaysVisible;
    /**
     * Sent as three doubles; a null position makes encode throw NullPointerException.
     */
    private Position position;
    private float offsetX;
    private float offsetY;
    private float offsetZ;
    private float speed;
    /**
     * Written as a fixed 4-byte int, not as a VarInt.
     */
    private int count;
    /**
     * Extra particle arguments, written after everything else in iteration order. Color and Float
     * entries are written, any other type is skipped without error, and a null collection makes
     * encode throw.
     */
    private Collection<Object> data;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        // Outbound only: reading this packet from a stream is not supported.
        throw new UnsupportedOperationException();
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        // Before 1.20.5 the particle id comes first: a VarInt from 1.19 on, a fixed 4-byte int
        // before that. Every version used must be a key in the particle's ids map, or unboxing the
        // missing value throws NullPointerException.
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_19.getProtocol()
                && protocolVersion.getProtocol() < ProtocolVersion.MINECRAFT_1_20_5.getProtocol()) {
            ProtocolUtils.writeVarInt(byteBuf, this.particle.ids.get(protocolVersion));
        } else if(protocolVersion.getProtocol() < ProtocolVersion.MINECRAFT_1_19.getProtocol()) {
            byteBuf.writeInt(this.particle.ids.get(protocolVersion));
        }

        byteBuf.writeBoolean(this.longDistance);

        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_21_4.getProtocol())
            byteBuf.writeBoolean(this.alwaysVisible);

        byteBuf.writeDouble(this.position.x());
        byteBuf.writeDouble(this.position.y());
        byteBuf.writeDouble(this.position.z());

        byteBuf.writeFloat(this.offsetX);
        byteBuf.writeFloat(this.offsetY);
        byteBuf.writeFloat(this.offsetZ);

        byteBuf.writeFloat(this.speed);

        byteBuf.writeInt(this.count);

        // Since 1.20.5 the particle id follows the common fields instead of leading the packet
        if(protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_20_5.getProtocol())
            ProtocolUtils.writeVarInt(byteBuf, this.particle.ids.get(protocolVersion));

        this.data.forEach(entry -> {
            // From 1.21.4 on a colour is packed into one int. Earlier it is three floats from 0 to
            // 1, each channel divided by 255, so pure red is sent as 1.0, 0.0, 0.0.
            if(entry instanceof Color color && protocolVersion.getProtocol() >= ProtocolVersion.MINECRAFT_1_21_4.getProtocol()) {
                // ConversionUtil.colorToInteger decides how the channels are packed into the int.
                byteBuf.writeInt(ConversionUtil.colorToInteger(color));
            } else if(entry instanceof Color color) {
                byteBuf.writeFloat(color.getRed() / 255f);
                byteBuf.writeFloat(color.getGreen() / 255f);
                byteBuf.writeFloat(color.getBlue() / 255f);
            } else if(entry instanceof Float value) {
                // A Float is written as is. Nothing checks the sequence of Color and Float
                // entries, so it must match what the client expects for this particle.
                byteBuf.writeFloat(value.floatValue());
            }
        });
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        // Hands the packet to the session handler's generic path and reports it as handled.
        sessionHandler.handleGeneric(this);
        return true;
    }

    @AllArgsConstructor
    public enum Particle {
        /**
         * Ids shift across versions: 14 on 1.16, 15 on 1.17 and 1.17.1, 13 from 1.21 through
         * 1.21.7, and 14 again from 1.21.9. A version absent from this map cannot be encoded.
         */
        DUST(Map.<ProtocolVersion, Integer>ofEntries(
                Map.entry(ProtocolVersion.MINECRAFT_1_16, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_16_1, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_16_2, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_16_3, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_16_4, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_17, 15),
                Map.entry(ProtocolVersion.MINECRAFT_1_17_1, 15),
                Map.entry(ProtocolVersion.MINECRAFT_1_18, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_18_2, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_19, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_19_1, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_19_3, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_19_4, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_20, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_20_2, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_20_3, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_20_5, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_21, 13),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_2, 13),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_4, 13),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_5, 13),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_6, 13),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_7, 13),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_9, 14),
                Map.entry(ProtocolVersion.MINECRAFT_1_21_11, 14)
        ));

        /**
         * Built with Map.ofEntries, so it cannot be changed, and get returns null for a version it
         * lacks.
         */
        private final Map<ProtocolVersion, Integer> ids;
    }
}
