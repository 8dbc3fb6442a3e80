// Stand-in for Velocity's PostOrder: only what this project calls.
package com.velocitypowered.api.event;

public enum PostOrder {
    FIRST, EARLY, NORMAL, LATE, LAST
}
