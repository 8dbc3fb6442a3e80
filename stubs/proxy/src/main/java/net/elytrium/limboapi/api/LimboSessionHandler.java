// Stand-in for LimboAPI's LimboSessionHandler: only what this project calls.
package net.elytrium.limboapi.api;

import net.elytrium.limboapi.api.player.LimboPlayer;

public interface LimboSessionHandler {
    default void onSpawn(Limbo server, LimboPlayer player) {
    }

    default void onMove(double x, double y, double z) {
    }

    default void onMove(double x, double y, double z, float yaw, float pitch) {
    }

    default void onChat(String chat) {
    }

    default void onGeneric(Object packet) {
    }

    default void onDisconnect() {
    }
}
