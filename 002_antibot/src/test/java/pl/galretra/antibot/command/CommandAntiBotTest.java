/*
 * Builds the antibot command over a StandInProxy and checks its routing, its replies and what it
 * does to the cache, by feeding command lines to the proxy. Before each test an Injector gets
 * MiniMessage, a Caffeine cache and the Configuration produced from config.yml in a fresh temp
 * directory. Every @Command class under pl.galretra.antibot is then found, built through that
 * injector and registered with the proxy. The cache field is the same instance the commands
 * receive, so a test can fill it and check what a clear leaves behind. Each step sends one line
 * and waits up to five seconds for the expected reply.
 */
package pl.galretra.antibot.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pl.galretra.antibot.command.handler.InvalidCommandUsageHandler;
import pl.galretra.antibot.command.handler.NoCommandPermissionsHandler;
import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.config.ConfigurationFactory;
import pl.galretra.antibot.libraries.commons_inject.Injector;
import pl.galretra.antibot.libraries.commons_reflection.Reflections;
import pl.galretra.antibot.libraries.litecommands.annotations.LiteCommandsAnnotations;
import pl.galretra.antibot.libraries.litecommands.annotations.command.Command;
import pl.galretra.antibot.libraries.litecommands.schematic.SchematicFormat;
import pl.galretra.antibot.libraries.litecommands.velocity.LiteVelocityFactory;

import standin.StandInProxy;

class CommandAntiBotTest {

    /**
     * Default usage text from config.yml; routesReplyAndAct rewrites its opening words in the
     * file, so the text seen after a reload shows whether the command rereads its messages.
     */
    private static final String USAGE = "Correct command usage is /antibot <cache/reload> [clear].";
    private static final String NO_PERMISSIONS = "You don't have permissions to this command.";

    /**
     * JUnit gives each test a new empty directory, so every run starts from a freshly written
     * default config.yml and earlier edits never carry over.
     */
    @TempDir
    Path dir;
    private StandInProxy proxy;
    private Cache<String, Object> cache;

    @BeforeEach
    void buildAsAntiBotDoes() {
        this.proxy = new StandInProxy(this.dir, false, System.out);
        // Built with no size or time bound, so entries stay until the clear command removes them.
        this.cache = Caffeine.newBuilder().build();
        // The cache registered here is the object the commands act on, which is why the test can
        // put names into it and read its size afterwards.
        Injector injector = new Injector()
                .register(MiniMessage.class, MiniMessage.builder().build())
                .register(Cache.class, this.cache)
                .register(Configuration.class, new ConfigurationFactory(this.dir).produce(Configuration.class, "config.yml"));
        // The handlers are set before build, and build registers each found command under its name
        // and aliases with the proxy, which is how /ab reaches the same command as /antibot.
        LiteVelocityFactory.builder(this.proxy)
                .invalidUsage(injector.inject(InvalidCommandUsageHandler.class))
                .missingPermission(injector.inject(NoCommandPermissionsHandler.class))
                .commands(LiteCommandsAnnotations.of(
                                new Reflections<>("pl.galretra.antibot").getClassesAnnotatedWith(Command.class)
                                        .stream().map(injector::inject).toArray(Object[]::new)
                        )
                )
                .schematicGenerator(SchematicFormat.angleBrackets())
                .build();
    }

    @Test
    void routesReplyAndAct() throws Exception {
        // The bare command answers with the usage text from the config, and a console reply
        // carries the [console] prefix.
        this.run("/antibot", "[console] " + USAGE);
        this.run("/ab", USAGE);
        // The cache subcommand without clear answers with its own usage line and clears nothing.
        this.run("/antibot cache", "Correct command usage is /antibot cache <clear>.");
        this.cache.put("Steve", 1);
        this.cache.put("Alex", 2);
        // Two names were put in, so the reply counts 2 and the cache is empty afterwards.
        this.run("/antibot cache clear", "Removed 2 players from cache.");
        assertEquals(0, this.cache.estimatedSize());
        Path config = this.dir.resolve("config.yml");
        // The file is edited on disk and then /antibot reload rereads it, so the next bare
        // /antibot must show "Use" in place of the default opening.
        Files.writeString(config, Files.readString(config).replace("Correct command usage is", "Use"));
        this.run("/antibot reload", "has been reloaded successfully");
        this.run("/antibot", "Use /antibot <cache/reload> [clear].");
    }

    @Test
    void unknownArgumentsGetTheSchematic() {
        // No route starts with "nonsense", so every route fits, the bare one is dropped, and the
        // reply shows the first in sorted order, the cache route.
        this.run("/antibot nonsense", "[console] Correct command usage is /antibot cache.");
    }

    @Test
    void missingPermissionOnClassOrMethodIsRefused() {
        // Alex joins with no permissions, Steve with galretra.command.antibot only.
        this.proxy.handle("join Alex 1.20.2");
        this.proxy.handle("join Steve 1.20.2 perm=galretra.command.antibot");
        // Alex lacks the class-wide permission and is refused on every route, while Steve passes
        // it and gets the usage; reload also asks for a method permission he lacks.
        this.run("as Alex /antibot", "[Alex] " + NO_PERMISSIONS);
        this.run("as Steve /antibot", "[Steve] " + USAGE);
        this.run("as Steve /antibot reload", "[Steve] " + NO_PERMISSIONS);
    }

    /**
     * The expected reply doubles as the failure message when it has not appeared within five
     * seconds.
     */
    private void run(String line, String reply) {
        this.proxy.handle(line);
        assertTrue(this.proxy.await(reply, Duration.ofSeconds(5)), reply);
    }
}
