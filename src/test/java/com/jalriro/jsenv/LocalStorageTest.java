package com.jalriro.jsenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jalriro.Migrate;
import com.jalriro.util.Deferred;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * localStorage as the scripts see it (LocalStorage over its SnappyDB store), and Migrate moving the
 * older stores into it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Setting "a" a second time replaces its value instead of adding a key, so getKeys lists "a"
     * then "b" and the dump holds exactly two entries.
     */
    @Test
    public void setGetRemoveKeysDumpAndClear() throws Exception {
        LocalStorage storage = new LocalStorage(context);
        storage.setItem("a", "1");
        storage.setItem("b", "two");
        storage.setItem("a", "one");
        assertEquals("one", storage.getItem("a"));
        assertNull(storage.getItem("missing"));
        assertEquals("[\"a\",\"b\"]", storage.getKeys().toString());
        JSONObject dump = storage.dumpJSON();
        assertEquals(2, dump.length());
        assertEquals("one", dump.getString("a"));
        assertEquals("two", dump.getString("b"));

        storage.removeItem("a");
        assertNull(storage.getItem("a"));
        assertEquals("[\"b\"]", storage.getKeys().toString());

        // After clear the same instance still takes writes, which the next two lines check.
        storage.clear();
        assertEquals(0, storage.getKeys().length());
        storage.setItem("c", "3");
        assertEquals("3", storage.getItem("c"));
        storage.close();
    }

    @Test
    public void valuesOutlastCloseAndReopen() throws Exception {
        LocalStorage storage = new LocalStorage(context);
        storage.setItem("kept", "yes");
        storage.setItem("gone", "no");
        storage.removeItem("gone");
        // Close before reopening. The second instance on the same context must see what the first
        // wrote, and the removed key must stay removed.
        storage.close();

        storage = new LocalStorage(context);
        assertEquals("yes", storage.getItem("kept"));
        assertNull(storage.getItem("gone"));
        assertEquals(1, storage.getKeys().length());
        storage.close();
    }

    @Test
    public void migrateMovesSharedPrefsAndSqliteIntoLocalStorage() throws Exception {
        // commit returns true only once the preferences are written, so the old store exists
        // before Migrate looks for it.
        assertTrue(context.getSharedPreferences("localStorage", 0).edit()
                .putString("pref", "from prefs").commit());
        File sqlite = context.getDatabasePath("jalriro-localstorage.db");
        sqlite.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(sqlite, null);
        old.execSQL("CREATE TABLE localstorage (key TEXT PRIMARY KEY, value TEXT)");
        old.execSQL("INSERT INTO localstorage VALUES ('row', 'from sqlite')");
        old.close();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With Runnable::run as the executor the task runs inline, so the migration has finished
        // when this call returns.
        new Migrate(activity, new Deferred<Void>()).executeOnExecutor(Runnable::run);

        LocalStorage storage = new LocalStorage(context);
        assertEquals("from prefs", storage.getItem("pref"));
        assertEquals("from sqlite", storage.getItem("row"));
        storage.close();
        // Both old stores are gone afterwards. The SQLite file is kept beside them under a
        // ".backup" name.
        assertFalse(new File(context.getApplicationInfo().dataDir, "shared_prefs/localStorage.xml").exists());
        assertFalse(sqlite.exists());
        assertTrue(new File(sqlite.getParentFile(), "jalriro-localstorage.db.backup").exists());
    }
}
