package pl.galretra.antibot.protocol.world;

import net.elytrium.limboapi.api.material.Item;

import pl.galretra.antibot.config.Configuration;
import pl.galretra.antibot.libraries.jetbrains_annotations.NotNull;

/**
 * This class doesn't represent a actual block from
 * minecraft server. This is just a record for storing
 * information about the block such as a {@link Item item}
 * and {@link Location location}.
 *
 * @param type     type of the block
 * @param location location of the block
 */
public record Block(@NotNull Item type, @NotNull Location location) {
    public static Configuration configuration;

    /**
     * Scans every configured block and returns the first at matching coordinates, or EMPTY when
     * none match. The static configuration must be assigned before the first call.
     */
    public static Block getBlockAt(@NotNull Location location) {
        return configuration.worldScheme.values().stream()
                .filter(block -> block.location().getX() == location.getX()
                        && block.location().getY() == location.getY()
                        && block.location().getZ() == location.getZ())
                .findFirst().orElse(EMPTY);
    }

   /**
    * Air at the origin stands for "no block here", so callers cannot tell it apart from a real air
    * block at 0, 0, 0.
    */
   private static final Block EMPTY = new Block(Item.AIR, new Location(0, 0, 0));
}
