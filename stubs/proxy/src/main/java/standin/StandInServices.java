// Part of the stand-in proxy program (not Velocity): its event manager, scheduler and command manager.
package standin;

import com.velocitypowered.api.command.Command;
import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.event.EventManager;
import com.velocitypowered.api.event.PostOrder;
import com.velocitypowered.api.event.Subscribe;
import com.velocitypowered.api.scheduler.ScheduledTask;
import com.velocitypowered.api.scheduler.Scheduler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class StandInServices {
    private StandInServices() {
    }

    /** Calls @Subscribe methods synchronously, by PostOrder and then by priority, highest first. */
    static final class Events implements EventManager {
        private record Handler(Object listener, Method method, PostOrder order, short priority) {
        }

        private final List<Handler> handlers = new CopyOnWriteArrayList<>();

        /**
         * The plugin argument is ignored, so any object is accepted, whereas Velocity rejects one
         * that is not a loaded plugin's instance.
         */
        @Override
        public void register(Object plugin, Object listener) {
            for (Class<?> type = listener.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || method.getParameterCount() != 1) continue;
                    method.setAccessible(true);
                    this.handlers.add(new Handler(listener, method, subscribe.order(), subscribe.priority()));
                }
            }
        }

        /**
         * Handlers run at once on the calling thread, and the future is already complete on
         * return. Velocity fires events on its async executor and completes the future only after
         * the last handler.
         */
        @Override
        public <E> CompletableFuture<E> fire(E event) {
            this.handlers.stream()
                    .filter(handler -> handler.method().getParameterTypes()[0].isAssignableFrom(event.getClass()))
                    .sorted(Comparator.comparing(Handler::order).thenComparing(Handler::priority, Comparator.reverseOrder()))
                    .forEach(handler -> StandInProxy.safely(() -> {
                        try {
                            handler.method().invoke(handler.listener(), event);
                        } catch (InvocationTargetException e) {
                            throw new IllegalStateException("handler " + handler.method() + " failed", e.getCause());
                        } catch (IllegalAccessException e) {
                            throw new IllegalStateException(e);
                        }
                    }));
            return CompletableFuture.completedFuture(event);
        }
    }

    /** Runs tasks on a ScheduledExecutorService; a failing task is printed and a repeating one keeps going. */
    record Tasks(ScheduledExecutorService executor) implements Scheduler {
        @Override
        public TaskBuilder buildTask(Object plugin, Runnable task) {
            return new TaskBuilder() {
                private long delay;
                private long repeat;

                @Override public TaskBuilder delay(long time, TimeUnit unit) { this.delay = unit.toMillis(time); return this; }
                @Override public TaskBuilder delay(Duration duration) { this.delay = duration.toMillis(); return this; }
                @Override public TaskBuilder repeat(long time, TimeUnit unit) { this.repeat = unit.toMillis(time); return this; }
                @Override public TaskBuilder repeat(Duration duration) { this.repeat = duration.toMillis(); return this; }

                @Override
                public ScheduledTask schedule() {
                    Runnable safe = () -> StandInProxy.safely(task);
                    ScheduledFuture<?> future = this.repeat > 0
                            ? executor.scheduleAtFixedRate(safe, this.delay, this.repeat, TimeUnit.MILLISECONDS)
                            : executor.schedule(safe, this.delay, TimeUnit.MILLISECONDS);
                    return () -> future.cancel(false);
                }
            };
        }
    }

    /** Name and aliases (lower case) to command. */
    static final class Commands implements CommandManager {
        final Map<String, Command> commands = new ConcurrentHashMap<>();

        @Override
        public void register(String alias, Command command, String... otherAliases) {
            this.commands.put(alias.toLowerCase(), command);
            for (String other : otherAliases) this.commands.put(other.toLowerCase(), command);
        }
    }
}
