/*
 * Teaches the bundled okaeri config library to write and read three value types: a challenge
 * Container as a map of type, translation and extra, a Procedure as trigger plus expression, and a
 * Duration as a plain number of seconds. register hands all three to the registry, which then
 * picks a serializer for a field by asking each one's supports method. Each serializer's keys must
 * match between its serialize and deserialize, or a saved config loads back with nulls.
 */
package pl.galretra.antibot.config.serdes;

import java.time.Duration;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.libs.eu.okaeri.configs.serdes.DeserializationData;
import pl.galretra.antibot.libs.eu.okaeri.configs.serdes.GenericsDeclaration;
import pl.galretra.antibot.libs.eu.okaeri.configs.serdes.ObjectSerializer;
import pl.galretra.antibot.libs.eu.okaeri.configs.serdes.OkaeriSerdesPack;
import pl.galretra.antibot.libs.eu.okaeri.configs.serdes.SerdesRegistry;
import pl.galretra.antibot.libs.eu.okaeri.configs.serdes.SerializationData;
import pl.galretra.antibot.verification.challenge.Challenge;

/**
 * Serializers for the configuration types the config library does not know.
 */
public class PluginSerdes implements OkaeriSerdesPack {

    @Override
    public void register(@NotNull SerdesRegistry registry) {
        registry.register(new ContainerSerializer());
        registry.register(new ProcedureSerializer());
        registry.register(new DurationSerializer());
    }

    /**
     * The extra map is written as it stands (items by name, e.g. gather: IRON_ORE) and left out
     * when null. It is read back as a mutable map of names, which is what generateChallenge and
     * the challenges expect.
     */
    private static class ContainerSerializer implements ObjectSerializer<Challenge.Container> {
        @Override
        public boolean supports(@NotNull Class<?> type) {
            // isAssignableFrom also accepts subclasses of Container, so they are written with the
            // same three keys and come back as a plain Container.
            return Challenge.Container.class.isAssignableFrom(type);
        }

        @Override
        public void serialize(@NotNull Challenge.Container container, @NotNull SerializationData data, @NotNull GenericsDeclaration generics) {
            data.add("type", container.type());
            data.add("translation", container.translation());
            data.add("extra", container.extra());
        }

        @Override
        @SuppressWarnings("unchecked")
        public Challenge.Container deserialize(@NotNull DeserializationData data, @NotNull GenericsDeclaration generics) {
            // The raw Map class is passed because the extra map's generic type cannot be given as
            // a Class literal, hence the unchecked suppression.
            return new Challenge.Container(data.get("type", Challenge.Type.class), data.get("translation", String.class), data.get("extra", Map.class));
        }
    }

    /**
     * A null expression is left out and read back as null.
     */
    private static class ProcedureSerializer implements ObjectSerializer<Challenge.Procedure> {
        @Override
        public boolean supports(@NotNull Class<?> type) {
            return Challenge.Procedure.class.isAssignableFrom(type);
        }

        @Override
        public void serialize(@NotNull Challenge.Procedure procedure, @NotNull SerializationData data, @NotNull GenericsDeclaration generics) {
            data.add("trigger", procedure.trigger());
            data.add("expression", procedure.expression());
        }

        @Override
        public Challenge.Procedure deserialize(@NotNull DeserializationData data, @NotNull GenericsDeclaration generics) {
            // The trigger is read as the enum by its name, e.g. trigger: GRAVITY_CHECK, and the
            // expression as text such as onlineMode.
            return new Challenge.Procedure(data.get("trigger", Challenge.Procedure.Trigger.class), data.get("expression", String.class));
        }
    }

    /**
     * A whole number of seconds.
     */
    private static class DurationSerializer implements ObjectSerializer<Duration> {
        @Override
        public boolean supports(@NotNull Class<?> type) {
            return Duration.class.isAssignableFrom(type);
        }

        @Override
        public void serialize(@NotNull Duration duration, @NotNull SerializationData data, @NotNull GenericsDeclaration generics) {
            // getSeconds drops any fraction, so Duration.ofMillis(1500) is saved as 1 and comes
            // back as one second; a negative duration rounds down, -0.5 s becoming -1.
            data.setValue(duration.getSeconds());
        }

        @Override
        public Duration deserialize(@NotNull DeserializationData data, @NotNull GenericsDeclaration generics) {
            // A config value of 90 becomes Duration.ofSeconds(90), which is how the verification
            // timeout setting is read.
            return Duration.ofSeconds(data.getValue(Long.class));
        }
    }
}
