/*
 * Checks a remote manifest for a different plugin version and passes the result on to staff. run()
 * fetches the manifest's "version" field and, when it differs from Constant.VERSION, logs a
 * warning block and sets updateAvailable. onServerSwitch is a Velocity listener that reads that
 * flag on each server connection and messages players who hold the notification permission.
 */
package pl.galretra.antibot.checker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.event.player.ServerConnectedEvent;
import com.velocitypowered.api.proxy.ProxyServer;

import java.util.Arrays;
import java.util.Optional;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import pl.galretra.antibot.libs.kong.unirest.core.HttpResponse;
import pl.galretra.antibot.libs.kong.unirest.core.Unirest;
import pl.galretra.antibot.plugin.Constant;

/**
 * Lombok adds getters for all three fields, including isUpdateAvailable, and a constructor that
 * takes only the final logger and proxyServer.
 */
@Getter
@RequiredArgsConstructor
public class UpdateChecker implements Runnable {

    private final Logger logger;
    private final ProxyServer proxyServer;
    private boolean updateAvailable;

    /**
     * Performs update check.
     */
    @Override
    public void run() {
        // Only 2xx responses reach ifSuccess. The body is parsed with the shared Gson into a
        // JsonObject and narrowed to its "version" string before the comparison.
        Unirest.get(MANIFEST_URL)
                .header("User-Agent", "AntiBot 2.5.0/Velocity")
                .asObject(response -> gson.fromJson(response.getContentAsString(), JsonObject.class))
                .map(object -> object.get("version").getAsString())
                .ifSuccess(response -> Optional.ofNullable(response)
                        .map(HttpResponse::getBody)
                        .filter(version -> !version.equalsIgnoreCase(Constant.VERSION))
                        .ifPresent(version -> {

                            Arrays.asList("", " Update Checker (AntiBot)", "  A newer version of AntiBot is available.", "",
                                            String.format("  Current Version: v%s", Constant.VERSION),
                                            String.format("  Latest Version: v%s", version), "")
                                    .forEach(logger::warn);

                            this.updateAvailable = true;

                        }));
    }

    /**
     * @param event Server connect event.
     */
    @Subscribe
    public void onServerSwitch(@NotNull ServerConnectedEvent event) {
        // The cheap flag test runs before the permission lookup. The event fires on every server
        // connection, so a permitted player is told again after each switch.
        if (!updateAvailable) return;
        if (!event.getPlayer().hasPermission("antibot.update.notification")) return;

        event.getPlayer().sendMessage(MiniMessage.miniMessage().deserialize("<reset> <gold><b>★</b></gold> <yellow>A newer version of <gold>AntiBot</gold> is now available, you are currently running <dark_gray>v2.5.0</dark_gray>.</yellow>"));
    }

    @NotNull
    protected static final Gson gson = new Gson();

    /**
     * The antibot.manifest.url system property overrides this value, and the built-in default is
     * used when the property is unset.
     */
    @NotNull
    protected static final String MANIFEST_URL = System.getProperty("antibot.manifest.url", "https://updates.example/software/antibot/manifest.json");

}
