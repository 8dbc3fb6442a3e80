/*
 * Pairs a LimboAPI material item with the Position it occupies, as an immutable record.
 */
package pl.galretra.antibot.network.minecraft.world;

import net.elytrium.limboapi.api.material.Item;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.network.minecraft.position.Position;

public record Block(@NotNull Item material, @NotNull Position position) { }
