/*
 * Copies legacy local storage into SnappyDB on a background thread, first from a SharedPreferences
 * file and then from an SQLite table, and resolves the deferred on the UI thread once both
 * attempts have run. Each source is checked for its file on disk, so with nothing to migrate the
 * method just logs and returns. A source is cleared or renamed only after every entry was written,
 * so a failed source is tried again on the next run.
 */
package com.jalriro;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import com.jalriro.jsenv.LocalStorage;
import com.jalriro.util.Deferred;
import com.jalriro.util.JalriroError;
import com.snappydb.DB;
import com.snappydb.SnappydbException;

import java.io.File;
import java.util.Map;

public class Migrate extends AsyncTask<Void,Void,Void> {
    private Activity activity;
    /**
     * Resolved with null in onPostExecute whether or not either migration wrote anything, since
     * SnappyDB errors are caught inside each Runnable.
     */
    private Deferred<Void> deferred;

    public Migrate(Activity activity, Deferred<Void> deferred) {
        this.activity = activity;
        this.deferred = deferred;
    }

    // Moves legacy SharedPreferences local storage into SnappyDB; the
    // existence of the shared prefs file decides whether to migrate.

    private Runnable migrateSharedPrefs = new Runnable() {
        private static final String TAG = "Migrate.SharedPrefs";
        private static final String PREFS_DIR = "shared_prefs";
        private static final String PREFS_NAME = "localStorage";

        public void run() {
            // The backing XML file is checked directly rather than opening the prefs, so its
            // absence means there is nothing to migrate.
            File prefs_dir = new File(activity.getApplicationInfo().dataDir, PREFS_DIR);
            // The file adds the .xml suffix
            File prefs_file = new File(prefs_dir, PREFS_NAME + ".xml");
            if (!prefs_file.exists()) {
                Log.i(TAG, "no shared preferences file, no migration");
                return;
            }

            // Mode 0 is MODE_PRIVATE.
            SharedPreferences store = activity.getSharedPreferences(PREFS_NAME, 0);
            Map<String, ?> localstorage = store.getAll();

            Log.i(TAG, "migrating " + localstorage.size() + " entries");
            DB db = null;

            try {
                db = LocalStorage.buildDB(activity);
                for (Map.Entry<String,?> entry : localstorage.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    // Null keys or values are skipped; other values are passed to put as their
                    // runtime type (for example Integer or Boolean), not converted to strings.
                    if (key != null && value != null) {
                        db.put(key, value);
                    }
                }
                // Clearing and deleting run only after every put succeeded; an exception in put
                // jumps to the catch and leaves the prefs in place for a retry.
                SharedPreferences.Editor store_editor = store.edit();
                store_editor.clear();
                store_editor.commit();
                prefs_file.delete();
            } catch (SnappydbException e) {
                JalriroError.nonfatal(TAG, "error migrating from shared prefs", e);
            } finally {
                if (db != null) {
                    try {
                        db.close();
                    } catch (SnappydbException e) {
                        ; // do nothing
                    }
                }
            }

            Log.i(TAG, "done shared prefs migration");
        }
    };

    // Standalone helper for opening the legacy SQLite local storage database.
    static class SQLiteStorage extends SQLiteOpenHelper {
        /**
         * onCreate and onUpgrade are empty, so this helper only opens an existing file and never
         * creates the table itself.
         */
        private static final int DATABASE_VERSION = 1; 
        private static final String SQLITE_DATABASE
            = "jalriro-localstorage.db";

        public SQLiteStorage(Context context) {
            super(context, SQLITE_DATABASE, null, DATABASE_VERSION);
        }

        @Override
            public void onCreate(SQLiteDatabase db) { }

        @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
    }

    private Runnable migrateSqLite = new Runnable() {
        private static final String TAG = "Migrate.SQLLite";

        public void run() {
            int migrateCount = 0;
            SQLiteDatabase sqlLite = null;
            Cursor cursor = null;
            DB snappyDb = null;
            boolean successfulMigrate = false;

            File sqliteDbFile = activity.getDatabasePath("jalriro-localstorage.db");
            try {
                if (!sqliteDbFile.exists()) {
                    Log.i(TAG, "no sqlite db, no migration");
                    return;
                }

                // The existence check above must come first, because SQLiteOpenHelper would
                // otherwise create an empty database file here.
                sqlLite = new SQLiteStorage(activity).getReadableDatabase();
                snappyDb = LocalStorage.buildDB(activity);

                Log.i(TAG, "migrating SQLite database");
                // Expects a localstorage table with key and value columns, and both are read as
                // strings.
                cursor = sqlLite.rawQuery("SELECT key, value FROM localstorage", null);
                int keyIndex = cursor.getColumnIndex("key");
                int valueIndex = cursor.getColumnIndex("value");
                // On an empty result, isAfterLast is already true after moveToFirst, so the loop
                // is skipped and migrateCount stays 0.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    migrateCount++;
                    String key = cursor.getString(keyIndex);
                    String value = cursor.getString(valueIndex);
                    snappyDb.put(key, value);
                }
                // Set only after every row was put. With 3 rows and a failure on the 2nd, this
                // stays false, the file is kept, and the log reports 2 entries.
                successfulMigrate = true;
            } catch (SnappydbException e) {
                JalriroError.nonfatal(TAG, "error migrating from sqlite", e);
            } finally {
                if (cursor != null) cursor.close();
                if (sqlLite != null) sqlLite.close();
                if (snappyDb != null) {
                    try {
                        snappyDb.close();
                    } catch (SnappydbException e) {
                        ;// do nothing
                    }
                }
                // Renaming to .backup makes the existence check fail on later runs, so a
                // successful migration is not repeated.
                if (successfulMigrate) {
                    File sqliteBackup = new File(sqliteDbFile.getParentFile(),
                                                 "jalriro-localstorage.db.backup");
                    sqliteDbFile.renameTo(sqliteBackup);
                }
            }

            // Skipped by the early return when no database file exists, because that return
            // happens inside the try.
            Log.i(TAG,
                  "Migration from SQLite to SnappyDB completed: "
                  +migrateCount+" entries relocated");
        }
    };

    @Override
    protected Void doInBackground(Void... params) {
        // Shared prefs are migrated before SQLite, and each migration runs even if the other
        // failed.
        migrateSharedPrefs.run();
        migrateSqLite.run();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        deferred.resolve(null);
    }
}
