package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Jalriro, EventLoop and en8 run jalriro.js, which shows the great hall, its login and signup
 * pages, and the main page once the server accepts either.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private RunningApp app;
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		app.stop();
		server.shutdown();
	}

	/** Starts the app against the mock server and opens the great hall's page behind the button. */
	private void open(int button, int shown) throws Exception {
		// The server starts before the app so its URL exists when the script sets jalriro_server.
		server.start();
		app = RunningApp.start();
		// The trailing slash is stripped because the app adds paths such as "/api/v6/login"
		// itself.
		app.run("jalriro_server = '" + server.url("").toString().replaceAll("/$", "") + "';");
		app.click(button);
		app.until(() -> app.activity.findViewById(shown) != null);
	}

	private void type(int field, String text) {
		((EditText) app.view(field)).setText(text);
	}

	/** Waits for the app's dialog, checks what it says and closes it. */
	private void dialogSays(String message) {
		app.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
	}

	@Test
	public void greatHallLeadsToALoginThatTellsTheServersRefusalThenGetsIn() throws Exception {
		// Responses are served in order: the first login gets 401 and the second attempt gets the
		// token.
		server.enqueue(new MockResponse().setResponseCode(401));
		server.enqueue(new MockResponse().setBody("{\"token\": \"t-42\"}"));
		open(R.id.page_great_hall_button_login, R.id.page_login_email);
		type(R.id.page_login_email, "ann@example.com");
		type(R.id.page_login_password, "s3cret");
		app.click(R.id.page_login_button_login);
		// MockWebServer's status line for 401 reads "Client Error", and the dialog repeats it.
		dialogSays("The server answered: 401 Client Error");
		app.click(R.id.page_login_button_login);

		// The first request taken is the refused attempt; only the retry is checked.
		server.takeRequest(10, TimeUnit.SECONDS);
		RecordedRequest login = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("POST", login.getMethod());
		assertEquals("/api/v6/login", login.getPath());
		String body = login.getBody().readUtf8();
		// The body is form-encoded, so '@' arrives as %40.
		assertTrue(body, body.contains("email=ann%40example.com") && body.contains("password=s3cret"));
		// user_token is set only once the server's token comes back.
		app.until(() -> "t-42".equals(app.loop().user_token));
	}

	@Test
	public void signupChecksThePairsThenReachesTheServerAndShowsTheHomes() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"token\": \"t-7\", \"homes\": [{\"title\": \"Elm St\"}, {\"title\": \"Oak Ave\"}]}"));
		open(R.id.page_great_hall_button_signup, R.id.page_signup_email);
		type(R.id.page_signup_email, "bo@example.com");
		type(R.id.page_signup_email_confirm, "bo@example.com");
		type(R.id.page_signup_password, "s3cret");
		type(R.id.page_signup_password_confirm, "s3cert");

		app.click(R.id.page_signup_button_signup);
		dialogSays("The two passwords do not match.");
		// The mismatch is caught before any request goes out.
		assertEquals(0, server.getRequestCount());

		type(R.id.page_signup_password_confirm, "s3cret");
		app.click(R.id.page_signup_button_signup);

		RecordedRequest signup = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("/api/v6/signup", signup.getPath());
		String body = signup.getBody().readUtf8();
		assertTrue(body, body.contains("email=bo%40example.com") && body.contains("password=s3cret")
			&& body.contains("marketing_opt_in="));
		// The wait is for the last home; Elm St must be showing by then too.
		app.until(() -> app.find("Oak Ave") != null);
		app.text("Elm St");

		// the main page stands in place of the entry pages: Back leaves the app
		app.activity.onBackPressed();
		app.until(() -> shadowOf(app.activity).peekNextStartedActivity() != null);
		// Back on the main page starts the home screen; that intent is how leaving the app shows
		// here.
		assertTrue(shadowOf(app.activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	/** This flavor has no URI scheme, so an install referrer with a session starts no activity. */
	@Test
	public void referrerBroadcastStartsNothingWithoutAScheme() throws Exception {
		app = RunningApp.start();
		Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer",
			URLEncoder.encode("jalriro_session_id=s1&jalriro_claim_id=c2&jalriro_claim_type=home", "UTF-8"));
		// Exactly one receiver takes this action, so the broadcast below does reach the app.
		assertEquals(1, shadowOf(app.activity.getApplication()).getReceiversForIntent(referrer).size());

		app.activity.sendBroadcast(referrer);
		app.settle();

		// No activity is started, because this flavor has no URI scheme to open.
		assertNull(shadowOf(app.activity.getApplication()).getNextStartedActivity());
	}
}
