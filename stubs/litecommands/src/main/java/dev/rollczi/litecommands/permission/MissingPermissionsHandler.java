// Stand-in for LiteCommands' MissingPermissionsHandler: only what this project calls.
package dev.rollczi.litecommands.permission;

import dev.rollczi.litecommands.handler.result.ResultHandlerChain;
import dev.rollczi.litecommands.invocation.Invocation;

public interface MissingPermissionsHandler<SENDER> {
    void handle(Invocation<SENDER> invocation, MissingPermissions missingPermissions, ResultHandlerChain<SENDER> chain);
}
