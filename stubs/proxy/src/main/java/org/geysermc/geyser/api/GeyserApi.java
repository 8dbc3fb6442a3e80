// Stand-in for Geyser's GeyserApi: only what this project calls.
package org.geysermc.geyser.api;

import java.util.UUID;
import org.geysermc.api.Geyser;
import org.geysermc.geyser.api.connection.GeyserConnection;

public interface GeyserApi {
    static GeyserApi api() {
        return Geyser.api();
    }

    GeyserConnection connectionByUuid(UUID uuid);
}
