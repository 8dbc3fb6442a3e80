// Stand-in for Velocity's ScheduledTask: only what this project calls.
package com.velocitypowered.api.scheduler;

public interface ScheduledTask {
    void cancel();
}
