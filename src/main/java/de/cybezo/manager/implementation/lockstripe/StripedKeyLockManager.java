package de.cybezo.manager.implementation.lockstripe;

import de.cybezo.contract.Contract;
import de.cybezo.manager.KeyLockManager;
import de.cybezo.manager.LockCallback;
import de.cybezo.manager.ReturnValueLockCallback;
import de.cybezo.manager.exception.KeyLockManagerInterruptedException;
import de.cybezo.manager.exception.KeyLockManagerTimeoutException;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks a fixed set of stripes instead of one lock per key: a key always maps to the same stripe,
 * so callbacks for equal keys never overlap. Two different keys may share a stripe and then wait
 * for each other too.
 */
public final class StripedKeyLockManager implements KeyLockManager {

    /**
     * The lock count stays at 16 however many keys there are; fewer stripes mean more unrelated
     * keys waiting on each other.
     */
    private static final int NUMBER_OF_STRIPES = 16;

    /**
     * Reentrant, so a callback may lock another key that lands on its own stripe without
     * deadlocking itself.
     */
    private final ReentrantLock[] stripes = new ReentrantLock[NUMBER_OF_STRIPES];

    private final long lockTimeout;

    private final TimeUnit lockTimeoutUnit;

    /**
     * @param lockTimeout
     *            how long executeLocked waits for a stripe before it throws
     *            {@link KeyLockManagerTimeoutException}
     * @param lockTimeoutUnit
     *            the unit of lockTimeout
     */
    public StripedKeyLockManager(final long lockTimeout, final TimeUnit lockTimeoutUnit) {
        // Zero or a negative timeout is refused here, so every call waits some time for its
        // stripe.
        Contract.isTrue(lockTimeout > 0, "lockTimeout > 0");
        Contract.isNotNull(lockTimeoutUnit, "lockTimeoutUnit != null");
        this.lockTimeout = lockTimeout;
        this.lockTimeoutUnit = lockTimeoutUnit;
        for (int i = 0; i < stripes.length; i++) {
            stripes[i] = new ReentrantLock();
        }
    }

    @Override
    public <R> R executeLocked(final Object key, final ReturnValueLockCallback<R> callback) {
        Contract.isNotNull(key, "key != null");
        Contract.isNotNull(callback, "callback != null");

        final ReentrantLock lock = getStripe(key);
        try {
            // The try ends before the callback runs, so the finally below releases only a lock
            // that was actually taken.
            if (!lock.tryLock(lockTimeout, lockTimeoutUnit)) {
                throw new KeyLockManagerTimeoutException(lockTimeout, lockTimeoutUnit);
            }
        } catch (final InterruptedException e) {
            // The interrupt status is restored, so code after the catch still sees it.
            Thread.currentThread().interrupt();
            throw new KeyLockManagerInterruptedException(e);
        }
        // The unlock sits in finally so a throwing callback still frees the stripe.
        try {
            return callback.doInLock();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void executeLocked(final Object key, final LockCallback callback) {
        Contract.isNotNull(callback, "callback != null");

        // The key is checked in the other overload; both forms share one locking path.
        executeLocked(key, new ReturnValueLockCallback<Void>() {
            @Override
            public Void doInLock() {
                callback.doInLock();
                return null;
            }
        });
    }

    /**
     * Equal keys have equal hash codes and so share a stripe; the sign bit is masked off so the
     * index is never negative.
     */
    private ReentrantLock getStripe(final Object key) {
        // A hash of -7 becomes 0x7FFFFFF9 after the mask and lands on stripe 9.
        return stripes[(key.hashCode() & Integer.MAX_VALUE) % stripes.length];
    }

}
