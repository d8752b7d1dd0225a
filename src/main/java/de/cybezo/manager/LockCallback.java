package de.cybezo.manager;

/**
 * Callback interface which should be implemented when the given code does not return a value.
 */
public interface LockCallback {

    /**
     * Runs while the key is locked; use ReturnValueLockCallback when a result is needed.
     */
    public void doInLock();

}
