package com.jalriro;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in its host until the first page shows, prints the texts
 * on the screen and writes a picture of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		RunningApp app = RunningApp.start();
		View window = app.activity.getWindow().getDecorView();
		// The splash being gone is not enough: this waits for the great hall's login button, the
		// first page.
		app.until(() -> app.activity.findViewById(R.id.page_great_hall_button_login) != null);
		printTexts(window);
		Bitmap picture = app.screen();
		// mkdirs is relative to the working directory and returns false when target already
		// exists, which is fine.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window picture: target/screen.png");
		app.stop();
	}

	private static void printTexts(View view) {
		// Views that are INVISIBLE or GONE are skipped along with everything inside them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out of the printout.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
