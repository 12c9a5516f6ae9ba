/*
 * Reroutes Thread.start and Thread.sleep for instrumented classes, so background threads that
 * count time by sleeping follow Robolectric's looper clock, SystemClock.uptimeMillis. A sleeping
 * thread waits on the ASLEEP monitor until uptime reaches its wake time. advance moves the clock
 * on in steps of 100 ms and after each step waits until every thread that was started or woke has
 * slept again or ended, so what they post is on the looper before it runs. ASLEEP and WOKEN are
 * guarded by ASLEEP's monitor.
 */
package com.renvitia.inticaremr;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main looper's clock for the app's threads that count seconds with Thread.sleep (a test run
 * with LooperClockTestRunner): their sleep waits until the looper's clock has moved on, so a
 * six-minute walk takes six minutes of that clock, not of the machine's.
 */
public final class LooperClock {

    /** Threads asleep, with the uptime they wake at; threads woken and not asleep again. */
    private static final Map<Thread, Long> ASLEEP = new HashMap<>();
    /**
     * Threads that may be running; advance treats each as busy until it sleeps again or dies.
     */
    private static final Set<Thread> WOKEN = new HashSet<>();

    /** Thread.start as the timed screens call it: the thread runs its turn before the clock moves on. */
    public static void start(Thread thread) {
        synchronized (ASLEEP) {
            // Added before starting, so advance waits for the new thread's first turn even before
            // it runs.
            WOKEN.add(thread);
        }
        thread.start();
    }

    /** Thread.sleep as the timed threads call it. */
    public static void sleep(long millis) throws InterruptedException {
        Thread self = Thread.currentThread();
        synchronized (ASLEEP) {
            WOKEN.remove(self);
            // With uptime at 5000 ms, sleep(1000) wakes once advance has moved the clock to 6000.
            long until = SystemClock.uptimeMillis() + millis;
            ASLEEP.put(self, until);
            try {
                while (SystemClock.uptimeMillis() < until) {
                    // wait releases the monitor for the other sleepers and advance; the loop goes
                    // back to waiting on any notify that comes before the wake time.
                    ASLEEP.wait();
                }
            } finally {
                // The finally block also runs when the wait is interrupted, so the thread is
                // marked as running and advance is told before the exception leaves.
                ASLEEP.remove(self);
                WOKEN.add(self);
                ASLEEP.notifyAll();
            }
        }
    }

    /**
     * Moves the main looper's clock on by the given time, a tenth of a second at a time; at each
     * step the threads whose sleep is over run their turn before the main looper runs what they sent.
     */
    public static void advance(Duration duration) throws InterruptedException {
        // A 250 ms duration runs steps of 100, 100 and 50 ms; zero or less does nothing.
        for (long left = duration.toMillis(); left > 0; left -= 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, left)));
            // Busy threads get at most 10 s of machine time per step.
            long now = SystemClock.uptimeMillis(), end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
            synchronized (ASLEEP) {
                ASLEEP.notifyAll();
                // wait(10) releases the monitor so sleepers can wake, and the check repeats every
                // 10 ms.
                while (running(now) && System.nanoTime() < end) {
                    ASLEEP.wait(10);
                }
                assertFalse("a timed thread did not go back to sleep", running(now));
            }
            // Idling after the threads are back asleep runs what they posted during this step.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean running(long now) {
        // Threads that have ended are dropped, so a finished thread never holds advance up.
        WOKEN.removeIf(thread -> !thread.isAlive());
        // A sleeper whose wake time has passed counts as running, since it has not yet taken its
        // turn.
        return !WOKEN.isEmpty() || ASLEEP.values().stream().anyMatch(until -> until <= now);
    }

    /** Sends the instrumented classes' calls of Thread.start() and Thread.sleep(long) to LooperClock. */
    public static class ThreadInterceptor extends Interceptor {

        public ThreadInterceptor() {
            super(new MethodRef(Thread.class, "start"), new MethodRef(Thread.class, "sleep"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // Only the method-handle route is offered, so this interceptor works only with
            // invokedynamic instrumentation.
            throw new UnsupportedOperationException("only invokedynamic instrumentation");
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
            // start takes the receiving thread as its argument; every other name maps to
            // sleep(long).
            return methodName.equals("start")
                    ? MethodHandles.lookup().findStatic(LooperClock.class, "start", MethodType.methodType(void.class, Thread.class))
                    : MethodHandles.lookup().findStatic(LooperClock.class, "sleep", MethodType.methodType(void.class, long.class));
        }
    }

    private LooperClock() {
    }
}
