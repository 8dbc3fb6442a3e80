// Stand-in for LiteCommands' MissingPermissions: only what this project calls.
package dev.rollczi.litecommands.permission;

import java.util.List;

public final class MissingPermissions {

    private final List<String> permissions;

    public MissingPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public List<String> getPermissions() {
        return this.permissions;
    }

}
