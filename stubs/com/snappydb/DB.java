// Stand-in for com.snappydb.DB (SnappyDB 0.5.x): the key/value database interface, with only the
// calls the app makes (LocalStorage, Migrate). SnappyDB.java holds the working store behind it.
package com.snappydb;

public interface DB {
    void put(String key, String value) throws SnappydbException;

    /** Stores the value's string form (Migrate copies SharedPreferences values with this). */
    void put(String key, Object value) throws SnappydbException;

    /** Throws SnappydbException when the key is absent. */
    String get(String key) throws SnappydbException;

    void del(String key) throws SnappydbException;

    /** The keys present when called, in sorted order. */
    KeyIterator allKeysIterator() throws SnappydbException;

    void close() throws SnappydbException;

    /** Closes the database and deletes it from disk. */
    void destroy() throws SnappydbException;
}
