// Stand-in for Geyser's API holder: only what this project calls.
package org.geysermc.api;

import org.geysermc.geyser.api.GeyserApi;

public final class Geyser {
    private static GeyserApi api;

    private Geyser() {
    }

    public static GeyserApi api() {
        if (api == null) throw new IllegalStateException("Geyser is not loaded");
        return api;
    }

    public static void set(GeyserApi instance) {
        api = instance;
    }
}
