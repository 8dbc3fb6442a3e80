/*
 * Holds the player-facing texts of the verification flow as MiniMessage strings under the messages
 * section of the YAML file. Placeholders in braces, such as {content}, {progress} and
 * {notification}, are plain text in this class and are not replaced here.
 */
package pl.galretra.antibot.config.nodes;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import pl.galretra.antibot.libs.eu.okaeri.configs.OkaeriConfig;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.Comment;
import pl.galretra.antibot.libs.eu.okaeri.configs.annotation.CustomKey;

public class Messages extends OkaeriConfig {

    /**
     * The {progress} placeholder is followed by a literal percent sign, so a value of 40 would
     * read as "(40%)" at the end of the bossbar.
     */
    @Comment("")
    @CustomKey("verification-challenge-bossbar")
    @NotNull
    public String verificationChallengeBossBar = "<white><#838383><b>AntiBot Challenge:</b></#838383> {content} <#838383>({progress}%)</#838383></white>";

    @Comment("")
    @CustomKey("verification-challenge-chat-notification")
    @NotNull
    public List<String> verificationChallengeChatNotification = Arrays.asList(
            "",
            " <#838383><b>AntiBot Verification:</b></#838383>",
            "  <white>{notification}</white>",
            ""
    );

    @Comment("")
    @CustomKey("verification-started-title")
    @NotNull
    public String verificationStartedTitle = "<#838383><b>AntiBot</b></#838383>";

    @CustomKey("verification-started-subtitle")
    @NotNull
    public String verificationStartedSubTitle = "<white>Follow instructions described on chat.</white>";

    @Comment("")
    @CustomKey("verification-completed-title")
    @NotNull
    public String verificationCompletedTitle = "<#838383><b>AntiBot</b></#838383>";

    @CustomKey("verification-completed-subtitle")
    @NotNull
    public String verificationCompletedSubTitle = "<white>You are verified successfully.</white>";

    @Comment("")
    @CustomKey("verification-failed-message")
    @NotNull
    public List<String> verificationFailedMessage = Arrays.asList(
            "<#838383><b>AntiBot</b></#838383>",
            "<white>Verification failed, please try again.</white>"
    );

    @Comment("")
    @CustomKey("verification-translation-client-analytics")
    @NotNull
    public String verificationTranslationClientAnalytics = "Analyzing Client";

    /**
     * Like the other translation keys, this holds plain text with no MiniMessage tags.
     */
    @Comment("")
    @CustomKey("verification-translation-captcha-retype")
    @NotNull
    public String verificationTranslationCaptchaRetype = "Type code ahead of you in chat.";

}
