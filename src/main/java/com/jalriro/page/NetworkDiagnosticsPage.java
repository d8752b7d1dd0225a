package com.jalriro.page;

import android.app.Activity;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network checks, as a checking list: data enabled, internet, the Jalriro server, then a
 * download and an upload test. The script runs them and reports each one's state; the page
 * supplies the titles.
 */
public class NetworkDiagnosticsPage extends CheckingPage {

    /**
     * The checks in the order they show, each named as the script names it.
     */
    enum Check {
        wifi_data_enabled(R.string.page_network_diagnostics_wifi_data_enabled),
        connected_internet(R.string.page_network_diagnostics_connected_internet),
        connected_jalriro(R.string.page_network_diagnostics_connected_jalriro),
        test_download(R.string.page_network_diagnostics_test_download),
        test_upload(R.string.page_network_diagnostics_test_upload);

        final int title;

        Check(int title) {
            this.title = title;
        }
    }

    /**
     * States are {check name: idle|running|success|fail}; a check left out is idle.
     */
    public void setChecks(JSONObject states) throws JSONException {
        // Only used to look up the titles' strings.
        Activity activity = EventLoop.getActivity();
        JSONArray items = new JSONArray();
        // Declaration order is display order, and each constant's name is the key looked up in
        // states, so renaming one breaks the match with the script.
        for (Check check : Check.values()) {
            JSONObject item = new JSONObject();
            item.put("title", activity.getString(check.title));
            // Any other string the script sends is passed on unchanged.
            item.put("state", states.optString(check.name(), State.idle.name()));
            items.put(item);
        }
        setStates(items);
    }
}
