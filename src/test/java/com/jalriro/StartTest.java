package com.jalriro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: Jalriro, EventLoop and en8 run jalriro.js, which shows the great hall and its login page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private RunningApp app;
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		app.stop();
		server.shutdown();
	}

	@Test
	public void greatHallLeadsToALoginThatReachesTheServer() throws Exception {
		server.enqueue(new MockResponse().setBody("{\"token\": \"t-42\"}"));
		server.start();
		app = RunningApp.start();
		app.run("jalriro_server = '" + server.url("").toString().replaceAll("/$", "") + "';");

		app.click(R.id.page_great_hall_button_login);
		app.until(() -> app.activity.findViewById(R.id.page_login_email) != null);
		((EditText) app.view(R.id.page_login_email)).setText("ann@example.com");
		((EditText) app.view(R.id.page_login_password)).setText("s3cret");
		app.click(R.id.page_login_button_login);

		RecordedRequest login = server.takeRequest(10, TimeUnit.SECONDS);
		assertEquals("POST", login.getMethod());
		assertEquals("/api/v6/login", login.getPath());
		String body = login.getBody().readUtf8();
		assertTrue(body, body.contains("email=ann%40example.com") && body.contains("password=s3cret"));
		app.until(() -> "t-42".equals(app.loop().user_token));
	}
}
