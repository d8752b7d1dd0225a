package com.jalriro.jsenv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.widget.EditText;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.RunningApp;
import com.jalriro.ui.brand.Brand;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * What the Java side offers scripts besides pages (jobs 20-26 and 28-35): the modal form, intents
 * to other apps, pictures, the network policy, ajax, localStorage, files, zip, uuid, the device
 * context and the console. Each script runs in the running app and records what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptServicesTest {
    /** Bytes served as a picture; downloads copy bytes and never decode them. */
    private static final byte[] PICTURE = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    private RunningApp app;
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        app = RunningApp.start();
    }

    @After
    public void tearDown() throws Exception {
        // EventLoop.network_access is static, so a policy set by one script would outlive its app.
        // An empty object is written back before the next test.
        EventLoop.network_access.update(new JSONObject());
        app.stop();
        server.shutdown();
    }

    private String url(String path) {
        return server.url(path).toString();
    }

    /** The path of the last request the server got. */
    private String lastPath() throws InterruptedException {
        RecordedRequest last = null;
        // takeRequest with a zero timeout returns null once the queue is empty, so this drains
        // every request and keeps the last.
        for (RecordedRequest r; (r = server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            last = r;
        }
        return last == null ? null : last.getPath();
    }

    /** The activity the app started last (Robolectric hands them back newest first). */
    private Intent started() {
        return shadowOf(app.activity).getNextStartedActivity();
    }

    @Test
    public void modalFormSavesWhatTheUserTypedAndStaysOpen() throws Exception {
        // rec.apply forwards every argument, so each recording holds the event name followed by
        // its values.
        app.run("var m = new Page.ModalForm();"
                + " m.setEventTrigger(function () { rec.apply(null, arguments); });"
                + " m.setLabels({positive: 'Keep', negative: 'Drop'});"
                + " m.setFields([{type: 'text', key: 'street', label: 'Street', value: 'Elm'},"
                + "   {type: 'text', key: 'city', label: 'City', value: 'Oslo'}]);"
                + " Page.navigator.showModalController(m);");
        app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Keep", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        EditText street = dialog.findViewById(R.id.page_form_field_input);
        assertEquals("Elm", street.getText().toString());

        street.setText("Maple Street");
        // Positive sends "save" with every field's current text, including untouched ones, and the
        // dialog stays open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONArray got = app.awaitRecorded(1);
        assertEquals("save", got.getJSONArray(0).getString(0));
        JSONObject values = got.getJSONArray(0).getJSONObject(1);
        assertEquals("Maple Street", values.getString("street"));
        assertEquals("Oslo", values.getString("city"));
        assertTrue(dialog.isShowing());

        // Negative sends only its name.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("[\"negative\"]", app.awaitRecorded(2).getJSONArray(1).toString());
    }

    @Test
    public void navigatorHandsMailLinksAndStoreToOtherApps() {
        app.run("Page.navigator.showEmailDialog('mailto:claims@example.com?subject=Roof');"
                + " Page.navigator.openExternalURL('https://example.com/help?q=1');"
                + " Page.navigator.goToAppStoreForReview();");
        // Robolectric returns the newest start first, so the three calls are read back in reverse
        // order.
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.jalriro.claims", store.getDataString());
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help?q=1", browser.getDataString());
        Intent email = started();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:claims@example.com?subject=Roof", email.getDataString());
    }

    @Test
    public void prefetchReportsTheQueueAndPermanentURIsAreCopiesInFiles() throws Exception {
        final CountDownLatch hold = new CountDownLatch(1);
        // "/slow.jpg" is held until the latch opens, for at most 10 seconds, so the picture worker
        // stays busy on it.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().equals("/slow.jpg")) {
                    hold.await(10, TimeUnit.SECONDS);
                }
                return new MockResponse().setBody(new Buffer().write(PICTURE));
            }
        });
        // an idle worker takes a picture as soon as it is put, and events that come while one is
        // queued are dropped (EXCLUSIVE); kept busy on a held picture, it reports a known queue
        app.run("window.watch = false;"
                + " Page.navigator.setEventTrigger(function (e, n) {"
                + "   if (watch && e === 'picture-download') { rec(e, n); } });"
                + " Page.navigator.prefetchPictures([{id: 'slow', full_uri: '" + url("/slow.jpg") + "'}]);");
        // Wait until the held request reaches the server, so the worker is busy before "p2" is
        // queued.
        app.until(() -> server.getRequestCount() == 1);
        app.run("watch = true;"
                + " Page.navigator.prefetchPictures([{id: 'p2', uri: '" + url("/p2.jpg") + "'}]);");
        // While "slow" is still held, putting "p2" reports a queue of 1. Once the hold is
        // released, the queue reports 0.
        assertEquals("[[\"picture-download\",1]]", app.awaitRecorded(1).toString());
        hold.countDown();
        assertEquals("[\"picture-download\",0]", app.awaitRecorded(2).getJSONArray(1).toString());
        // A picture given only "uri" is still cached as "fullpicture-<id>.jpg" in the cache
        // directory.
        final File cached = new File(app.activity.getCacheDir(), "fullpicture-p2.jpg");
        // Wait for all 8 bytes rather than taking the 0 event to mean the file is fully written.
        app.until(() -> cached.length() == PICTURE.length);

        // Download events are ignored from here, so recording 3 is the permanent-URI callback.
        app.run("watch = false;"
                + " Page.navigator.getPermanentURI({id: 'p3', full_uri: '" + url("/p3.jpg") + "'},"
                + "   function (uri) { rec('permanent', uri); }, function (msg) { rec('failed', msg); });");
        JSONArray got = app.awaitRecorded(3).getJSONArray(2);
        assertEquals("permanent", got.getString(0));
        File copy = new File(Uri.parse(got.getString(1)).getPath());
        assertEquals(app.activity.getFilesDir(), copy.getParentFile());
        assertTrue(copy.getName(), copy.getName().startsWith("permanent") && copy.getName().endsWith(".jpg"));
        // ISO-8859-1 maps each byte to one char, so comparing the strings compares the bytes
        // exactly, 0xff included.
        assertEquals(new String(PICTURE, StandardCharsets.ISO_8859_1),
                new String(Files.readAllBytes(copy.toPath()), StandardCharsets.ISO_8859_1));
        // The permanent copy is fetched from "/p3.jpg" itself.
        assertEquals("/p3.jpg", lastPath());
    }

    @Test
    public void ajaxSendsWhatTheScriptGaveAndReportsSuccessAndError() throws Exception {
        // Responses are served in order: the POST gets the JSON and the PUT gets a 500.
        server.enqueue(new MockResponse().setBody("{\"id\": 12, \"name\": \"Roof\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("broken"));
        app.run("native_ajax({url: '" + url("/claims") + "', type: 'POST',"
                + "   headers: {'X-Token': 'abc'}, data: '{\"a\":1}', contentType: 'application/json'},"
                + " function (result, status, xhr) {"
                + "   rec('success', result, status, xhr.status, xhr.responseText);"
                + "   native_ajax({url: '" + url("/claims/12") + "', type: 'PUT', data: {name: 'Attic', floor: 2}},"
                + "     function () { rec('success again'); },"
                + "     function (xhr, status, err) { rec('error', xhr, status, err); });"
                + " },"
                + " function () { rec('first failed'); });");
        JSONArray got = app.awaitRecorded(2);
        // result is the parsed JSON object, while responseText keeps the raw body with its spaces.
        assertEquals("[\"success\",{\"id\":12,\"name\":\"Roof\"},\"OK\",200,\"{\\\"id\\\": 12, \\\"name\\\": \\\"Roof\\\"}\"]",
                got.getJSONArray(0).toString());
        JSONArray error = got.getJSONArray(1);
        assertEquals("error", error.getString(0));
        assertEquals(500, error.getJSONObject(1).getInt("status"));
        assertEquals("broken", error.getJSONObject(1).getString("responseText"));
        assertEquals("error", error.getString(2));
        // "Server Error" is the reason phrase MockWebServer sends with a 500. It reaches the
        // script as the third error argument.
        assertEquals("Server Error", error.getString(3));

        RecordedRequest post = server.takeRequest();
        assertEquals("POST", post.getMethod());
        assertEquals("abc", post.getHeader("X-Token"));
        // startsWith, since a charset may follow the media type.
        assertTrue(post.getHeader("Content-Type"), post.getHeader("Content-Type").startsWith("application/json"));
        // Same version as PACKAGE_VERSION ("3.5.2 r109") in deviceAndAppContextAndBrand.
        assertTrue(post.getHeader("User-Agent"), post.getHeader("User-Agent").startsWith("JalriroAndroid/3.5.2"));
        assertEquals("{\"a\":1}", post.getBody().readUtf8());
        RecordedRequest put = server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertEquals("/claims/12", put.getPath());
        // An object given as data is sent form-encoded in its key order.
        assertEquals("application/x-www-form-urlencoded", put.getHeader("Content-Type"));
        assertEquals("name=Attic&floor=2", put.getBody().readUtf8());
    }

    @Test
    public void networkPolicyOffMakesAjaxTimeOutUnsent() throws Exception {
        // With wifi and mobile data both off, the error is "timeout" with no xhr status and a null
        // error, and nothing reaches the server.
        app.run("Page.navigator.setNetworkAccess({wifi: false, mobile_data: false});"
                + " native_ajax({url: '" + url("/claims") + "'},"
                + "   function () { rec('success'); },"
                + "   function (xhr, status, err) { rec('error', status, xhr.status === undefined, err); });");
        assertEquals("[[\"error\",\"timeout\",true,null]]", app.awaitRecorded(1).toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void localStorageFromAScript() throws Exception {
        // Clear first, so keys left in the store do not show up in keys or in the dump.
        app.run("localStorage.clear();"
                + " localStorage.setItem('claim', 'c-1'); localStorage.setItem('user', 'u@example.com');"
                + " localStorage.removeItem('user');"
                + " var keys = localStorage.getKeys(), dump = localStorage.dumpJSON();"
                + " rec(localStorage.getItem('claim'), localStorage.getItem('user'), keys, dump);");
        assertEquals("[[\"c-1\",null,[\"claim\"],{\"claim\":\"c-1\"}]]", app.recorded().toString());
        // The script's localStorage is the one Java reads through the event loop.
        assertEquals("c-1", app.loop().localStorage.getItem("claim"));
    }

    @Test
    public void filesDownloadIntoTheCacheOnceAndOpenThroughTheFileProvider() throws Exception {
        server.enqueue(new MockResponse().setBody("%PDF-1.4 guide"));
        ComponentName viewer = new ComponentName("com.example.pdf", "com.example.pdf.View");
        // Registers a viewer for "application/pdf", so viewFile finds an activity and returns
        // true.
        shadowOf(app.activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("application/pdf");
        shadowOf(app.activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);

        // The second download of the same name is served from the cache: the server sees only one
        // request.
        app.run("EnFileManager.downloadFile('" + url("/guide.pdf") + "', 'guide.pdf', function (uri) {"
                + "   rec('downloaded', uri);"
                + "   EnFileManager.downloadFile('" + url("/guide.pdf") + "', 'guide.pdf', function (again) {"
                + "     rec('again', again, EnFileManager.viewFile(again, 'application/pdf'));"
                + "   });"
                + " });");
        JSONArray got = app.awaitRecorded(2);
        File cached = new File(app.activity.getCacheDir(), "guide.pdf");
        assertEquals(Uri.fromFile(cached).toString(), got.getJSONArray(0).getString(1));
        assertEquals("again", got.getJSONArray(1).getString(0));
        assertEquals(Uri.fromFile(cached).toString(), got.getJSONArray(1).getString(1));
        assertTrue(got.getJSONArray(1).getBoolean(2));
        assertEquals("%PDF-1.4 guide", new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, server.getRequestCount());

        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content URI under the file provider's authority, not the file URI,
        // with read permission granted.
        assertEquals("content://com.jalriro.claims.internal.fileprovider/cache/guide.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void zipFileHoldsTheStoredEntries() throws Exception {
        File photo = new File(app.activity.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PICTURE);
        }
        app.run("var z = new ZipFile();"
                + " rec(z.storeString('notes/log.txt', 'sync ok \u00e9'),"
                + "   z.storeFile('photo.jpg', '" + Uri.fromFile(photo) + "'), z.close());");
        JSONArray got = app.recorded().getJSONArray(0);
        assertTrue(got.getBoolean(0));
        assertTrue(got.getBoolean(1));
        // close returns the URI of the finished zip.
        File zip = new File(Uri.parse(got.getString(2)).getPath());
        try (java.util.zip.ZipFile read = new java.util.zip.ZipFile(zip)) {
            assertEquals(2, read.size());
            assertEquals("sync ok \u00e9", new String(
                    read.getInputStream(read.getEntry("notes/log.txt")).readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(new String(PICTURE, StandardCharsets.ISO_8859_1), new String(
                    read.getInputStream(read.getEntry("photo.jpg")).readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    }

    @Test
    public void uuidIsAFreshVersion4Uuid() throws Exception {
        // Same seed and same argument, yet the two uuids must differ. A version 4 uuid has "4"
        // leading the third group and 8, 9, a or b leading the fourth.
        app.run("JalriroRandom.seed('device-1');"
                + " rec(JalriroRandom.uuid('claim-1'), JalriroRandom.uuid('claim-1'));");
        JSONArray got = app.recorded().getJSONArray(0);
        String v4 = "[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}";
        assertTrue(got.getString(0), got.getString(0).matches(v4));
        assertTrue(got.getString(1), got.getString(1).matches(v4));
        assertNotEquals(got.getString(0), got.getString(1));
    }

    @Test
    public void deviceAndAppContextAndBrand() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is process-wide, so it is put back in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
        try {
            String context = "rec(isOnline(), timezone(), getDeviceSupportedFeatures(), PACKAGE_VERSION,"
                    + " JALRIRO_PLATFORM, jalriro_language, inForeground());";
            app.run(context);
            ConnectivityManager cm = (ConnectivityManager) app.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, isOnline() is false on the second run.
            shadowOf(cm).setActiveNetworkInfo(null);
            app.run(context + " setBrand({primary_color: '#336699', highlight_color: '#ff8800'});");
        } finally {
            TimeZone.setDefault(zone);
        }
        JSONArray got = app.recorded();
        assertEquals(new JSONArray("[true, 'America/Toronto', {video_recording: true, audio_recording: true},"
                + " '3.5.2 r109', 'android', 'en', true]").toString(), got.getJSONArray(0).toString());
        assertFalse(got.getJSONArray(1).getBoolean(0));
        // setBrand updates both the app's brand and Brand's colours.
        assertEquals(Color.parseColor("#336699"), Jalriro.getBrand().getPrimaryColor());
        assertEquals(Color.parseColor("#336699"), Brand.getPrimary());
        assertEquals(Color.parseColor("#ff8800"), Brand.getHighlight());
    }

    @Test
    public void consoleWritesToTheLog() {
        // Clear so that entries 0 and 1 are this script's two calls.
        ShadowLog.clear();
        app.run("console.log('saved ' + 3 + ' pictures'); console.error('sync failed');");
        // console.log is logged at DEBUG and console.error at ERROR, with the message the script
        // built.
        assertEquals("saved 3 pictures", ShadowLog.getLogsForTag("jsenv.Console").get(0).msg);
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("jsenv.Console").get(0).type);
        assertEquals("sync failed", ShadowLog.getLogsForTag("jsenv.Console").get(1).msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("jsenv.Console").get(1).type);
    }
}
