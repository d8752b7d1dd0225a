package com.jalriro.page.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.jalriro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import recovery.RecoveryServer;

/** Recovery mode, opened with a token link, uploads the app's files to the recovery server. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryModePageTest {
	private RecoveryServer server;
	private MockWebServer answering;

	@After
	public void tearDown() throws Exception {
		System.clearProperty("jalriro.recovery_server");
		if (server != null) {
			server.stop();
		}
		if (answering != null) {
			answering.shutdown();
		}
	}

	private static RecoveryModePage open(String link) {
		return Robolectric.buildActivity(RecoveryModePage.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
	}

	/** Opens the page with a token, uploading to a server that answers with the given dispatcher. */
	private ActivityController<RecoveryModePage> openAnsweredBy(Dispatcher dispatcher) throws Exception {
		write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt"), "note");
		answering = new MockWebServer();
		answering.setDispatcher(dispatcher);
		answering.start();
		System.setProperty("jalriro.recovery_server", "http://localhost:" + answering.getPort());
		return Robolectric.buildActivity(RecoveryModePage.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse("jalriro-recovery://recover?token=tok-9"))).setup();
	}

	/** Idles the UI until the condition holds, for thirty seconds at most. */
	private static void idleUntil(BooleanSupplier done) throws Exception {
		long end = System.nanoTime() + 30_000_000_000L;
		while (!done.getAsBoolean() && System.nanoTime() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void uploadsEveryFileWithTheTokenThenOffersARestart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File picture = new File(context.getFilesDir(), "pictures/p1.jpg");
		File database = context.getDatabasePath("localstorage");
		write(picture, "jpeg bytes");
		write(database, "stored values");
		server = new RecoveryServer(0);
		System.setProperty("jalriro.recovery_server", "http://localhost:" + server.port());

		RecoveryModePage page = open("jalriro-recovery://recover?token=tok-9");
		idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("DoneDialog") != null);
		assertTrue(((TextView) page.findViewById(R.id.page_recovery_messages)).getText().toString(), page.getSupportFragmentManager().findFragmentByTag("DoneDialog") != null);

		Map<String, String> received = new HashMap<>();
		for (RecoveryServer.Upload upload : server.uploads) {
			assertTrue(upload.path, upload.path.startsWith("/api/v6/recovery/"));
			assertTrue(upload.header("Authorization"), upload.header("Authorization").contains("token=\"tok-9\""));
			received.put(upload.path.substring(upload.path.indexOf('/', "/api/v6/recovery/".length())),
				new String(upload.body, StandardCharsets.UTF_8));
		}
		assertEquals("jpeg bytes", received.get(picture.getAbsolutePath()));
		assertEquals("stored values", received.get(database.getAbsolutePath()));
	}

	/** The user leaves the page while the upload runs: the restart is still offered when it ends. */
	@Test
	public void anUploadEndingAfterThePageStoppedStillOffersARestart() throws Exception {
		CountDownLatch stopped = new CountDownLatch(1);
		ActivityController<RecoveryModePage> controller = openAnsweredBy(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
				stopped.await();
				return new MockResponse();
			}
		});
		controller.pause().saveInstanceState(new Bundle()).stop();
		stopped.countDown();

		RecoveryModePage page = controller.get();
		idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("DoneDialog") != null);
		assertTrue(page.getSupportFragmentManager().findFragmentByTag("DoneDialog") != null);
	}

	/** A file that the server keeps refusing is retried until the user leaves the page. */
	@Test
	public void leavingThePageStopsTheRetries() throws Exception {
		ActivityController<RecoveryModePage> controller = openAnsweredBy(new Dispatcher() {
			@Override
			public MockResponse dispatch(RecordedRequest request) {
				return new MockResponse().setResponseCode(500);
			}
		});
		RecoveryModePage.Uploader uploader = controller.get().uploader;
		idleUntil(() -> answering.getRequestCount() > 1);
		controller.pause().stop().destroy();

		idleUntil(() -> uploader.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(AsyncTask.Status.FINISHED, uploader.getStatus());
	}

	@Test
	public void aLinkWithoutATokenShowsItsError() {
		RecoveryModePage page = open("jalriro-recovery://recover");
		String messages = ((TextView) page.findViewById(R.id.page_recovery_messages)).getText().toString();
		assertTrue(messages, messages.contains("Missing token"));
	}
}
