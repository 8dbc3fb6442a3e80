// Stand-in for Velocity's Scheduler: only what this project calls.
package com.velocitypowered.api.scheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

public interface Scheduler {
    TaskBuilder buildTask(Object plugin, Runnable task);

    interface TaskBuilder {
        TaskBuilder delay(long time, TimeUnit unit);
        TaskBuilder delay(Duration duration);
        TaskBuilder repeat(long time, TimeUnit unit);
        TaskBuilder repeat(Duration duration);
        ScheduledTask schedule();
    }
}
