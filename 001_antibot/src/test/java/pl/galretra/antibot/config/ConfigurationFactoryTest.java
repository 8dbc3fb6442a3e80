/*
 * Tests ConfigurationFactory on a temporary folder: a missing config.yml is written with defaults,
 * an edited one is read with missing keys restored and unknown ones dropped, and a bad value fails
 * naming its dotted key. The checks read the YAML text back, so they depend on exact indentation
 * and comment wording.
 */
package pl.galretra.antibot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.galretra.antibot.verification.challenge.Challenge;
import pl.galretra.antibot.verification.challenge.impl.CollectItemsChallenge;

class ConfigurationFactoryTest {

    @TempDir
    Path directory;

    @Test
    void writesDefaultsOnFirstStart() throws Exception {
        // No file exists yet, so produce writes every default.
        new ConfigurationFactory(this.directory).produce(Configuration.class, "config.yml");

        String yaml = Files.readString(this.directory.resolve("config.yml"));
        assertTrue(yaml.startsWith("#\n# -----"), yaml);
        assertTrue(yaml.contains("  # How many letters fake captcha code have.\n  captcha-fake-code-length: 4\n"), yaml);
        // The timeout is a Duration, written by PluginSerdes as whole seconds.
        assertTrue(yaml.contains("  verification-procedure-timeout: 60\n"), yaml);
        // A default pool entry lists its item by name under extra.
        assertTrue(yaml.contains("      extra:\n        gather: IRON_ORE\n"), yaml);
        // pool-size is the database section's default of 10.
        assertTrue(yaml.contains("  pool-size: 10\n"), yaml);
    }

    @Test
    void readsEditedFileAndDropsUnknownKeys() throws Exception {
        Path file = this.directory.resolve("config.yml");
        // Only some settings are given, plus old-setting, which no field declares.
        Files.writeString(file, """
                settings:
                  captcha-fake-code-length: 6
                  verification-procedure-timeout: 90
                  verification-challenge-pool:
                    - type: COLLECT_ITEMS
                      translation: Collect {amount}x Iron Ore.
                      extra:
                        gather: IRON_ORE
                  old-setting: true
                """);

        Configuration configuration = new ConfigurationFactory(this.directory).produce(Configuration.class, "config.yml");

        assertEquals(6, configuration.settings.captchaFakeCodeLength);
        assertEquals(Duration.ofSeconds(90), configuration.settings.verificationProcedureTimeout);
        assertEquals(1, configuration.settings.verificationChallengePool.size());
        Challenge challenge = configuration.settings.verificationChallengePool.get(0).generateChallenge();
        // The COLLECT_ITEMS entry is expected to yield a CollectItemsChallenge whose keys hold
        // both the extra item and the translation.
        assertInstanceOf(CollectItemsChallenge.class, challenge);
        assertEquals("IRON_ORE", challenge.containerKey("gather"));
        assertEquals("Collect {amount}x Iron Ore.", challenge.containerKey("translation"));
        String yaml = Files.readString(file);
        assertFalse(yaml.contains("old-setting"), yaml);
        // analyze-addresses was absent from the edited file, so its default is written back on
        // load.
        assertTrue(yaml.contains("  analyze-addresses: true\n"), yaml);
    }

    @Test
    void reportsUnreadableValueWithItsKey() throws Exception {
        Files.writeString(this.directory.resolve("config.yml"), "settings:\n  captcha-fake-code-length: four\n");

        RuntimeException exception = assertThrows(RuntimeException.class,
                () -> new ConfigurationFactory(this.directory).produce(Configuration.class, "config.yml"));
        // The message must name the full key path so the bad line can be found.
        assertTrue(exception.getMessage().contains("settings.captcha-fake-code-length"), exception.getMessage());
    }

}
