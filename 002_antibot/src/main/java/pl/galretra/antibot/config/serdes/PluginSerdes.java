/*
 * Registers three serializers with the config library: Location as x, y and z doubles, Block as a
 * type item plus a nested location, and Challenge as message, item, type and tool. Block's
 * location is written and read as a Location value, so BlockSerializer relies on
 * LocationSerializer being registered alongside it. Each deserialize reads the same keys its
 * serialize writes, so renaming a key on one side breaks existing configuration files.
 */
package pl.galretra.antibot.config.serdes;

import net.elytrium.limboapi.api.material.Item;

import pl.galretra.antibot.challenge.Challenge;
import pl.galretra.antibot.libraries.okaeri_configs.serdes.DeserializationData;
import pl.galretra.antibot.libraries.okaeri_configs.serdes.GenericsDeclaration;
import pl.galretra.antibot.libraries.okaeri_configs.serdes.ObjectSerializer;
import pl.galretra.antibot.libraries.okaeri_configs.serdes.OkaeriSerdesPack;
import pl.galretra.antibot.libraries.okaeri_configs.serdes.SerdesRegistry;
import pl.galretra.antibot.libraries.okaeri_configs.serdes.SerializationData;
import pl.galretra.antibot.protocol.world.Block;
import pl.galretra.antibot.protocol.world.Location;

/**
 * Serializers for the configuration types the config library does not know, each written by its
 * fields.
 */
public class PluginSerdes implements OkaeriSerdesPack
{

    @Override
    public void register(SerdesRegistry registry)
    {
        registry.register(new LocationSerializer());
        registry.register(new BlockSerializer());
        registry.register(new ChallengeSerializer());
    }

    /**
     * supports uses isAssignableFrom, so a subclass of Location is also handled and written by its
     * three coordinates only.
     */
    private static class LocationSerializer implements ObjectSerializer<Location>
    {
        @Override
        public boolean supports(Class<?> type)
        {
            return Location.class.isAssignableFrom(type);
        }

        @Override
        public void serialize(Location location, SerializationData data, GenericsDeclaration generics)
        {
            data.add("x", location.getX());
            data.add("y", location.getY());
            data.add("z", location.getZ());
        }

        @Override
        public Location deserialize(DeserializationData data, GenericsDeclaration generics)
        {
            // Arguments follow the constructor order x, y, z, matching the keys written above.
            return new Location(data.get("x", Double.class), data.get("y", Double.class), data.get("z", Double.class));
        }
    }

    private static class BlockSerializer implements ObjectSerializer<Block>
    {
        @Override
        public boolean supports(Class<?> type)
        {
            return Block.class.isAssignableFrom(type);
        }

        @Override
        public void serialize(Block block, SerializationData data, GenericsDeclaration generics)
        {
            data.add("type", block.type());
            data.add("location", block.location());
        }

        @Override
        public Block deserialize(DeserializationData data, GenericsDeclaration generics)
        {
            // The nested location is read as Location.class, so it goes back through
            // LocationSerializer.
            return new Block(data.get("type", Item.class), data.get("location", Location.class));
        }
    }

    private static class ChallengeSerializer implements ObjectSerializer<Challenge>
    {
        @Override
        public boolean supports(Class<?> type)
        {
            return Challenge.class.isAssignableFrom(type);
        }

        @Override
        public void serialize(Challenge challenge, SerializationData data, GenericsDeclaration generics)
        {
            data.add("message", challenge.getMessage());
            data.add("item", challenge.getItem());
            data.add("type", challenge.getType());
            data.add("tool", challenge.getTool());
        }

        @Override
        public Challenge deserialize(DeserializationData data, GenericsDeclaration generics)
        {
            // Arguments follow the constructor's field order message, item, type, tool, and the
            // type is read as the Challenge.Type enum.
            return new Challenge(data.get("message", String.class), data.get("item", Item.class),
                    data.get("type", Challenge.Type.class), data.get("tool", Item.class));
        }
    }

}
