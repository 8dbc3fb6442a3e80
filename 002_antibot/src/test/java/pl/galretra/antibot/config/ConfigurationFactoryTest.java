/*
 * Checks that ConfigurationFactory turns config.yml in a temp directory into a Configuration and
 * back. On first start it writes the defaults, with a comment header and section banners. An
 * edited file is read into typed fields, enums by name included, while keys the file leaves out
 * keep their defaults. Calling load() on an existing Configuration rereads the file into that same
 * object.
 */
package pl.galretra.antibot.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.elytrium.limboapi.api.material.Item;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.galretra.antibot.challenge.Challenge;
import pl.galretra.antibot.protocol.packet.client.WindowOpenPacket;

class ConfigurationFactoryTest
{

    /**
     * A fresh directory per test, so each test decides for itself whether config.yml exists before
     * produce runs.
     */
    @TempDir
    Path directory;

    @Test
    void writesDefaultsOnFirstStart() throws Exception
    {
        // No config.yml exists yet, so produce writes the default values out.
        new ConfigurationFactory(this.directory).produce(Configuration.class, "config.yml");

        String yaml = Files.readString(this.directory.resolve("config.yml"));
        // The header comment block comes before any key.
        assertTrue(yaml.startsWith("#\n# -----"), yaml);
        assertTrue(yaml.contains("#                                GENERAL\n"), yaml);
        assertTrue(yaml.contains("\ndebug-enabled: false\n"), yaml);
        assertTrue(yaml.contains("\nverification-timeout: 30\n"), yaml);
        // A nested section is written as indented keys, with the coordinates as decimals.
        assertTrue(yaml.contains("spawn-location:\n  x: 0.5\n  y: 100.0\n  z: 0.5\n"), yaml);
    }

    @Test
    void readsEditedFileIntoTypedFields() throws Exception
    {
        // Only some keys are written; worldScheme is left out, and the last assertion relies on
        // that.
        Files.writeString(this.directory.resolve("config.yml"), """
                debug-enabled: true
                verification-timeout: 45
                challenges:
                  0:
                    message: Collect {amount} logs.
                    item: LOG
                    type: COLLECT_ITEMS
                    tool: IRON_AXE
                container-type:
                  FURNACE: FURNACE
                """);

        Configuration configuration = new ConfigurationFactory(this.directory).produce(Configuration.class, "config.yml");

        assertTrue(configuration.debugEnabled);
        assertEquals(45, configuration.verificationTimeout);
        Challenge challenge = configuration.challenges.get(0);
        assertEquals(1, configuration.challenges.size());
        // LOG, COLLECT_ITEMS and IRON_AXE are read as enum constants by name.
        assertEquals(Item.LOG, challenge.getItem());
        assertEquals(Challenge.Type.COLLECT_ITEMS, challenge.getType());
        assertEquals(Item.IRON_AXE, challenge.getTool());
        // Both the keys and the values of container-type become enum constants, not strings.
        assertEquals(Map.of(Item.FURNACE, WindowOpenPacket.ContainerType.FURNACE), configuration.containerType);
        // worldScheme is absent from the file, so it keeps its 20 default entries.
        assertEquals(20, configuration.worldScheme.size());
    }

    @Test
    void reloadReadsIntoTheSameObject() throws Exception
    {
        // The first produce writes verification-timeout 30, which the edit below turns into 60.
        Configuration configuration = new ConfigurationFactory(this.directory).produce(Configuration.class, "config.yml");
        Path file = this.directory.resolve("config.yml");
        Files.writeString(file, Files.readString(file).replace("verification-timeout: 30", "verification-timeout: 60"));

        // load() reads into the existing object, so anyone holding configuration sees 60 without
        // calling produce again.
        configuration.load();

        assertEquals(60, configuration.verificationTimeout);
    }

}
