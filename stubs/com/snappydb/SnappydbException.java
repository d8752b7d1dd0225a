// Stand-in for com.snappydb.SnappydbException (SnappyDB 0.5.x): the checked exception of every
// DB call. Written here from the app's callers, together with DB, SnappyDB and KeyIterator.
package com.snappydb;

public class SnappydbException extends Exception {
    public SnappydbException(String message) {
        super(message);
    }

    public SnappydbException(String message, Throwable cause) {
        super(message, cause);
    }
}
