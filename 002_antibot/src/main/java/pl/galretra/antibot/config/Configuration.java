/*
 * Holds every plugin setting as a public field with a default value. OkaeriConfig maps each field
 * to a YAML key in hyphenated lower case, so cacheClearInterval becomes cache-clear-interval, and
 * writes the header and comment annotations into the file. One instance is injected into the
 * command classes, which read fields on each call, so load() updates them in place. The groups
 * cover debug output, verification timing and placement, message templates with placeholders,
 * challenge definitions, and the layout of the verification world.
 */
package pl.galretra.antibot.config;

import java.util.List;
import java.util.Map;

import net.elytrium.limboapi.api.material.Item;

import pl.galretra.antibot.challenge.Challenge;
import pl.galretra.antibot.libraries.okaeri_configs.OkaeriConfig;
import pl.galretra.antibot.libraries.okaeri_configs.annotation.Comment;
import pl.galretra.antibot.libraries.okaeri_configs.annotation.Header;
import pl.galretra.antibot.libraries.okaeri_configs.annotation.NameModifier;
import pl.galretra.antibot.libraries.okaeri_configs.annotation.NameStrategy;
import pl.galretra.antibot.libraries.okaeri_configs.annotation.Names;
import pl.galretra.antibot.protocol.packet.client.WindowOpenPacket;
import pl.galretra.antibot.protocol.world.Block;
import pl.galretra.antibot.protocol.world.Location;
import pl.galretra.antibot.util.MapUtil;

@Header({
        " ",
        "-----------------------------------------------------------------------",
        "                              INFORMATION",
        "-----------------------------------------------------------------------",
        " ",
        " This is configuration file for AntiBot plugin, if you need help with",
        " configuration, please visit our documentation. ",
        " "
})
@Names(
        strategy = NameStrategy.HYPHEN_CASE,
        modifier = NameModifier.TO_LOWER_CASE
)
public class Configuration extends OkaeriConfig
{

    @Comment({ "", "-----------------------------------------------------------------------", "                               GENERAL", "-----------------------------------------------------------------------", "" })
    public boolean debugEnabled = false;

    @Comment({ "", "-----------------------------------------------------------------------", "                                ANTIBOT", "-----------------------------------------------------------------------", "" })
    public int cacheClearInterval = 3600;
    public int verificationTimeout = 30;
    public int schematicOffsetX = -6;
    public int schematicOffsetZ = -6;
    public boolean ignoreOnlineModePlayers = false;
    public Location worldLocation = new Location(0, 98, 0);
    // The 0.5 parts put the spawn at the centre of block column 0,0. Height 100 is the layer on
    // which most worldScheme blocks stand.
    public Location spawnLocation = new Location(0.5, 100, 0.5);

    @Comment({ "", "-----------------------------------------------------------------------", "                               MESSAGES", "-----------------------------------------------------------------------", "" })
    public String noPermissions = "<#ff0000>You don't have permissions to this command.</#ff0000>";
    // Command code fills "<usage>" by exact string replacement. If the token is renamed or
    // removed, the usage text silently disappears from the message.
    public String invalidUsage = "<#ff0000>Correct command usage is <#b40a00><usage></#b40a00>.</#ff0000>";

    public String verificationStartedTitle = "<#838383><b>Blue Harbor Network</b></#838383>";
    public String verificationStartedSubtitle = "<white>Verify following instructions on the chat.</white>";
    // Each list entry is one chat line, and the empty entries give blank lines around the
    // instructions. {quest_task} is a curly-brace token, distinct from the angle-bracket
    // MiniMessage tags.
    public List<String> verificationStartedChat = List.of(
            "",
            " <#838383><b>AntiBot Verification:</b></#838383>",
            "  <white>{quest_task}</white>",
            ""
    );

    public String verificationEndedTitle = "<#838383><b>Blue Harbor Network</b></#838383>";
    public String verificationEndedSubtitle = "<white>You are verified successfully.</white>";
    public List<String> verificationEndedChat = List.of(
            "",
            " <#838383><b>AntiBot Challenge:</b></#838383>",
            "  <white>You are verified successfully, connecting to the server..</white>",
            ""
    );
    // Carries two tokens, {quest_task} and {progress}; the percent sign after {progress} is
    // literal text.
    public String verificationQuestBossBar = "<white><#838383><b>AntiBot Challenge:</b></#838383> {quest_task} <#838383>({progress}%)</#838383></white>";
    // Two entries make up the kick screen: a heading line followed by the failure notice.
    public List<String> verificationFailedKickMessage = List.of(
            "<#838383><b>Blue Harbor Network</b></#838383>",
            "<white>Verification failed, please try again.</white>"
    );

    @Comment({ "", "-----------------------------------------------------------------------", "                             CHALLENGES", "-----------------------------------------------------------------------", "" })
    public Map<Integer, Challenge> challenges = new MapUtil<Integer, Challenge>()
            .put(0, new Challenge("Collect {amount} logs.", Item.LOG, Challenge.Type.COLLECT_ITEMS, Item.IRON_AXE))
            .put(1, new Challenge("Collect {amount} diamonds.", Item.DIAMOND_ORE, Challenge.Type.COLLECT_ITEMS, Item.IRON_PICKAXE))
            .put(2, new Challenge("Collect {amount} coal.", Item.COAL_ORE, Challenge.Type.COLLECT_ITEMS, Item.IRON_PICKAXE))
            .put(3, new Challenge("Collect {amount} iron ore.", Item.IRON_ORE, Challenge.Type.COLLECT_ITEMS, Item.IRON_PICKAXE))
            .put(4, new Challenge("Use anvil {times} times.", Item.ANVIL, Challenge.Type.CLICK_BLOCK, Item.AIR))
            .put(5, new Challenge("Use crafting table {times} times.", Item.CRAFTING_TABLE, Challenge.Type.CLICK_BLOCK, Item.AIR))
            .put(6, new Challenge("Use furnace {times} times.", Item.FURNACE, Challenge.Type.CLICK_BLOCK, Item.AIR))
            .put(7, new Challenge("Sneak {times} times.", Item.AIR, Challenge.Type.SNEAK, Item.AIR))
            .get();

    @Comment({ "", "-----------------------------------------------------------------------", "                              MINECRAFT", "-----------------------------------------------------------------------", "" })
    public Map<Item, WindowOpenPacket.ContainerType> containerType = new MapUtil<Item, WindowOpenPacket.ContainerType>()
            .put(Item.CRAFTING_TABLE, WindowOpenPacket.ContainerType.CRAFTING)
            .put(Item.FURNACE, WindowOpenPacket.ContainerType.FURNACE)
            .put(Item.ANVIL, WindowOpenPacket.ContainerType.ANVIL)
            .get();

    // Only diamond ore and coal ore are listed. Log and iron ore, the other COLLECT_ITEMS targets,
    // have no entry here.
    public Map<Item, Item> itemTransformation = new MapUtil<Item, Item>()
            .put(Item.DIAMOND_ORE, Item.DIAMOND)
            .put(Item.COAL_ORE, Item.COAL)
            .get();

    // Twenty blocks keyed 0 to 19 form the verification area. They are a five-high log column at x
    // 4, z -4, then anvil, furnace and crafting table in a row at z -4. Four-block clusters of
    // iron ore sit near (-4, -4), diamond ore near (-4, 4) and coal ore near (4, 4), at heights
    // 100 and 101. Every non-air challenge target item appears here.
    public Map<Integer, Block> worldScheme = new MapUtil<Integer, Block>()
            .put(0, new Block(Item.LOG, new Location(4, 104, -4)))
            .put(1, new Block(Item.LOG, new Location(4, 103, -4)))
            .put(2, new Block(Item.LOG, new Location(4, 102, -4)))
            .put(3, new Block(Item.LOG, new Location(4, 101, -4)))
            .put(4, new Block(Item.LOG, new Location(4, 100, -4)))
            .put(5, new Block(Item.ANVIL, new Location(1, 100, -4)))
            .put(6, new Block(Item.FURNACE, new Location(0, 100, -4)))
            .put(7, new Block(Item.CRAFTING_TABLE, new Location(-1, 100, -4)))
            .put(8, new Block(Item.IRON_ORE, new Location(-3, 100, -4)))
            .put(9, new Block(Item.IRON_ORE, new Location(-4, 100, -3)))
            .put(10, new Block(Item.IRON_ORE, new Location(-4, 101, -4)))
            .put(11, new Block(Item.IRON_ORE, new Location(-4, 100, -4)))
            .put(12, new Block(Item.DIAMOND_ORE, new Location(-4, 101, 4)))
            .put(13, new Block(Item.DIAMOND_ORE, new Location(-4, 100, 3)))
            .put(14, new Block(Item.DIAMOND_ORE, new Location(-4, 100, 4)))
            .put(15, new Block(Item.DIAMOND_ORE, new Location(-3, 100, 4)))
            .put(16, new Block(Item.COAL_ORE, new Location(4, 101, 4)))
            .put(17, new Block(Item.COAL_ORE, new Location(3, 100, 4)))
            .put(18, new Block(Item.COAL_ORE, new Location(4, 100, 4)))
            .put(19, new Block(Item.COAL_ORE, new Location(4, 100, 3)))
            .get();

}
