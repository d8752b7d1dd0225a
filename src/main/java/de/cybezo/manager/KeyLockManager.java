/*
 * Runs a callback under a lock chosen by key, returning the callback's result or nothing.
 */
package de.cybezo.manager;

public interface KeyLockManager {

    public <R> R executeLocked(final Object key, final ReturnValueLockCallback<R> callback);

    public void executeLocked(final Object key, final LockCallback callback);

}
