package de.cybezo.manager.exception;

/**
 * Thrown when the thread is interrupted while it waits for the lock of a key.
 */
public class KeyLockManagerInterruptedException extends KeyLockManagerException {

    private static final long serialVersionUID = -3590146473256218404L;

    /**
     * The interrupt status is not set here; StripedKeyLockManager restores it before it throws
     * this.
     */
    public KeyLockManagerInterruptedException(final InterruptedException cause) {
        super("interrupted while waiting for the lock", cause);
    }

}
