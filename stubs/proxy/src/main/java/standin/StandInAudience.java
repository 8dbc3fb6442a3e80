// Part of the stand-in proxy program (not Velocity): prints what an audience would see.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.audience.MessageType;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.chat.ChatType;
import net.kyori.adventure.identity.Identity;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.TitlePart;

abstract class StandInAudience implements Audience {
    private final Map<BossBar, BossBar.Listener> bossBars = new ConcurrentHashMap<>();

    /** Prints one line this audience sees. */
    abstract void say(String text);

    static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private void sayLines(Component message) {
        for (String line : plain(message).split("\n", -1)) say(line);
    }

    @Override public void sendMessage(Component message) { sayLines(message); }
    @Override public void sendMessage(Component message, ChatType.Bound boundChatType) { sayLines(message); }

    @Override
    @SuppressWarnings("deprecation")
    public void sendMessage(Identity source, Component message, MessageType type) {
        sayLines(message);
    }

    @Override
    public <T> void sendTitlePart(TitlePart<T> part, T value) {
        // Only title and subtitle are shown; title times are dropped, where Velocity sends them to
        // the client.
        if (part == TitlePart.TITLE) say("title: " + plain((Component) value));
        else if (part == TitlePart.SUBTITLE) say("subtitle: " + plain((Component) value));
    }

    @Override public void clearTitle() { say("title cleared"); }
    @Override public void resetTitle() { say("title reset"); }

    private static String progress(float progress) {
        return String.format(Locale.ROOT, "%.2f", progress);
    }

    @Override
    public void showBossBar(BossBar bar) {
        // Only name and progress changes are printed; colour, overlay and flag changes, which a
        // client would be sent, are dropped.
        BossBar.Listener listener = new BossBar.Listener() {
            @Override
            public void bossBarNameChanged(BossBar bossBar, Component oldName, Component newName) {
                say("boss bar name: " + plain(newName));
            }

            @Override
            public void bossBarProgressChanged(BossBar bossBar, float oldProgress, float newProgress) {
                say("boss bar progress: " + progress(newProgress));
            }
        };
        if (this.bossBars.putIfAbsent(bar, listener) != null) return;
        bar.addListener(listener);
        say("boss bar shown: " + plain(bar.name()) + " (progress " + progress(bar.progress()) + ")");
    }

    @Override
    public void hideBossBar(BossBar bar) {
        BossBar.Listener listener = this.bossBars.remove(bar);
        if (listener == null) return;
        bar.removeListener(listener);
        say("boss bar hidden: " + plain(bar.name()));
    }
}
