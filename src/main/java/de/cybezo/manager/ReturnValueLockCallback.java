package de.cybezo.manager;

/**
 * Callback interface which should be implemented when the given code returns a value.
 * 
 * @param <R>
 *            the return type of {@link #doInLock()}
 */
public interface ReturnValueLockCallback<R> {

    /**
     * R is also the return type of the matching executeLocked.
     */
    public R doInLock();

}
