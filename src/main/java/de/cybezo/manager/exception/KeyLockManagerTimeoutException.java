package de.cybezo.manager.exception;

import java.util.concurrent.TimeUnit;

/**
 * Thrown when the lock for a key could not be taken within the lock timeout.
 */
public class KeyLockManagerTimeoutException extends KeyLockManagerException {

    private static final long serialVersionUID = 2904153926352461815L;

    /**
     * timeout and timeUnit go only into the message; the exception keeps no fields for them.
     */
    public KeyLockManagerTimeoutException(final long timeout, final TimeUnit timeUnit) {
        // Message is for example "lock timeout of 60 SECONDS exceeded".
        super(String.format("lock timeout of %d %s exceeded", timeout, timeUnit));
    }

}
