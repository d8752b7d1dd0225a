/*
 * Wraps a reference to a video resource, built from a JSON record or a bare URI string, and maps
 * it to a file on disk. The JSON form takes its URI from local_uri, or else uri. getLocalFile uses
 * a file-scheme URI's own path; any other URI maps to an .mp4 file in the app cache directory.
 */
package com.jalriro.model;

import android.content.Context;
import android.util.Log;

import com.jalriro.util.Hash;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class Video {
    URI uri;
    String id;
    JSONObject json;
    private static final String TAG = "Video";
    private static final String PREFIX = "video";
    private static final String SUFFIX = ".mp4";

    /**
     * local_uri wins over uri. A null json, absent keys or a malformed URI, which is only logged,
     * leave uri null, and then isValid returns false.
     */
    public Video(JSONObject obj) {
        json = obj;
        if (obj != null) {
            try {
                id = obj.optString("id", null);
                if (!obj.isNull("local_uri"))
                    uri = new URI(obj.getString("local_uri"));
                else if (!obj.isNull("uri"))
                    uri = new URI(obj.getString("uri"));
                else
                    uri = null;
            } catch (URISyntaxException e) {
                Log.e(TAG, "invalid uri", e);
            } catch (JSONException e) {
                Log.e(TAG, "invalid json", e);
            }
        }
    }

    public Video(String str_uri) {
        uri = null;
        id = null;
        json = null;
        try {
            uri = new URI(str_uri);
        } catch (URISyntaxException e) {
            Log.e(TAG, "invalid uri", e);
        }
    }

    public URI getUri() {
        return uri;
    }

    public boolean isValid() {
        return uri != null;
    }
    public boolean isLocal() {
        // This needs a non-null uri that has a scheme, so check isValid first.
        return uri.getScheme().equals("file");
    }

    public File getLocalFile(Context context) {
        File file;
        if (isLocal())
            file = new File(uri.getPath());
        else {
            // For example, id "v9" gives the cache file "video-v9.mp4". Without an id, the SHA-256
            // of the URI string replaces "v9".
            String key = (id != null) ? id : Hash.sha256(uri.toString());
            file = new File(context.getCacheDir(),
                            PREFIX + "-" + key + SUFFIX);
        }
        return file;
    }
}
