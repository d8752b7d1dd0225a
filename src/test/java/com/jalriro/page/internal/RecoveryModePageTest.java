package com.jalriro.page.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.jalriro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import recovery.RecoveryServer;

/** Recovery mode, opened with a token link, uploads the app's files to the recovery server. */
@RunWith(RobolectricTestRunner.class)
public class RecoveryModePageTest {
	private RecoveryServer server;

	@After
	public void tearDown() {
		// Cleared so later tests do not point at this test's stopped server.
		System.clearProperty("jalriro.recovery_server");
		if (server != null) {
			server.stop();
		}
	}

	private static RecoveryModePage open(String link) {
		return Robolectric.buildActivity(RecoveryModePage.class,
			new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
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
		// Port 0 lets the server pick a free port; server.port() reports it.
		server = new RecoveryServer(0);
		// Set before the page opens, so the page uploads to this server.
		System.setProperty("jalriro.recovery_server", "http://localhost:" + server.port());

		RecoveryModePage page = open("jalriro-recovery://recover?token=tok-9");
		// A 30 second deadline, in nanoseconds.
		long end = System.nanoTime() + 30_000_000_000L;
		while (page.getSupportFragmentManager().findFragmentByTag("DoneDialog") == null && System.nanoTime() < end) {
			// Running the main looper lets posted results reach the page. The short sleep lets
			// work on other threads move on between checks.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(5);
		}
		// The page's messages are the failure text, so a timeout shows what the page reported.
		assertTrue(((TextView) page.findViewById(R.id.page_recovery_messages)).getText().toString(), page.getSupportFragmentManager().findFragmentByTag("DoneDialog") != null);

		Map<String, String> received = new HashMap<>();
		for (RecoveryServer.Upload upload : server.uploads) {
			assertTrue(upload.path, upload.path.startsWith("/api/v6/recovery/"));
			assertTrue(upload.header("Authorization"), upload.header("Authorization").contains("token=\"tok-9\""));
			// The prefix is followed by one more path segment, then the file's absolute path.
			// Cutting at the next '/' keeps that path, e.g. "/api/v6/recovery/X/data/p1.jpg" gives
			// "/data/p1.jpg".
			received.put(upload.path.substring(upload.path.indexOf('/', "/api/v6/recovery/".length())),
				new String(upload.body, StandardCharsets.UTF_8));
		}
		assertEquals("jpeg bytes", received.get(picture.getAbsolutePath()));
		assertEquals("stored values", received.get(database.getAbsolutePath()));
	}

	@Test
	public void aLinkWithoutATokenShowsItsError() {
		// The link has no token query parameter.
		RecoveryModePage page = open("jalriro-recovery://recover");
		String messages = ((TextView) page.findViewById(R.id.page_recovery_messages)).getText().toString();
		assertTrue(messages, messages.contains("Missing token"));
	}
}
