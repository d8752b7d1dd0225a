/*
 * Wraps a reference to an audio resource, built from a JSON record or a bare URI string, and maps
 * it to a file on disk. The JSON form takes its URI from local_uri, or else mp3_uri. getLocalFile
 * uses a file-scheme URI's own path; any other URI maps to a file in the app cache directory.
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

public class Audio {
    URI uri;
    String id;
    JSONObject json;
    private static final String TAG = "Audio";
    private static final String PREFIX = "audio";

    /**
     * local_uri wins over mp3_uri. A null json or absent keys leave uri null, and so does a
     * malformed URI, which is only logged. In each of those cases isValid returns false.
     */
    public Audio(JSONObject obj) {
        json = obj;
        if (obj != null) {
            try {
                id = obj.optString("id", null);
                if (!obj.isNull("local_uri"))
                    uri = new URI(obj.getString("local_uri"));
                else if (!obj.isNull("mp3_uri"))
                    uri = new URI(obj.getString("mp3_uri"));
                else
                    uri = null;
            } catch (URISyntaxException e) {
                Log.e(TAG, "invalid uri", e);
            } catch (JSONException e) {
                Log.e(TAG, "invalid json", e);
            }
        }
    }

    public Audio(String str_uri) {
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
            // For example, id "a7" gives the cache file "audio-a7", with no extension. Without an
            // id, the SHA-256 of the URI string names the file.
            String key = (id != null) ? id : Hash.sha256(uri.toString());
            file = new File(context.getCacheDir(),
                            PREFIX + "-" + key);
        }
        return file;
    }
}
