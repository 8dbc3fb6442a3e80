// Stand-in for LimboAPI's GameMode: only what this project calls.
package net.elytrium.limboapi.api.player;

public enum GameMode {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
