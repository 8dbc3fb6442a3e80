// Stand-in for Geyser's GeyserConnection: only what this project calls.
package org.geysermc.geyser.api.connection;

public interface GeyserConnection {
}
