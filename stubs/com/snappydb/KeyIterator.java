// Stand-in for com.snappydb.KeyIterator (SnappyDB 0.5.x): walks a database's keys in batches.
// Here it walks a copy of the keys taken when DB.allKeysIterator() was called.
package com.snappydb;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class KeyIterator {
    private List<String> keys;
    private int next = 0;

    KeyIterator(List<String> keys) {
        this.keys = keys;
    }

    /** Each step gives the next (up to) size keys. */
    public Iterable<String[]> byBatch(final int size) {
        return new Iterable<String[]>() {
            @Override
            public Iterator<String[]> iterator() {
                return new Iterator<String[]>() {
                    @Override
                    public boolean hasNext() {
                        return next < keys.size();
                    }

                    @Override
                    public String[] next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        int end = Math.min(next + size, keys.size());
                        String[] batch = keys.subList(next, end).toArray(new String[0]);
                        next = end;
                        return batch;
                    }
                };
            }
        };
    }

    public void close() {
        next = keys.size();
    }
}
