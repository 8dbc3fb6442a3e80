package pl.galretra.antibot.network.packet.server;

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

import org.jetbrains.annotations.NotNull;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class WindowOpenPacket implements MinecraftPacket {
    private int windowId;
    private ContainerType containerType;
    private Component title;

    @Override
    public void decode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void encode(@NotNull ByteBuf byteBuf, @NotNull ProtocolUtils.Direction direction, @NotNull ProtocolVersion protocolVersion) {
        ProtocolUtils.writeVarInt(byteBuf, this.windowId);
        // ProtocolVersion is an enum, so compareTo follows declaration order. Versions from 1.20.3
        // on get id and older ones get previousId; for ANVIL that is 8 or 7.
        ProtocolUtils.writeVarInt(byteBuf, protocolVersion.compareTo(ProtocolVersion.MINECRAFT_1_20_3) >= 0 ? this.containerType.id : this.containerType.previousId);

        // The default title is stored back into the field, so after the first encode the getter
        // returns it and later encodes reuse it.
        if(this.title == null) {
            this.title = Component.translatable(this.containerType.translation);
        }

        // ComponentHolder serialises the title in the form that the given protocol version
        // expects.
        new ComponentHolder(protocolVersion, this.title).write(byteBuf);
    }

    @Override
    public boolean handle(@NotNull MinecraftSessionHandler sessionHandler) {
        sessionHandler.handleGeneric(this);
        return true;
    }

    @AllArgsConstructor
    public enum ContainerType {
        GENERIC_9X1(0, 0, "container.chest"),
        GENERIC_9X2(1, 1, "container.chest"),
        GENERIC_9X3(2, 2, "container.chest"),
        GENERIC_9X4(3, 3, "container.chest"),
        GENERIC_9X5(4, 4, "container.chest"),
        GENERIC_9X6(5, 5, "container.chest"),
        GENERIC_3X3(6, 6, "container.chest"),
        CRAFTER(7, -1, "container.crafter"),
        ANVIL(8, 7, "container.repair"),
        BEACON(9, 8, "container.beacon"),
        BLAST_FURNACE(10, 9, "container.furnace"),
        BREWING_STAND(11, 10, "container.brewing"),
        CRAFTING_TABLE(12, 11, "container.crafting"),
        ENCHANTMENT(13, 12, "container.enchant"),
        FURNACE(14, 13, "container.furnace"),
        GRINDSTONE(15, 14, "container.grindstone"),
        HOPPER(16, 15, "container.hopper"),
        LECTERN(17, 16, "container.lectern"),
        LOOM(18, 17, "container.loom"),
        MERCHANT(19, 18, "container.merchant"),
        SHULKER_BOX(20, 19, "container.shulker_box"),
        SMITHING(21, 20, "container.smithing"),
        SMOKER(22, 21, "container.smoker"),
        CARTOGRAPHY(23, 22, "container.cartography"),
        STONE_CUTTER(24, 23, "container.stonecutter");

        /**
         * Sent to clients on 1.20.3 and later. From GENERIC_9X1 through STONE_CUTTER it runs from
         * 0 to 24 without gaps, and from ANVIL on it is one higher than previousId.
         */
        public final int id;
        public final int previousId;
        public final String translation;

        @NotNull
        public static ContainerType containerTypeById(@NotNull Integer id) {
            return Arrays.stream(values())
                    .filter(value -> value.id == id)
                    .findFirst()
                    .orElseThrow();
        }
    }
}
