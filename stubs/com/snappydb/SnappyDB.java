// Stand-in for com.snappydb.SnappyDB and SnappyDB.Builder (SnappyDB 0.5.x). The served AAR keeps its
// data in a native LevelDB that does not load on the JVM, so this hands the work to H2's MVStore, a
// pure-Java key/value store: the database is the file <directory>/<name>, committed on each change.
// Like the original, one database is meant to be open once at a time.
package com.snappydb;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.h2.mvstore.MVMap;
import org.h2.mvstore.MVStore;
import org.h2.mvstore.MVStoreException;

public class SnappyDB implements DB {
    private final File file;
    private final MVStore store;
    private final MVMap<String, String> entries;

    private SnappyDB(File file) throws SnappydbException {
        this.file = file;
        try {
            file.getParentFile().mkdirs();
            store = new MVStore.Builder().fileName(file.getPath()).autoCommitDisabled().open();
            entries = store.openMap("entries");
        } catch (MVStoreException e) {
            throw new SnappydbException("could not open " + file, e);
        }
    }

    public static class Builder {
        private final Context context;
        private String directory;
        private String name = "snappydb";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /** Opens the database, creating it when it does not exist (default folder: the files dir). */
        public DB build() throws SnappydbException {
            String dir = directory != null ? directory : context.getFilesDir().getAbsolutePath();
            return new SnappyDB(new File(dir, name));
        }
    }

    @Override
    public synchronized void put(String key, String value) throws SnappydbException {
        entries.put(key, value);
        store.commit();
    }

    @Override
    public void put(String key, Object value) throws SnappydbException {
        // This stub stores the string form, where SnappyDB serializes the object with Kryo.
        put(key, String.valueOf(value));
    }

    @Override
    public synchronized String get(String key) throws SnappydbException {
        String value = entries.get(key);
        if (value == null) {
            throw new SnappydbException("NotFound: " + key);
        }
        return value;
    }

    @Override
    public synchronized void del(String key) throws SnappydbException {
        entries.remove(key);
        store.commit();
    }

    @Override
    public synchronized KeyIterator allKeysIterator() {
        return new KeyIterator(new ArrayList<>(entries.keySet()));
    }

    @Override
    public synchronized void close() {
        store.close();
    }

    @Override
    public synchronized void destroy() throws SnappydbException {
        close();
        if (!file.delete()) {
            throw new SnappydbException("could not delete " + file);
        }
    }
}
