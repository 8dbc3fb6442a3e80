// Stand-in for LimboAPI's LoginLimboRegisterEvent: only what this project calls.
package net.elytrium.limboapi.api.event;

import com.velocitypowered.api.proxy.Player;
import java.util.ArrayList;
import java.util.List;

public class LoginLimboRegisterEvent {
    private final Player player;
    private final List<Runnable> onJoinCallbacks = new ArrayList<>();

    public LoginLimboRegisterEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return this.player;
    }

    public void addOnJoinCallback(Runnable callback) {
        this.onJoinCallbacks.add(callback);
    }

    public List<Runnable> getOnJoinCallbacks() {
        return this.onJoinCallbacks;
    }
}
