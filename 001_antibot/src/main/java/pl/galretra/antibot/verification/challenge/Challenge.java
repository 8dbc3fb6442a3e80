/*
 * Defines the base for verification challenges. Each challenge holds a status that starts at
 * IN_PROGRESS, a boss bar, and a string-keyed container that holds both its settings and its
 * progress values, which subclasses read and write. Container.generateChallenge builds a challenge
 * by looking up the class in the Type enum and calling that class's single-Map constructor
 * reflectively. The subclasses shown set up their player in initialize, which their packet and
 * chat handlers and destroy then rely on. Procedure pairs a trigger with an optional expression.
 */
package pl.galretra.antibot.verification.challenge;

import com.velocitypowered.proxy.protocol.MinecraftPacket;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;

import net.elytrium.limboapi.api.material.Item;
import net.elytrium.limboapi.api.player.LimboPlayer;
import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import pl.galretra.antibot.verification.challenge.impl.ClickBlockChallenge;
import pl.galretra.antibot.verification.challenge.impl.CollectItemsChallenge;
import pl.galretra.antibot.verification.challenge.impl.EatFoodChallenge;
import pl.galretra.antibot.verification.challenge.impl.SneakChallenge;
import pl.galretra.antibot.verification.challenge.impl.WalkToChallenge;

public abstract class Challenge {
    /**
     * The status lives in an AtomicReference because packet handlers and scheduled tasks can race
     * on it. With compareAndSetStatus, the first move out of IN_PROGRESS wins, so a later
     * COMPLETED cannot overwrite a FAILED.
     */
    private final AtomicReference<Status> status = new AtomicReference<>(Status.IN_PROGRESS);

    public BossBar bossBar;
    public Map<String, Object> container;

    public Challenge(@NotNull Map<String, Object> container) {
        // The given map is copied into a ConcurrentHashMap, so later puts never reach the caller's
        // map. ConcurrentHashMap also rejects null keys and values.
        this.container = new ConcurrentHashMap<>(container);
        // The bar starts with empty text and zero progress. The NOTCHED_12 overlay draws it in 12
        // segments.
        this.bossBar = BossBar.bossBar(Component.text(), 0, BossBar.Color.GREEN, BossBar.Overlay.NOTCHED_12);
    }

    public abstract void initialize(@NotNull LimboPlayer limboPlayer);
    public abstract void handlePacket(@NotNull MinecraftPacket minecraftPacket);
    public void handleChatMessage(@NotNull String message) {}
    @NotNull public Collection<ItemSlot> giveItems() { return Collections.emptyList(); }
    public abstract void destroy();

    /**
     * The cast is unchecked, and the type argument is inferred at each call site, so a stored
     * value of another type fails there with ClassCastException. An absent key gives null.
     */
    @Nullable public <RETURN> RETURN containerKey(@NotNull String key) { return (RETURN) this.container.get(key); }
    /**
     * The default is used only when the key is absent. The map never holds nulls, so a present key
     * always wins.
     */
    @NotNull public <RETURN> RETURN containerKey(@NotNull String key, @NotNull RETURN defaultValue) { return (RETURN) this.container.getOrDefault(key, defaultValue); }

    public enum Status {
        IN_PROGRESS,
        COMPLETED,
        FAILED,
    }

    @NotNull public Status getStatus() { return this.status.get(); }
    public void setStatus(@NotNull Status status) { this.status.set(status); }
    /**
     * Returns false and changes nothing when the current status is no longer expect.
     */
    public boolean compareAndSetStatus(@NotNull Status expect, @NotNull Status update) { return this.status.compareAndSet(expect, update); }

    /**
     * Each constant names the class that generateChallenge instantiates, so that class must
     * declare a constructor taking one Map.
     */
    public enum Type {
        SNEAK(SneakChallenge.class),
        CLICK_BLOCK(ClickBlockChallenge.class),
        COLLECT_ITEMS(CollectItemsChallenge.class),
        WALK_TO(WalkToChallenge.class),
        EAT_FOOD(EatFoodChallenge.class)
        ;
        public final Class<? extends Challenge> clazz;
        Type(Class<? extends Challenge> clazz) {
            this.clazz = clazz;
        }
    }

    public record Procedure(
            @NotNull Trigger trigger,
            @Nullable String expression
    ) {
        public enum Trigger {
            BRAND_CHECK,
            SETTINGS_CHECK,
            GRAVITY_CHECK,
            CAPTCHA_CHECK,
            CHALLENGE,
        }
    }

    public record Container(
            @NotNull Type type,
            @NotNull String translation,
            @Nullable Map<String, Object> extra
    ) {
        /**
         * SneakyThrows lets the checked reflection exceptions, such as a missing constructor,
         * escape unchecked.
         */
        @SneakyThrows @NotNull public Challenge generateChallenge() {
            // When extra is present, translation is added only if the key is absent, so a
            // translation already in extra wins. The extra map itself is modified in place.
            if (!Objects.isNull(this.extra) && !this.extra.containsKey("translation")) this.extra.put("translation", this.translation);
            // Without extra, a fresh map holding only translation is passed. The constructor
            // copies it again.
            return this.type.clazz.getDeclaredConstructor(Map.class).newInstance(Optional.ofNullable(this.extra).orElse(new HashMap<>(Map.of("translation", this.translation))));
        }
    }

    public record ItemSlot(
            int slot,
            int quantity,
            @NotNull Item item
    ) {
    }
}
