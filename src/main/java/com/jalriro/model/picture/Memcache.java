/*
 * Keeps one size-bounded, process-wide cache of decoded bitmaps, keyed by string, that holds
 * reference-counted RefBitmap wrappers. get and put each hand the caller one extra reference,
 * which the caller gives back with decrement. The cache's own reference is dropped when an entry
 * leaves the cache. Every access goes through a lock on the LruCache instance, so a lookup
 * followed by an insert in put is atomic.
 */
package com.jalriro.model.picture;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.jalriro.model.picture.bitmap.DimensionedBitmap;
import com.jalriro.model.picture.bitmap.RefBitmap;

public class Memcache {
    private static final LruCache<String, RefBitmap> memcache;
    static {
        final int maxmem = (int)Runtime.getRuntime().maxMemory();
        // The budget is in KiB and is one eighth of the heap limit. A 268435456-byte (256 MiB)
        // heap gives 268435456/1024/8 = 32768 KiB.
        final int cachesize = maxmem/1024/8;

        memcache = new LruCache<String, RefBitmap>(cachesize){
                @Override
                protected void entryRemoved(boolean evicted, String key, RefBitmap oldValue, RefBitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    // Releases the cache's own reference whenever an entry is evicted or removed,
                    // evictAll included.
                    oldValue.decrement();
                }
                @Override
                protected int sizeOf(String key, RefBitmap rbm) {
                    Bitmap bm = rbm.getBitmap();
                    int size = bm.getRowBytes() * bm.getHeight();
                    // Sizes are in KiB to match the budget. A 1000x1000 ARGB_8888 bitmap has 4000
                    // row bytes, so it counts 4000000/1024 = 3906.
                    return size/1024;
                }
            };
    }

    public static RefBitmap get(String key) {
        synchronized(memcache) {
            RefBitmap rbm = memcache.get(key);
            if (rbm != null)
                rbm.increment();
            return rbm;
        }
    }

    public static RefBitmap put(String key, DimensionedBitmap bm) {
        if (bm == null)
            return null;

        synchronized(memcache) {
            RefBitmap rbm = memcache.get(key);
            // If another caller stored this key between the caller's miss and this put, the stored
            // entry wins and the new bitmap is recycled at once.
            if (rbm != null) {
                /* The original bitmap is not referenced and will be released */
                bm.bitmap.recycle();
                rbm.increment();
            } else {
                /* 2 references, one to be decremented without delay */
                rbm = new RefBitmap(bm);
                rbm.increment(2);
                memcache.put(key, rbm);
            }

            return rbm;
        }
    }

    public static void evictAll() {
        synchronized(memcache) {
            memcache.evictAll();
        }
    }
}
