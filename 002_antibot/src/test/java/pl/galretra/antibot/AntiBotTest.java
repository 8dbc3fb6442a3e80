/*
 * Loads the plugin with a world location and a schematic offset, then checks the pasted world
 * position and the usage line of the command. It also checks that the bundled schematic is copied
 * on first start and left untouched when the plugin is loaded again.
 */
package pl.galretra.antibot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.StandInProxy;

class AntiBotTest extends StandInRun {

    @Test
    void startCopiesTheSchematicOnceAndBuildsTheWorldAtWorldLocation() throws Exception {
        start("world-location:\n  x: 10.0\n  y: 50.0\n  z: 20.0\nschematic-offset-z: -3\n");
        // The paste z of 17 is the configured world z of 20 plus the offset of -3.
        run(null, "world: pasted 11x7x11 schematic at 4,50,17", "[proxy] initialized");
        run("/ab", "[console] Correct command usage is /antibot <cache/reload> [clear].");
        Path schematic = this.dir.resolve("plugins/antibot/schematics/world.schem");
        assertArrayEquals(AntiBot.class.getResourceAsStream("/world.schem").readAllBytes(), Files.readAllBytes(schematic));

        // The copy is overwritten with three bytes; since they survive the reload, an existing
        // schematic file is not replaced.
        Files.write(schematic, new byte[] {1, 2, 3});
        this.proxy.shutdown();
        this.proxy = new StandInProxy(this.dir, false, System.out);
        this.proxy.loadPlugin(AntiBot.class);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(schematic));
    }
}
