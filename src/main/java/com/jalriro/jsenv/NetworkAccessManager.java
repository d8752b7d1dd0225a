/*
 * Decides whether network use is allowed under two settings, wifi and mobile data, and runs
 * callbacks when that decision flips. isEnabled requires allow_wifi, plus either allow_data or an
 * unmetered active network. update compares the decision before and after a config change: on
 * allowed to blocked it runs every disable callback, and on blocked to allowed it fires the
 * pending one-shot enable callbacks. onEnableOneshot also registers a connectivity broadcast
 * receiver, so a later network change can fire those callbacks; the receiver is removed once they
 * fire. setContext provides the context and connectivity service these calls use.
 */
package com.jalriro.jsenv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.net.ConnectivityManagerCompat;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetworkAccessManager {
    Context context = null;
    ConnectivityManager connectivity_manager = null;
    boolean allow_wifi = true;
    boolean allow_data = true;
    WhenOnlineReceiver receiver = null;
    /**
     * Registered callbacks are kept, so each one runs again on every later allowed-to-blocked
     * transition.
     */
    final ArrayList<Runnable> disable_callbacks = new ArrayList<Runnable>();

    /**
     * The did_run flag ensures the wrapped runnable runs at most once, even if this wrapper is run
     * again.
     */
    static class OneShotRunnable implements Runnable {
        final Runnable runnable;
        boolean did_run = false;

        OneShotRunnable(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            if (! this.did_run) {
                this.did_run = true;
                this.runnable.run();
            }
        }
    }

    final ArrayList<Runnable> enable_oneshot_callbacks = new ArrayList<>();

    public NetworkAccessManager() {
    }

    public synchronized void update(JSONObject config) {
        boolean was_allowed = isEnabled();
        // Missing keys default to true, so an empty config allows both.
        allow_wifi = config.optBoolean("wifi", true);
        allow_data = config.optBoolean("mobile_data", true);

        boolean is_allowed = isEnabled();

        // Only a real transition triggers callbacks; an update that leaves the decision unchanged
        // runs nothing.
        if (was_allowed == true && is_allowed == false) {
            for (final Runnable runnable : disable_callbacks) {
                runnable.run();
            }
        }

        if (was_allowed == false && is_allowed == true) {
            fireEnableOneShot();
        }
    }

    public void setContext(Context context) {
        this.context = context;
        connectivity_manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isEnabled() {
        // Example: with wifi true and mobile_data false, a metered active network gives false and
        // an unmetered one gives true. With wifi false the result is always false.
        return allow_wifi && (allow_data || !ConnectivityManagerCompat.isActiveNetworkMetered(connectivity_manager));
    }

    public synchronized void onDisable(Runnable runnable) {
        disable_callbacks.add(runnable);
    }

    public synchronized void onEnableOneshot(Runnable runnable) {
        enable_oneshot_callbacks.add(new OneShotRunnable(runnable));
        // One receiver serves all pending one-shots, and it is registered only if none is
        // registered yet.
        if (receiver == null) {
            receiver = new WhenOnlineReceiver(this);
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    synchronized void fireEnableOneShot() {
        // Does nothing while still blocked, leaving the callbacks pending and the receiver
        // registered.
        if (isEnabled()) {
            if (receiver != null) {
                // The receiver is unregistered before the callbacks run, so a callback that calls
                // onEnableOneshot registers a fresh receiver.
                context.unregisterReceiver(receiver);
                receiver = null;
            }
            // The list is copied and cleared before running, so callbacks added during this loop
            // wait for the next firing instead of running now.
            final ArrayList<Runnable> pending = new ArrayList<>(enable_oneshot_callbacks);
            enable_oneshot_callbacks.clear();
            for (final Runnable runnable : pending) {
                runnable.run();
            }
        }
    }

    static class WhenOnlineReceiver extends BroadcastReceiver {
        final NetworkAccessManager manager;

        WhenOnlineReceiver(NetworkAccessManager manager) {
            this.manager = manager;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every connectivity broadcast; fireEnableOneShot itself checks whether access
            // is now allowed.
            manager.fireEnableOneShot();
        }
    }
}
