/*
 * Abstract unchecked base for lock manager failures. Its package-private constructors limit
 * subclasses to this package, and each subclass carries a message and an optional cause.
 */
package de.cybezo.manager.exception;

public abstract class KeyLockManagerException extends RuntimeException {

    private static final long serialVersionUID = -948800705345035397L;

    /*package*/KeyLockManagerException(final String message) {
        super(message);
    }

    /*package*/KeyLockManagerException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
