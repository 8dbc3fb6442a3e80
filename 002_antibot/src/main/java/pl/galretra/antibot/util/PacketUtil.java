/*
 * Reads eight bytes from a Netty buffer and unpacks the signed x, y and z block coordinates they
 * hold into a Location.
 */
package pl.galretra.antibot.util;

import io.netty.buffer.ByteBuf;

import pl.galretra.antibot.protocol.world.Location;

public class PacketUtil {

    public static Location readLocation(ByteBuf buf) {
        long position = buf.readLong();

        // x is the top 26 bits, z the next 26 and y the low 12, each sign-extended by shifting
        // left then arithmetically right.
        double x = position >> 38;
        double y = position << 52 >> 52;
        double z = position << 26 >> 38;

        return new Location(x, y, z);
    }

}
