/*
 * Downloads pictures in the background ahead of use. jsPrefetch queues pictures built from JSON
 * objects, and one low-priority worker thread started in the constructor takes them one by one and
 * downloads the valid ones. A failed download, or one tried while network access is disabled, is
 * retried every five seconds until it succeeds, and the rest of the queue waits meanwhile. Each
 * put and take reports the queue size through the trigger as a "picture-download" event.
 */
package com.jalriro.navigator;

import android.content.Context;

import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.Trigger;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class PicturePrefetch {
    final Context context;
    final PictureQueue queue;
    final Thread worker;

    public PicturePrefetch(Context context, Trigger trigger) {
        this.context = context;
        this.queue = new PictureQueue(trigger);
        this.worker = new Thread(workerTask);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    private static final String TAG = "PicturePrefetch";

    public void jsPrefetch(JSONArray pictures) {
        int len = pictures.length();
        // Holding the queue's monitor keeps one batch's pictures together, in put order, against
        // other callers of jsPrefetch; the worker's take does not use this lock.
        synchronized (queue) {
            try {
                for (int i = 0; i < len; ++i) {
                    queue.put(new Picture(pictures.optJSONObject(i)));
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

    final Runnable workerTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
					Picture p = queue.take();
					if (p.isValid()) {
						// Successful downloads just drop on the floor, failures
						// are retried until they work.
						while (!blockingDownload(p))
							Thread.sleep(5000);
					}
                }
            } catch (InterruptedException ignored) {
            }
        }

        boolean blockingDownload(Picture p) throws InterruptedException {
            if (!EventLoop.network_access.isEnabled())
                return false;

            // block waits for the download to finish, and a null URI counts as failure.
            String uri = p.download(context).block();
            return uri != null;
        }
    };

    /**
     * Reports the size after every put and take; the size after a take no longer counts the
     * picture now being downloaded.
     */
    static class PictureQueue extends LinkedBlockingQueue<Picture> {
        final Trigger trigger;

        PictureQueue(Trigger trigger) {
            this.trigger = trigger;
        }

        @Override
        public void put(Picture picture) throws InterruptedException {
            super.put(picture);
            update();
        }

        @Override
        public Picture take() throws InterruptedException {
            Picture rval = super.take();
            update();
            return rval;
        }

        void update() {
            this.trigger.trigger("picture-download", this.size());
        }
    }
}
