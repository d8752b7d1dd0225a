package de.cybezo.manager.implementation.lockstripe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.cybezo.manager.KeyLockManager;
import de.cybezo.manager.LockCallback;
import de.cybezo.manager.ReturnValueLockCallback;
import de.cybezo.manager.exception.KeyLockManagerInterruptedException;
import de.cybezo.manager.exception.KeyLockManagerTimeoutException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The lock manager's rules: callbacks for one key never overlap, and a wait that runs past the
 * timeout or is interrupted ends in its exception without running the callback.
 */
public class StripedKeyLockManagerTest {

    @Test
    public void callbacksForOneKeyNeverOverlapAndReturnTheirValue() throws Exception {
        // A 10 second timeout, long enough that no waiter here times out.
        final KeyLockManager manager = new StripedKeyLockManager(10, TimeUnit.SECONDS);
        final AtomicInteger inside = new AtomicInteger();
        final AtomicInteger most_inside = new AtomicInteger();
        final AtomicInteger runs = new AtomicInteger();
        List<Thread> threads = new ArrayList<>();
        // 8 threads each run 50 callbacks on the same key.
        for (int t = 0; t < 8; t++) {
            threads.add(new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 50; i++) {
                        manager.executeLocked("/same/path", new LockCallback() {
                            @Override
                            public void doInLock() {
                                // Records the most callbacks ever inside at once; anything above 1
                                // means two overlapped.
                                most_inside.accumulateAndGet(inside.incrementAndGet(), Math::max);
                                // Yielding while inside gives another thread the chance to enter
                                // if the lock did not hold.
                                Thread.yield();
                                runs.incrementAndGet();
                                inside.decrementAndGet();
                            }
                        });
                    }
                }
            }));
        }
        for (Thread thread : threads) thread.start();
        for (Thread thread : threads) thread.join();

        assertEquals(1, most_inside.get());
        // Every callback ran; none was lost or timed out.
        assertEquals(8 * 50, runs.get());
        // executeLocked returns the value of a ReturnValueLockCallback.
        assertEquals("done", manager.executeLocked("/same/path", new ReturnValueLockCallback<String>() {
            @Override
            public String doInLock() {
                return "done";
            }
        }));
    }

    @Test
    public void waitPastTheTimeoutThrows() throws Exception {
        // A 50 ms timeout, while the holder keeps the key until released.
        KeyLockManager manager = new StripedKeyLockManager(50, TimeUnit.MILLISECONDS);
        CountDownLatch release = new CountDownLatch(1);
        // holdKey returns only once the lock is held, so the call below has to wait.
        Thread holder = holdKey(manager, "key", release);

        AtomicBoolean ran = new AtomicBoolean(false);
        try {
            manager.executeLocked("key", marker(ran));
            fail("expected a timeout");
        } catch (KeyLockManagerTimeoutException expected) {
        }
        // A wait that timed out never runs its callback.
        assertFalse(ran.get());

        // The holder must finish and give up the key before the retry.
        release.countDown();
        holder.join();
        // Free again once the holder is done.
        manager.executeLocked("key", marker(ran));
        assertTrue(ran.get());
    }

    @Test
    public void interruptWhileWaitingThrows() throws Exception {
        final KeyLockManager manager = new StripedKeyLockManager(10, TimeUnit.SECONDS);
        CountDownLatch release = new CountDownLatch(1);
        Thread holder = holdKey(manager, "key", release);

        final AtomicBoolean ran = new AtomicBoolean(false);
        final AtomicReference<RuntimeException> thrown = new AtomicReference<>();
        final AtomicBoolean still_interrupted = new AtomicBoolean(false);
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    manager.executeLocked("key", marker(ran));
                } catch (RuntimeException e) {
                    thrown.set(e);
                    // Read inside the catch, before anything else can clear it: the manager must
                    // leave the interrupt flag set.
                    still_interrupted.set(Thread.currentThread().isInterrupted());
                }
            }
        });
        waiter.start();
        // The interrupt may land before or during the wait; the test expects the same exception
        // either way.
        waiter.interrupt();
        // A bounded join, so a stuck waiter fails the asserts instead of hanging the test.
        waiter.join(5000);

        assertTrue(thrown.get() instanceof KeyLockManagerInterruptedException);
        assertTrue(still_interrupted.get());
        assertFalse(ran.get());
        // Lets the holder finish so its thread ends.
        release.countDown();
        holder.join();
    }

    /** Starts a thread that holds key's lock until release opens; returns once it holds it. */
    private static Thread holdKey(final KeyLockManager manager, final String key, final CountDownLatch release)
            throws InterruptedException {
        final CountDownLatch held = new CountDownLatch(1);
        Thread holder = new Thread(new Runnable() {
            @Override
            public void run() {
                manager.executeLocked(key, new LockCallback() {
                    @Override
                    public void doInLock() {
                        held.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            // The holder is not meant to be interrupted; if it is, that becomes an
                            // error on its own thread.
                            throw new AssertionError(e);
                        }
                    }
                });
            }
        });
        holder.start();
        // Fails if the holder has not taken the lock within 5 seconds.
        assertTrue(held.await(5, TimeUnit.SECONDS));
        return holder;
    }

    /**
     * A callback that only records that it ran.
     */
    private static LockCallback marker(final AtomicBoolean ran) {
        return new LockCallback() {
            @Override
            public void doInLock() {
                ran.set(true);
            }
        };
    }
}
