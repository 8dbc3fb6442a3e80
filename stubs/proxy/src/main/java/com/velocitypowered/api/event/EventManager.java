// Stand-in for Velocity's EventManager: only what this project calls.
package com.velocitypowered.api.event;

import java.util.concurrent.CompletableFuture;

public interface EventManager {
    void register(Object plugin, Object listener);
    <E> CompletableFuture<E> fire(E event);
    default void fireAndForget(Object event) {
        fire(event);
    }
}
