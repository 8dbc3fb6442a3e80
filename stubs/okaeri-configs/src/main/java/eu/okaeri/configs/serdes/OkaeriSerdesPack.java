// Stand-in for okaeri-configs' OkaeriSerdesPack: only what this project calls.
package eu.okaeri.configs.serdes;

/** A set of serializers a config is given through withConfigurer. */
public interface OkaeriSerdesPack {
    void register(SerdesRegistry registry);
}
