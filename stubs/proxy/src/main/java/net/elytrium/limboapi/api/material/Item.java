// Stand-in for LimboAPI's Item: only what this project calls.
package net.elytrium.limboapi.api.material;

public enum Item {
    AIR, STONE, LOG, IRON_ORE, DIAMOND_ORE, COAL_ORE, ANVIL, CRAFTING_TABLE, FURNACE, IRON_PICKAXE, IRON_AXE,
    COOKED_BEEF, BAKED_POTATO, COOKED_FISH, PUMPKIN_PIE, DIAMOND, COAL
}
