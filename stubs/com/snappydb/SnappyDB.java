// Stand-in for com.snappydb.SnappyDB and SnappyDB.Builder (SnappyDB 0.5.x). The served AAR keeps its
// data in a native LevelDB that does not load on the JVM, so this is a plain-Java store instead:
// the database is the folder <directory>/<name>, whose file "data" is a log of put and delete
// records (UTF-8 key and value, each with its length), replayed into memory on open and rewritten
// without the stale records on open and whenever it grows past twice its size after the last
// rewrite. Like the original, one database folder is meant to be open once at a time.
package com.snappydb;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class SnappyDB implements DB {
    private static final int PUT = 1;
    private static final int DEL = 0;

    private final File folder;
    private final File log;
    private final TreeMap<String, String> entries = new TreeMap<>();
    private FileOutputStream out;
    private long log_bytes;
    private long compacted_bytes;

    private SnappyDB(File folder) throws SnappydbException {
        this.folder = folder;
        this.log = new File(folder, "data");
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("could not create " + folder);
            }
            if (log.exists()) {
                replay();
            }
            compact();
        } catch (IOException e) {
            throw new SnappydbException("could not open " + folder, e);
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
        byte[] record = record(PUT, key, value);
        try {
            out.write(record);
            entries.put(key, value);
            grown(record.length);
        } catch (IOException e) {
            throw new SnappydbException("could not put " + key, e);
        }
    }

    @Override
    public void put(String key, Object value) throws SnappydbException {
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
        byte[] record = record(DEL, key, null);
        try {
            out.write(record);
            entries.remove(key);
            grown(record.length);
        } catch (IOException e) {
            throw new SnappydbException("could not delete " + key, e);
        }
    }

    @Override
    public synchronized KeyIterator allKeysIterator() {
        return new KeyIterator(new ArrayList<>(entries.keySet()));
    }

    @Override
    public synchronized void close() throws SnappydbException {
        try {
            out.close();
        } catch (IOException e) {
            throw new SnappydbException("could not close " + folder, e);
        }
    }

    @Override
    public synchronized void destroy() throws SnappydbException {
        close();
        entries.clear();
        if ((log.exists() && !log.delete()) || !folder.delete()) {
            throw new SnappydbException("could not delete " + folder);
        }
    }

    private void grown(int record_bytes) throws IOException {
        log_bytes += record_bytes;
        if (log_bytes > 2 * compacted_bytes + (1 << 20)) {
            compact();
        }
    }

    /** A record cut short (the app died while writing it) ends the replay. */
    private void replay() throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(log)))) {
            int op;
            while ((op = in.read()) != -1) {
                String key = readString(in);
                if (op == PUT) {
                    entries.put(key, readString(in));
                } else {
                    entries.remove(key);
                }
            }
        } catch (EOFException cut_short) {
        }
    }

    /** Writes the live entries to a new log that replaces the old one, and appends to it after. */
    private void compact() throws IOException {
        File tmp = new File(folder, "data.tmp");
        try (OutputStream o = new BufferedOutputStream(new FileOutputStream(tmp))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                o.write(record(PUT, e.getKey(), e.getValue()));
            }
        }
        if (out != null) {
            out.close();
        }
        if (!tmp.renameTo(log)) {
            throw new IOException("could not replace " + log);
        }
        out = new FileOutputStream(log, true);
        log_bytes = compacted_bytes = log.length();
    }

    private static byte[] record(int op, String key, String value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeByte(op);
            writeString(data, key);
            if (op == PUT) {
                writeString(data, value);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeString(DataOutputStream data, String s) throws IOException {
        byte[] utf8 = s.getBytes(StandardCharsets.UTF_8);
        data.writeInt(utf8.length);
        data.write(utf8);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] utf8 = new byte[in.readInt()];
        in.readFully(utf8);
        return new String(utf8, StandardCharsets.UTF_8);
    }
}
