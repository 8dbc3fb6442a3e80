/*
 * Collects the tunable behaviour under the settings section. It covers update checking, the
 * verification timeout, the challenge pool, the verification procedure, fake captcha length,
 * address analysis and blocking, and how long records are kept and cleaned. Every field is a boxed
 * or object type marked @NotNull with a non-null default, so a freshly generated file holds a
 * value for each key.
 */
package pl.galretra.antibot.config.nodes;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.elytrium.limboapi.api.material.Item;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.libs.eu.okaeri.configs.OkaeriConfig;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.Comment;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.CustomKey;
import pl.galretra.antibot.verification.challenge.Challenge;

public class Settings extends OkaeriConfig {

    @CustomKey("update-checker")
    @Comment({"", "Should plugin automatically check if newer version of antibot is available."})
    @NotNull
    public Boolean updateChecker = true;

    @CustomKey("verification-procedure-timeout")
    @Comment({"", "How many time player have to complete verification procedure. (in seconds)"})
    @NotNull
    public Duration verificationProcedureTimeout = Duration.ofSeconds(60);

    /**
     * Each Container pairs a challenge type with a chat description and an options map. {amount}
     * and {times} stay as placeholders in the text. COLLECT_ITEMS and CLICK_BLOCK entries name
     * their item under the key gather or click, while SNEAK, WALK_TO and EAT_FOOD entries pass
     * null instead of a map.
     */
    @CustomKey("verification-challenge-pool")
    @Comment({"", "Configure pool of available challenges."})
    @NotNull
    public List<Challenge.Container> verificationChallengePool = Arrays.asList(
            new Challenge.Container(Challenge.Type.COLLECT_ITEMS, "Collect {amount}x Iron Ore.", Map.ofEntries(Map.entry("gather", Item.IRON_ORE))),
            new Challenge.Container(Challenge.Type.COLLECT_ITEMS, "Collect {amount}x Diamond.", Map.ofEntries(Map.entry("gather", Item.DIAMOND_ORE))),
            new Challenge.Container(Challenge.Type.COLLECT_ITEMS, "Collect {amount}x Coal Ore.", Map.ofEntries(Map.entry("gather", Item.COAL_ORE))),
            new Challenge.Container(Challenge.Type.COLLECT_ITEMS, "Collect {amount}x Logs.", Map.ofEntries(Map.entry("gather", Item.LOG))),
            new Challenge.Container(Challenge.Type.CLICK_BLOCK, "Use anvil {times} times.", Map.ofEntries(Map.entry("click", Item.ANVIL))),
            new Challenge.Container(Challenge.Type.CLICK_BLOCK, "Use crafting table {times} times.", Map.ofEntries(Map.entry("click", Item.CRAFTING_TABLE))),
            new Challenge.Container(Challenge.Type.CLICK_BLOCK, "Use furnace {times} times.", Map.ofEntries(Map.entry("click", Item.FURNACE))),
            new Challenge.Container(Challenge.Type.SNEAK, "Sneak {times} times.", null),
            new Challenge.Container(Challenge.Type.WALK_TO, "Follow particles displayed above you.", null),
            new Challenge.Container(Challenge.Type.EAT_FOOD, "Eat until your food bar is full.", null)
    );

    @CustomKey("verification-procedure")
    @Comment({"", "Configure procedure that will be used for verification."})
    @NotNull
    public List<Challenge.Procedure> verificationProcedureEntries = Arrays.asList(
            new Challenge.Procedure(Challenge.Procedure.Trigger.BRAND_CHECK, null),
            new Challenge.Procedure(Challenge.Procedure.Trigger.SETTINGS_CHECK, null),
            new Challenge.Procedure(Challenge.Procedure.Trigger.GRAVITY_CHECK, "onlineMode"),
            new Challenge.Procedure(Challenge.Procedure.Trigger.CAPTCHA_CHECK, "!onlineMode && random"),
            new Challenge.Procedure(Challenge.Procedure.Trigger.CHALLENGE, "!onlineMode || !brandCheck || !settingsCheck")
    );

    @CustomKey("captcha-fake-code-length")
    @Comment({"", "How many letters fake captcha code have."})
    @NotNull
    public Integer captchaFakeCodeLength = 4;

    @CustomKey("analyze-addresses")
    @Comment({"", "Whether to analyze ip addresses of players."})
    @NotNull
    public Boolean analyzeAddresses = true;

    @CustomKey("prevent-proxy-connections")
    @Comment({"", "Can players connect using VPN, Proxy or Hosting asn."})
    @NotNull
    public Boolean preventProxyConnections = true;

    /**
     * The list is empty by default, so no ISP is blocked until entries are added to the file.
     */
    @CustomKey("blocked-isp")
    @Comment({"", "List of blocked ISP (e.g. 'Orange Polska S.A.')"})
    @NotNull
    public List<String> blockedIsp = Collections.emptyList();

    /**
     * The list is empty by default as well, and the key's comment allows both a full country name
     * and a two-letter code as entries.
     */
    @CustomKey("blocked-countries")
    @Comment({"", "List of blocked countries. (format: 'United States' or 'US')"})
    @NotNull
    public List<String> blockedCountries = Collections.emptyList();

    @CustomKey("verification-persistence-duration")
    @Comment({"", "How long verification data is stored in database. (default: 30 days)"})
    @NotNull
    public Duration verificationPersistenceDuration = Duration.ofDays(30);

    /**
     * With the defaults, 30 days is 720 hours, so the cleanup interval passes 30 times within one
     * retention period.
     */
    @CustomKey("cleanup-interval")
    @Comment({"", "How often to cleanup expired verification records. (default: 24 hours)"})
    @NotNull
    public Duration cleanupInterval = Duration.ofHours(24);

}
