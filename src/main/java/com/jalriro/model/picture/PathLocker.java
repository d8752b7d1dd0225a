/*
 * Serializes work on files by their path. execute runs a callback while holding a lock keyed by
 * the path string, taken from one key lock manager per PathLocker. Failures inside the callback,
 * and failures to get the lock, go to an optional WithBitmap listener rather than being thrown.
 */
package com.jalriro.model.picture;

import android.support.annotation.Nullable;

import de.cybezo.manager.KeyLockManager;
import de.cybezo.manager.KeyLockManagers;
import de.cybezo.manager.LockCallback;
import de.cybezo.manager.exception.KeyLockManagerInterruptedException;
import de.cybezo.manager.exception.KeyLockManagerTimeoutException;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class PathLocker {
    KeyLockManager manager;

    public PathLocker() {
        // The 60-second value is the manager's lock timeout. Reaching it surfaces in execute as
        // KeyLockManagerTimeoutException.
        manager = KeyLockManagers.newLock(60, TimeUnit.SECONDS);
    }

    public interface WithLock {
        public void withLock() throws IOException, OutOfMemoryError;
    }

    /**
     * Locking is by the exact path string: two File objects with the same path share one lock, but
     * different spellings of one file do not.
     */
    public void execute(File file, @Nullable final WithBitmap with_bitmap, final WithLock with_lock) {
        try {
            manager.executeLocked(file.getPath(), new LockCallback() {
                    public void doInLock() {
                        try {
                            with_lock.withLock();
                        } catch (IOException e) {
                            // With a null listener, IOException and OutOfMemoryError from the
                            // callback go unreported.
                            if (with_bitmap != null)
                                with_bitmap.onIOException(e);
                        } catch (OutOfMemoryError e) {
                            if (with_bitmap != null)
                                with_bitmap.onOutOfMemoryError(e);
                        }
                    }
                });
        } catch (KeyLockManagerInterruptedException e) {
            if (with_bitmap != null)
                with_bitmap.onLockInterrupted(e);
        } catch (KeyLockManagerTimeoutException e) {
            if (with_bitmap != null)
                with_bitmap.onLockTimeout(e);
        }
    }
}
