/*
 * Outbound container-open packet that the proxy encodes for a client; decode throws
 * UnsupportedOperationException. Encoding writes the window id, then a container type id chosen by
 * protocol version, then the title as a component holder, substituting the type's translation key
 * when no title is set. handle passes the packet to the session handler's generic path and returns
 * true.
 */
package pl.galretra.antibot.protocol.packet.client;

import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.connection.MinecraftSessionHandler;
import com.velocitypowered.proxy.protocol.MinecraftPacket;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import com.velocitypowered.proxy.protocol.packet.chat.ComponentHolder;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.kyori.adventure.text.Component;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WindowOpenPacket implements MinecraftPacket {
    private int windowId;
    private ContainerType containerType;
    private Component title;

    @Override
    public void decode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encode(ByteBuf buf, ProtocolUtils.Direction direction, ProtocolVersion protocolVersion) {
        ProtocolUtils.writeVarInt(buf, this.windowId);
        // Clients at MINECRAFT_1_20_3 or newer get id, older ones get idPre765; for example ANVIL
        // writes 8 to a 1.20.3 client and 7 to a 1.19.4 client.
        ProtocolUtils.writeVarInt(buf, protocolVersion.compareTo(ProtocolVersion.MINECRAFT_1_20_3) >= 0 ? this.containerType.id : this.containerType.idPre765);

        // The default title is stored back into the field, so a later encode or getter sees the
        // translatable component instead of null.
        if(this.title == null) {
            this.title = Component.translatable(this.containerType.translation);
        }

        // ComponentHolder is given the protocol version so it can pick the title's wire form for
        // that version.
        new ComponentHolder(protocolVersion, this.title).write(buf);
    }

    @Override
    public boolean handle(MinecraftSessionHandler handler) {
        handler.handleGeneric(this);
        return true;
    }

    /**
     * Container menu types with their protocol ids for 1.20.3+ ({@code id}) and for older versions
     * ({@code idPre765}), together with the translation key of the default title.
     */
    public enum ContainerType {
        GENERIC_9X1(0, 0, "container.chest"), GENERIC_9X2(1, 1, "container.chest"), GENERIC_9X3(2, 2, "container.chest"),
        GENERIC_9X4(3, 3, "container.chest"), GENERIC_9X5(4, 4, "container.chest"), GENERIC_9X6(5, 5, "container.chest"),
        GENERIC_3X3(6, 6, "container.chest"), CRAFTER(7, -1, "container.crafter"), ANVIL(8, 7, "container.repair"),
        BEACON(9, 8, "container.beacon"), BLAST_FURNACE(10, 9, "container.furnace"), BREWING_STAND(11, 10, "container.brewing"),
        CRAFTING(12, 11, "container.crafting"), ENCHANTMENT(13, 12, "container.enchant"), FURNACE(14, 13, "container.furnace"),
        GRINDSTONE(15, 14, "container.grindstone"), HOPPER(16, 15, "container.hopper"), LECTERN(17, 16, "container.lectern"),
        LOOM(18, 17, "container.loom"), MERCHANT(19, 18, "container.merchant"), SHULKER_BOX(20, 19, "container.shulker_box"),
        SMITHING(21, 20, "container.smithing"), SMOKER(22, 21, "container.smoker"), CARTOGRAPHY(23, 22, "container.cartography"),
        STONE_CUTTER(24, 23, "container.stonecutter");

        public final int id, idPre765;
        public final String translation;

        /**
         * Matches on idPre765, not id: getById(7) returns ANVIL rather than CRAFTER, and an
         * unmatched value such as 25 throws NoSuchElementException from orElseThrow.
         */
        public static ContainerType getById(int id) {
            return Arrays.stream(values()).filter(value -> value.idPre765 == id).findFirst().orElseThrow();
        }

        ContainerType(int id, int idPre765, String translation) {
            this.id = id;
            this.idPre765 = idPre765;
            this.translation = translation;
        }
    }
}
