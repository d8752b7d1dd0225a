package de.cybezo.manager;

import de.cybezo.manager.implementation.lockstripe.StripedKeyLockManager;

import java.util.concurrent.TimeUnit;

public final class KeyLockManagers {

    /** The default lock timeout in seconds. */
    public static final int DEFAULT_LOCK_TIMEOUT = 3600;

    /**
     * Instantiates a new {@link KeyLockManager} with the default lock timeout.
     * 
     * @return an instance of {@link KeyLockManager}
     */
    public static KeyLockManager newLock() {
        // 3600 seconds is one hour.
        return new StripedKeyLockManager(DEFAULT_LOCK_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Instantiates a new {@link KeyLockManager} with the given lock timeout.
     * 
     * @param lockTimeout
     *            the lock timeout
     * @param lockTimeoutUnit
     *            the unit type of the lock timeout
     * @return an instance of {@link KeyLockManager}
     */
    public static KeyLockManager newLock(final long lockTimeout, final TimeUnit lockTimeoutUnit) {
        // Both factory methods return a StripedKeyLockManager.
        return new StripedKeyLockManager(lockTimeout, lockTimeoutUnit);
    }

    /**
     * Private constructor: this class offers only static factory methods.
     */
    private KeyLockManagers() {
    }

}
