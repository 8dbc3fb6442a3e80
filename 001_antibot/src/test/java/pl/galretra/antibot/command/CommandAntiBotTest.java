/*
 * Registers the AntiBot command with LiteCommands on a StandInProxy the way the plugin entry point
 * does, then checks that two aliases print the same two lines to the console and to a joined
 * player.
 */
package pl.galretra.antibot.command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.galretra.antibot.libs.dev.rollczi.litecommands.annotations.LiteCommandsAnnotations;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.schematic.SchematicFormat;
import pl.galretra.antibot.libs.dev.rollczi.litecommands.velocity.LiteVelocityFactory;

import standin.StandInProxy;

class CommandAntiBotTest {

    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    @Test
    void aliasPrintsTheTwoLinesToConsoleAndPlayer(@TempDir Path dir) {
        StandInProxy proxy = new StandInProxy(dir, false, System.out);
        // Built as Entrypoint builds it.
        LiteVelocityFactory.builder(proxy)
                .commands(LiteCommandsAnnotations.ofClasses(CommandAntiBot.class))
                .schematicGenerator(SchematicFormat.angleBrackets())
                .build();

        // Console lines carry a [console] prefix and a leading star, whereas the player checks
        // match only part of the text.
        proxy.handle("/xcord");
        // Each await allows up to five seconds for the line to appear.
        assertTrue(proxy.await("[console]  ★ This server is protected by AntiBot v2.5.0 created by Example Solutions.", TIMEOUT));
        assertTrue(proxy.await("[console]  ★ You can purchase our solution through BuiltByBit.", TIMEOUT));

        proxy.handle("join Steve 1.20.2");
        proxy.handle("as Steve /FlameCord");
        assertTrue(proxy.await("This server is protected by AntiBot", TIMEOUT));
        assertTrue(proxy.await("You can purchase our solution through BuiltByBit.", TIMEOUT));
    }

}
