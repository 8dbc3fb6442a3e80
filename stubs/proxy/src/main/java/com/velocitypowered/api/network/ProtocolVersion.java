// Stand-in for Velocity's ProtocolVersion: only what this project calls.
package com.velocitypowered.api.network;

import java.util.List;

/**
 * Only 1.8 and 1.16 onward are listed, while Velocity's enum also has UNKNOWN, LEGACY and the 1.7
 * and 1.9 to 1.15 entries, so values() and ordinals differ.
 */
public enum ProtocolVersion {
    MINECRAFT_1_8(47, "1.8", "1.8.1", "1.8.2", "1.8.3", "1.8.4", "1.8.5", "1.8.6", "1.8.7", "1.8.8", "1.8.9"),
    MINECRAFT_1_16(735, "1.16"),
    MINECRAFT_1_16_1(736, "1.16.1"),
    MINECRAFT_1_16_2(751, "1.16.2"),
    MINECRAFT_1_16_3(753, "1.16.3"),
    MINECRAFT_1_16_4(754, "1.16.4", "1.16.5"),
    MINECRAFT_1_17(755, "1.17"),
    MINECRAFT_1_17_1(756, "1.17.1"),
    MINECRAFT_1_18(757, "1.18", "1.18.1"),
    MINECRAFT_1_18_2(758, "1.18.2"),
    MINECRAFT_1_19(759, "1.19"),
    MINECRAFT_1_19_1(760, "1.19.1", "1.19.2"),
    MINECRAFT_1_19_3(761, "1.19.3"),
    MINECRAFT_1_19_4(762, "1.19.4"),
    MINECRAFT_1_20(763, "1.20", "1.20.1"),
    MINECRAFT_1_20_2(764, "1.20.2"),
    MINECRAFT_1_20_3(765, "1.20.3", "1.20.4"),
    MINECRAFT_1_20_5(766, "1.20.5", "1.20.6"),
    MINECRAFT_1_21(767, "1.21", "1.21.1"),
    MINECRAFT_1_21_2(768, "1.21.2", "1.21.3"),
    MINECRAFT_1_21_4(769, "1.21.4"),
    MINECRAFT_1_21_5(770, "1.21.5"),
    MINECRAFT_1_21_6(771, "1.21.6"),
    MINECRAFT_1_21_7(772, "1.21.7", "1.21.8"),
    MINECRAFT_1_21_9(773, "1.21.9", "1.21.10"),
    MINECRAFT_1_21_11(774, "1.21.11");

    private final int protocol;
    private final List<String> names;

    ProtocolVersion(int protocol, String... names) {
        this.protocol = protocol;
        this.names = List.of(names);
    }

    public int getProtocol() {
        return this.protocol;
    }

    public List<String> getVersionsSupportedBy() {
        return this.names;
    }
}
