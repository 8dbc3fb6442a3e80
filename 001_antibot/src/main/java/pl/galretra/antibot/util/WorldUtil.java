/*
 * Loads a list of blocks from a bundled JSON resource once, when the class is initialized, and
 * indexes them by position. Lookups return the stored block, or an air block at the asked
 * position.
 */
package pl.galretra.antibot.util;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import net.elytrium.limboapi.api.material.Item;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;
import pl.galretra.antibot.network.minecraft.world.Block;

public class WorldUtil {

    protected static final Gson GSON = new Gson();

    protected static final Block[] WORLD = GSON.fromJson(ResourceUtil.readResource("world/world.json"), Block[].class);

    /**
     * If two blocks share a position, the first one in array order is kept.
     */
    private static final Map<Position, Block> WORLD_MAP = Arrays.stream(WORLD)
            .collect(Collectors.toMap(Block::position, block -> block, (existing, replacement) -> existing));

    @NotNull
    public static Block blockAt(@NotNull Position position) {
        // Each miss builds a new air block that is never added to the map.
        return WORLD_MAP.getOrDefault(position, new Block(Item.AIR, position));
    }
}
