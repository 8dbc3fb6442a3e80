/*
 * Holds one configured challenge and maps its type to the handler class that runs it;
 * asQuestHandler only returns that class, so creating the handler is left to the caller.
 */
package pl.galretra.antibot.challenge;

import lombok.AllArgsConstructor;
import lombok.Getter;

import net.elytrium.limboapi.api.material.Item;

import pl.galretra.antibot.challenge.impl.BlockClickChallengeHandler;
import pl.galretra.antibot.challenge.impl.CollectItemChallengeHandler;
import pl.galretra.antibot.challenge.impl.SneakChallengeHandler;

/**
 * One configured challenge: the chat message, the item it is about, its type and the tool given
 * to the player.
 */
@Getter
@AllArgsConstructor
public class Challenge {
    private final String message;
    private final Item item;
    private final Type type;
    private final Item tool;

    public Class<? extends ChallengeHandler> asQuestHandler() {
        return this.type.getHandler();
    }

    @Getter
    @AllArgsConstructor
    public enum Type {
        COLLECT_ITEMS(CollectItemChallengeHandler.class),
        CLICK_BLOCK(BlockClickChallengeHandler.class),
        SNEAK(SneakChallengeHandler.class);

        /**
         * The handler class for the type; each constant names a different one.
         */
        private final Class<? extends ChallengeHandler> handler;
    }
}
