/*
 * Stores string key-value pairs in a SnappyDB database named "localstorage", placed in the app's
 * database directory. Each operation catches SnappydbException and reports it as nonfatal, so
 * callers never see the exception: they get null, an empty or partial result, or nothing happens.
 * clear destroys the database and builds a fresh one in its place.
 */
package com.jalriro.jsenv;

import android.content.Context;

import com.jalriro.util.JalriroError;
import com.snappydb.DB;
import com.snappydb.KeyIterator;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorage {
    private final static String TAG = "LocalStorage";
    private final Context context;
    public static final String FILENAME = "localstorage";
    /**
     * Keys are fetched in groups of this size; for example, 300 keys come back as batches of 128,
     * 128 and 44.
     */
    private static final int BATCH_SIZE = 128;

    private DB db;

    public static DB buildDB(final Context context) throws SnappydbException {
        // The directory is the parent of the path Android reserves for a database named FILENAME.
        return (new SnappyDB.Builder(context))
                .directory(context.getDatabasePath(FILENAME).getParent())
                .name(FILENAME).build();
    }

    public LocalStorage(Context context) throws SnappydbException {
        this.context = context;
        this.db = buildDB(context);
    }

    public void close() {
        try {
            db.close();
        } catch (SnappydbException e) {
            JalriroError.nonfatal(TAG, "could not close DB", e);
        }
    }

    /**
     * If destroy throws, the rebuild is skipped and only the error is reported.
     */
    public void clear() {
        try {
            db.destroy();
            this.db = buildDB(context);
        } catch (SnappydbException e) {
            JalriroError.nonfatal(TAG, "could not clear DB", e);
        }
    }

    /**
     * Every value is stored as a string. On a failure the keys copied so far are returned, and the
     * iterator is closed in every case.
     */
    public JSONObject dumpJSON() {
        JSONObject json = new JSONObject();
        KeyIterator iter = null;
        try {
            iter = db.allKeysIterator();
            for (String[] keys_batch : iter.byBatch(BATCH_SIZE)) {
                for (String key : keys_batch) {
                    json.put(key, db.get(key));
                }
            }
        } catch (SnappydbException | JSONException e) {
            JalriroError.nonfatal(TAG, "could not dump JSON", e);
        } finally {
            if (iter != null) {
                iter.close();
            }
        }
        return json;
    }

    /**
     * Returns keys in the order the iterator yields them; on failure it returns those gathered so
     * far.
     */
    public JSONArray getKeys() {
        JSONArray keys = new JSONArray();
        KeyIterator iter = null;
        try {
            iter = db.allKeysIterator();
            for (String[] keys_batch : iter.byBatch(BATCH_SIZE)) {
                for (String key : keys_batch) {
                    keys.put(key);
                }
            }
        } catch (SnappydbException e) {
            JalriroError.nonfatal(TAG, "could not get keys", e);
        } finally {
            if (iter != null) {
                iter.close();
            }
        }
        return keys;
    }

    /**
     * Any SnappydbException, including one raised by the lookup itself, yields null.
     */
    public String getItem(String key) {
        String value = null;
        try {
            value = db.get(key);
        } catch (SnappydbException ignored) {
        }
        return value;
    }

    public void setItem(String key, String value) {
        try {
            db.put(key, value);
        } catch (SnappydbException e) {
            JalriroError.nonfatal(TAG, "could not set item: " + key + " = " + value, e);
        }
    }

    public void removeItem(String key) {
        try {
            db.del(key);
        } catch (SnappydbException e) {
            JalriroError.nonfatal(TAG, "could not delete item: " + key, e);
        }
    }
}
