package app.timer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The countdown shared by the timer service, its ticks and the expiry task: the time left and
 * whether the service runs.
 */
public final class TimerSingleton {
    // One hour, given at the start and again by each reset.
    public static long remainingMillis = 3600000L;
    /**
     * Created lazily under the class lock.
     */
    public static TimerSingleton instance;
    /**
     * Atomic, so an update made on one thread is seen by reads on other threads without a lock.
     */
    public final AtomicBoolean running = new AtomicBoolean(false);

    public static synchronized TimerSingleton getInstance() {
        if (instance == null) {
            instance = new TimerSingleton();
        }
        return instance;
    }

    /**
     * Only the static remaining time is reset; running keeps its value, and remainingMillis is
     * shared by every instance because it is static.
     */
    public final void reset() {
        remainingMillis = 3600000L;
    }
}
