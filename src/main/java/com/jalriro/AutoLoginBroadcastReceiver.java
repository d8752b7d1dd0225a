/*
 * Turns a broadcast carrying a URL-encoded "referrer" extra into a view intent that opens an
 * autologin deep link under this flavor's URI scheme. onReceive decodes the referrer, parses it as
 * a query string, requires session id, claim id and claim type parameters, and copies them onto
 * the new link. Any missing or malformed piece logs an error and returns without starting an
 * activity.
 */
package com.jalriro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.jalriro.build.JalriroProduct;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class AutoLoginBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "AutoLoginBroadcastRecv";
    /**
     * The prefix only makes the decoded referrer the query of a full hierarchical URI, so
     * getQueryParameter can read it.
     */
    private static final String URI_PREFIX = "https://intent.vendor.example/autologin?";
    private static final String UTF8 = "UTF-8";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.e(TAG, "no extras");
            return;
        }

        String referrer = extras.getString("referrer");
        if (referrer == null) {
            Log.e(TAG, "no referrer");
            return;
        }

        // The referrer is URL-encoded query string; decode and parse it as a URI query.
        Uri uri = null;
        try {
            // For example, a referrer of jalriro_session_id%3Dabc%26jalriro_claim_id%3D7 decodes
            // to jalriro_session_id=abc&jalriro_claim_id=7, which follows the prefix as its query.
            uri = Uri.parse(URI_PREFIX + URLDecoder.decode(referrer, UTF8));
        } catch (UnsupportedEncodingException | IllegalArgumentException ignore) {
            Log.e(TAG, "bad uri: " + referrer, ignore);
        }

        // uri stays null only when decoding threw above, such as on a malformed percent escape.
        if (uri == null) {
            Log.e(TAG, "bad uri: " + referrer);
            return;
        }

        String session_id = uri.getQueryParameter("jalriro_session_id");
        if (session_id == null) {
            Log.e(TAG, "no session id");
            return;
        }
        String claim_id = uri.getQueryParameter("jalriro_claim_id");
        if (claim_id == null) {
            Log.e(TAG, "no claim id");
            return;
        }
        String claim_type = uri.getQueryParameter("jalriro_claim_type");
        if (claim_type == null) {
            Log.e(TAG, "no claim type");
            return;
        }

        // Flavors with no scheme cannot build the target link, so nothing is launched.
        if (JalriroProduct.URI_SCHEME == null) {
            Log.e(TAG, "no uri scheme in this flavor");
            return;
        }

        // Rebuild the URI so that we can pass the session info.
        Uri fnol_uri = Uri.parse(JalriroProduct.URI_SCHEME + ":///autologin").buildUpon()
                .appendQueryParameter("session_id", session_id)
                .appendQueryParameter("claim_id", claim_id)
                .appendQueryParameter("claim_type", claim_type)
                .build();

        // appendQueryParameter re-encodes each copied value, so characters such as & in a value
        // cannot split it into extra parameters.
        Intent fnol_intent = new Intent(Intent.ACTION_VIEW, fnol_uri);
        // Started from a receiver context, so a new task is required.
        fnol_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(fnol_intent);
    }
}
