/*
 * Runs HTTP requests described by a JSON parameter object on a dedicated thread pool and reports
 * each outcome back through success or failure thunks on the EventLoop. ajax builds an OkHttp
 * request in this order: the "url", the User-Agent, optional "headers", and then the RequestType
 * named by "type". That RequestType sets the method and, for PUT and POST, a body built from
 * "file" or "data". After the request, the worker runs a failure callback if no other callback ran
 * and then disposes both thunks. The User-Agent is built from the package version and device
 * details, and setRevision can replace it later.
 */
package com.jalriro.jsenv;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalriro.Jalriro;
import com.jalriro.en8.Thunk;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DollarSign
{
    // NOTE: the request thread pool is separate from Jalriro's thread pool
    final ExecutorService threadpool;

    /**
     * One client is shared by every request. A read may take up to 30 s and a connect up to 10 s
     * before OkHttp throws an IOException, which ajax reports as "timeout".
     */
    final OkHttpClient client;
    /**
     * Read once in the constructor and kept so that setRevision can rebuild the agent string with
     * the same version.
     */
    final String package_version;
    /**
     * Not final because setRevision replaces it; each worker thread reads it when it builds a
     * request.
     */
    String user_agent;

    /**
     *  delay for $$.ajax to fail when network is in outage mode
     */
    static final int TIMEOUT_WAIT = 1000;

    public DollarSign(Activity activity) {
        // Requests run on their own pool so slow network I/O cannot starve Jalriro's pool.
        threadpool = Jalriro.createThreadPool();

        this.client = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(10, TimeUnit.SECONDS)
            .build();

        // configure ajax defaults
        PackageManager pm = activity.getPackageManager();
        // "unknown" is kept when the package lookup throws NameNotFoundException.
        String pv = "unknown";
        try {
            PackageInfo i = pm.getPackageInfo(activity.getPackageName(), 0);
            pv = i.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        this.package_version = pv;
        // For versionName 1.2, the agent starts "JalriroAndroid/1.2 (Android " and continues with
        // the OS release, the API level, the device, and the model with its product in
        // parentheses.
        this.user_agent = String.format("JalriroAndroid/%s (Android %s; Android API Level %d; %s; %s (%s))",
                                        this.package_version,
                                        android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT,
                                        android.os.Build.DEVICE, android.os.Build.MODEL,
                                        android.os.Build.PRODUCT);
    }

    // set the current revision
    public void setRevision(String rev) {
        // Adds the revision after a colon: version 1.2 with rev abc gives "JalriroAndroid/1.2:abc
        // (...)". Each call starts again from package_version, so repeated calls replace the
        // revision rather than stacking them.
        this.user_agent = String.format("JalriroAndroid/%s:%s (Android %s; Android API Level %d; %s; %s (%s))",
                                        this.package_version, rev,
                                        android.os.Build.VERSION.RELEASE, android.os.Build.VERSION.SDK_INT,
                                        android.os.Build.DEVICE, android.os.Build.MODEL,
                                        android.os.Build.PRODUCT);
    }

    /**
     * Returns at once; all work happens on threadpool. "url" is required, "type" defaults to GET,
     * and "headers", "data", "file", "multipart" and "contentType" are optional.
     */
    public void ajax(final JSONObject params,
                     final Thunk success, final Thunk failure) {
        /*
         * The HTTP request runs on the thread pool so that the EventLoop
         * doesn't get hung up on I/O.
         */
        threadpool.submit(new Runnable() {
                // Set once a callback has run; the finally block reads it to send a generic
                // "error" when no earlier branch reported anything.
                private boolean did_callback = false;

                private void callbackSuccess(JSONObject result,
                                             String status,
                                             JSONObject xhr) {
                    // Success receives the parsed JSON body (or null), the HTTP status message,
                    // and the xhr object.
                    EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, success,
                                       result, status, xhr);
                    did_callback = true;
                }

                private void callbackFailure(JSONObject xhr,
                                             String status,
                                             String err) {
                    EventLoop.runThunk(EventLoop.ThunkMode.INCLUSIVE, failure,
                                       xhr, status, err);
                    did_callback = true;
                }

                // Failures that never got a response pass null for all three fields.
                // JSONObject.put with a null value removes the key, so those xhr objects come out
                // empty.
                private JSONObject xhr(Integer status,
                                       String statusText,
                                       String respBody) {
                    JSONObject xhr = new JSONObject();
                    try {
                        xhr.put("status", status);
                        xhr.put("statusText", statusText);
                        xhr.put("responseText", respBody);
                    } catch (JSONException e) {
                        // UNREACHABLE (building an object from internal data)
                        Log.e(TAG, "Couldn't create jqXHR object", e);
                    }
                    return xhr;
                }

                // Both overloads tag the message with the method and URL from params, falling back
                // to "GET" and "no url" when those keys are missing.
                private void logError(String msg) {
                    Log.e(TAG, msg + ": " +
                          params.optString("type", "GET") + " " +
                          params.optString("url", "no url"));
                }

                private void logError(String msg, Throwable e) {
                    Log.e(TAG, msg + ": " +
                          params.optString("type", "GET") + " " +
                          params.optString("url", "no url"), e);
                }

                @Override
                public void run() {
                    // With network access switched off, no request is sent and the caller gets a
                    // "timeout" failure instead.
                    if (!EventLoop.network_access.isEnabled()) {
                        logError("network request skipped");

                        // simulate connection timeout
                        try {
                            // Waiting TIMEOUT_WAIT (1000 ms) means offline failures do not return
                            // instantly, which matches the delay of a real timeout; an interrupt
                            // just cuts the wait short.
                            Thread.sleep(TIMEOUT_WAIT);
                        } catch (InterruptedException e1) {
                        }

                        callbackFailure(xhr(null, null, null),
                                        "timeout", null);
                        // This early return happens before the try block, so its finally does not
                        // run and the thunks must be disposed here.
                        EventLoop.disposeThunk(success);
                        EventLoop.disposeThunk(failure);
                        return;
                    }

                    try {
                        Request.Builder request_builder = new Request.Builder();
                        // getString throws JSONException when "url" is absent, which the handler
                        // below reports as "parsererror".
                        request_builder.url(params.getString("url"));

                        // override the default user agent string
                        request_builder.header("User-Agent", user_agent);

                        JSONObject headers = params.optJSONObject("headers");
                        if (headers != null) {
                            Iterator<String> header_keys = headers.keys();
                            while (header_keys.hasNext()) {
                                String key = header_keys.next();
                                String value = headers.getString(key);
                                request_builder.header(key, value);
                            }
                        }

                        // valueOf needs an exact upper-case name. "get" or "PATCH" throws
                        // IllegalArgumentException, which reaches the generic Exception handler,
                        // so the finally block reports "error".
                        RequestType.valueOf(params.optString("type", "GET"))
                            .update(request_builder, params);

                        Request request = request_builder.build();
                        // execute blocks this pool thread until a response arrives or OkHttp
                        // throws an IOException.
                        Response response = client.newCall(request).execute();

                        // The whole body is read into memory and decoded as UTF-8.
                        String response_text = response.body().source().
                                readByteString().utf8();
                        JSONObject xhr = xhr(response.code(),
                                             response.message(),
                                             response_text);
                        // Stays null for empty bodies, non-JSON text and JSON arrays, because only
                        // a JSON object parses here.
                        JSONObject response_data = null;
                        if (response_text != null) {
                            try {
                                response_data = new JSONObject(response_text);
                            } catch (JSONException e) {
                                // expected that some responses aren't valid JSON
                            }
                        }

                        // isSuccessful covers codes 200 to 299. A 404, for example, goes to
                        // failure with status "error" and its message as the error text, while the
                        // xhr still carries the body.
                        if (response.isSuccessful()) {
                            callbackSuccess(response_data,
                                            response.message(), xhr);
                        } else {
                            callbackFailure(xhr, "error",
                                            response.message());
                        }
                    } catch (InvalidRequestException e) {
                        // Raised by requestBody when "data" is neither a string nor an object.
                        logError("invalid request", e);
                        callbackFailure(xhr(null, null, null), "parsererror",
                                        null);
                    } catch (IOException e) {
                        // in case this is triggered during an outage, add delay
                        try {
                            // IOException covers connection failures and read or connect timeouts,
                            // and every one of them is reported as "timeout" after the same delay.
                            Thread.sleep(TIMEOUT_WAIT);
                        } catch (InterruptedException e1) {
                        }
                        callbackFailure(xhr(null, null, null), "timeout",
                                        null);
                    } catch (JSONException e) {
                        // JSON exceptions reflect issues dealing with params JSON
                        logError("bad ajax request", e);
                        callbackFailure(xhr(null, null, null), "parsererror",
                                        null);
                    } catch (Exception e) {
                        // Other exceptions are only logged; the finally block then sends the
                        // generic "error" failure.
                        logError("unknown exception", e);
                    } finally {
                        if (!did_callback) {
                            callbackFailure(xhr(null, null, null), "error",
                                            null);
                        }

                        // Runs after every outcome of the try, the success path included.
                        EventLoop.disposeThunk(success);
                        EventLoop.disposeThunk(failure);
                    }
                }
            });
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "jsenv.DollarSign";

    /**
     * Media type given to file bodies, whether they are sent raw or as a multipart part.
     */
    static final MediaType OCTET_STREAM =
        MediaType.parse("binary/octet-stream");

    /**
     * Maps the params "type" string to an HTTP method; only these four names are accepted. GET and
     * DELETE ignore params, while PUT and POST attach the body from requestBody.
     */
    enum RequestType {
        GET {
            void update(Request.Builder builder, JSONObject params) {
                builder.get();
            }
        },
        PUT {
            void update(Request.Builder builder, JSONObject params)
                    throws InvalidRequestException {
                builder.put(requestBody(params));
            }
        },
        POST {
            void update(Request.Builder builder, JSONObject params)
                    throws InvalidRequestException {
                builder.post(requestBody(params));
            }
        },
        DELETE {
            void update(Request.Builder builder, JSONObject params) {
                builder.delete();
            }
        };

        abstract void update(Request.Builder builder, JSONObject params)
            throws InvalidRequestException;

        /**
         * "file" takes precedence over "data". With a file present, data entries become extra form
         * parts when multipart is on and are dropped otherwise; without a file, the Java type of
         * data decides how it is encoded.
         */
        static RequestBody requestBody(JSONObject params)
            throws InvalidRequestException {
            RequestBody body;

            if (params.has("file")) {
                File file = getFile(params, "file");

                // A missing key, a non-file scheme or a nonexistent path is only logged. The
                // request still goes out, with an empty body and, under multipart, the filename
                // "empty".
                if (file == null) {
                    Log.e(TAG, "file " + params.optString("file") +
                          " does not exist, ignoring");
                }

                String file_name = file == null ? "empty" : file.getName();
                body = file == null ?
                    RequestBody.create(OCTET_STREAM, "") :
                    RequestBody.create(OCTET_STREAM, file);

                // NOTE: multipart defaults to true
                if (params.optBoolean("multipart", true)) {
                    MultipartBody.Builder builder = new MultipartBody.Builder().
                            setType(MultipartBody.FORM);

                    // A file at /tmp/a.png produces the part header form-data; name="file";
                    // filename="a.png".
                    builder.addPart(Headers.of("Content-Disposition",
                                               "form-data; name=\"file\"; " +
                                               "filename=\"" + file_name + "\""),
                                    body);

                    JSONObject data = params.optJSONObject("data");
                    if (data != null) {
                        Iterator<String> iter = data.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            // optString turns numbers and booleans into text, so {"n":1} becomes a
                            // part named n whose body is 1.
                            String value = data.optString(key);

                            builder.addPart(Headers.of("Content-Disposition",
                                                       "form-data; name=\"" +
                                                       key + "\""),
                                            RequestBody.create(null,
                                                               value));
                        }
                    }

                    body = builder.build();
                }
            } else {
                Object data = params.opt("data");

                // no data: send an empty body
                if (data == null) {
                    // opt returns null for a missing key, so when "data" is absent the body is
                    // empty and has no content type.
                    body = RequestBody.create(null, "");
                } else if (data instanceof String) {

                    // A string is sent unchanged. Without "contentType" the media type is null, so
                    // the body sets no Content-Type.
                    body = RequestBody.create(
                        contentType(params.optString("contentType", null)),
                        (String)data);
                } else if (data instanceof JSONObject) {
                    // An object is form-encoded in the order keys() yields them; {"a":"1","b":"2"}
                    // becomes a=1&b=2.
                    FormBody.Builder builder = new FormBody.Builder();

                    JSONObject data_object = (JSONObject)data;
                    // no support for content type
                    Iterator<String> iter = data_object.keys();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        String value = data_object.optString(key);
                        builder.add(key, value);
                    }

                    body = builder.build();
                } else {
                    // Arrays, numbers, booleans and JSONObject.NULL all end up here.
                    throw new InvalidRequestException("unknown data type");
                }
            }

            return body;
        }

        @Nullable static File getFile(JSONObject params, String key) {
            String uri_str = params.optString(key, null);

            if (uri_str == null) {
                return null;
            }

            Uri uri = Uri.parse(params.optString(key));
            if (!"file".equals(uri.getScheme())) {
                return null;
            }

            File file = new File(uri.getPath());
            return file.exists() ? file : null;
        }

        /**
         * A null type passes through so the body carries no Content-Type; OkHttp's MediaType.parse
         * also returns null for a string it cannot parse.
         */
        static MediaType contentType(String type) {
            if (type == null) {
                return null;
            }

            return MediaType.parse(type);
        }
    };

    /**
     * Checked exception thrown by requestBody for unsupported data; ajax turns it into a
     * "parsererror" failure.
     */
    static class InvalidRequestException extends Exception {
        private static final long serialVersionUID = 1L;

        public InvalidRequestException(String msg) {
            super(msg);
        }
    }
}
