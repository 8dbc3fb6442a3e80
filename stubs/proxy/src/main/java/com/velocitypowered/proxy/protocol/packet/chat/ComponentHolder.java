// Stand-in for Velocity's ComponentHolder (proxy internals): only what this project calls.
package com.velocitypowered.proxy.protocol.packet.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.velocitypowered.api.network.ProtocolVersion;
import com.velocitypowered.proxy.protocol.ProtocolUtils;
import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

public class ComponentHolder {
    private final ProtocolVersion version;
    private final Component component;

    public ComponentHolder(ProtocolVersion version, Component component) {
        this.version = version;
        this.component = component;
    }

    // JSON string before 1.20.3, from 1.20.3 the JSON tree as network NBT (nameless root).
    public void write(ByteBuf buf) {
        // Uses the plain Gson serializer for every version, where Velocity picks a JSON serializer
        // per protocol version.
        JsonElement json = GsonComponentSerializer.gson().serializeToTree(this.component);
        if (this.version.compareTo(ProtocolVersion.MINECRAFT_1_20_3) < 0) {
            ProtocolUtils.writeString(buf, json.toString());
            return;
        }
        buf.writeByte(tag(json));
        writeTag(buf, json);
    }

    private static int tag(JsonElement e) {
        if (e.isJsonObject()) return 10;
        if (e.isJsonArray()) return 9;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return 1;
        if (p.isNumber()) {
            Number n = p.getAsNumber();
            double d = n.doubleValue();
            return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? 3 : 6;
        }
        return 8;
    }

    private static void writeTag(ByteBuf buf, JsonElement e) {
        switch (tag(e)) {
            case 10 -> {
                for (Map.Entry<String, JsonElement> entry : ((JsonObject) e).entrySet()) {
                    buf.writeByte(tag(entry.getValue()));
                    writeUtf(buf, entry.getKey());
                    writeTag(buf, entry.getValue());
                }
                buf.writeByte(0);
            }
            case 9 -> {
                var array = e.getAsJsonArray();
                buf.writeByte(array.isEmpty() ? 0 : tag(array.get(0)));
                buf.writeInt(array.size());
                array.forEach(item -> writeTag(buf, item));
            }
            case 1 -> buf.writeByte(e.getAsBoolean() ? 1 : 0);
            case 3 -> buf.writeInt(e.getAsInt());
            case 6 -> buf.writeDouble(e.getAsDouble());
            default -> writeUtf(buf, e.getAsString());
        }
    }

    private static void writeUtf(ByteBuf buf, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        buf.writeShort(bytes.length);
        buf.writeBytes(bytes);
    }
}
