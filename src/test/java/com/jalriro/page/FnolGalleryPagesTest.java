package com.jalriro.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.RunningApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pages scripts reach as Page.FNOLBootstrap, Page.FnolItemList, Page.FnolReview,
 * Page.FnolSubmit, Page.Gallery, Page.PictureCrop and Page.PictureDocument: a script opens each with
 * data, the user acts on it, and the event comes back to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class FnolGalleryPagesTest {

	/**
	 * Each test starts a fresh app and stops it after, so recorded events and written pictures do
	 * not carry over.
	 */
	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Writes a width x height JPEG into the app's files and gives its file URI. */
	private String jpeg(String name, int width, int height) throws Exception {
		File file = new File(app.activity.getFilesDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The picture is solid blue, so every pixel is opaque.
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(file).toString();
	}

	/** The picture a file URI points at. */
	private static Bitmap decode(String uri) throws Exception {
		try (FileInputStream in = new FileInputStream(Uri.parse(uri).getPath())) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void fnolBootstrapSendsActivate() throws Exception {
		// The page needs no data, so the script after opening is empty.
		app.open("new Page.FNOLBootstrap()", "", R.id.page_fnol_bootstrap_button_activate);

		app.click(R.id.page_fnol_bootstrap_button_activate);

		assertEquals("activate", app.awaitRecorded(1).getJSONArray(0).getString(0));
	}

	@Test
	public void fnolItemListSendsTheTappedItem() throws Exception {
		app.open("new Page.FnolItemList()", "page.setData([{label: 'Sofa', pictures: 2}, {label: 'Lamp', pictures: 0}]);",
			R.id.page_fnol_item_list_listview);
		ListView list = app.view(R.id.page_fnol_item_list_listview);
		// The second row is Lamp, the item with no pictures.
		View row = list.getChildAt(1);
		assertEquals("Lamp", ((TextView) row.findViewById(R.id.page_fnol_item_list_item_label)).getText().toString());

		list.performItemClick(row, 1, list.getItemIdAtPosition(1));

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("item-click", event.getString(0));
		// The event carries the tapped item's whole object.
		assertEquals("Lamp", event.getJSONObject(1).getString("label"));
	}

	@Test
	public void fnolReviewSendsTheEmptySectionsTitleAndATappedPicture() throws Exception {
		// The entry is left open so each use can append its n and the closing brace, for example
		// picture + "1}" gives {picture: {...}, n: 1}.
		String picture = "{picture: {local_uri: '" + jpeg("hall.jpg", 40, 30) + "'}, n: ";
		app.open("new Page.FnolReview()", "page.setData([{title: 'Kitchen', title_tag: {room: 3}, pictures: []},"
			+ " {title: 'Hall', pictures: [" + picture + "1}, " + picture + "2}]}]);",
			R.id.fnol_review_title_title);
		// Kitchen has no pictures, but its title is still shown.
		assertEquals("Kitchen", app.<TextView>view(R.id.fnol_review_title_title).getText().toString());

		app.click(R.id.fnol_review_title_background);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("title-click", event.getString(0));
		// The title event carries the section's title_tag object.
		assertEquals(3, event.getJSONObject(1).getInt("room"));

		app.text("Hall");
		ListView list = app.view(R.id.page_fnol_review_listview);
		ViewGroup row = (ViewGroup) list.getChildAt(2);
		// This row holds Hall's two pictures side by side. Tapping the second sends n 2.
		assertEquals(2, row.getChildCount());
		assertTrue(row.getChildAt(1).isShown());
		app.tap(row.getChildAt(1));

		event = app.awaitRecorded(2).getJSONArray(1);
		assertEquals("picture-click", event.getString(0));
		assertEquals(2, event.getJSONObject(1).getInt("n"));
	}

	@Test
	public void fnolSubmitSendsThePasswords() throws Exception {
		app.open("new Page.FnolSubmit()", "", R.id.page_fnol_submit_button);
		app.<EditText>view(R.id.page_fnol_submit_password).setText("s3cret");
		app.<EditText>view(R.id.page_fnol_submit_password_confirm).setText("s3cret");

		app.click(R.id.page_fnol_submit_button);

		// The submit event carries the password, then its confirmation, exactly as typed.
		assertEquals("[\"submit\",\"s3cret\",\"s3cret\"]", app.awaitRecorded(1).getJSONArray(0).toString());
	}

	@Test
	public void galleryRotatesAndDeletesTheShownPicture() throws Exception {
		app.open("new Page.Gallery()", "page.setPictures([{local_uri: '" + jpeg("a.jpg", 40, 30) + "'}, "
			+ "{local_uri: '" + jpeg("b.jpg", 40, 30) + "'}], 1);",
			R.id.page_gallery_picture_viewer);

		// The rotate event carries the shown picture's index, 1, and the saved file. A quarter
		// turn of 40x30 makes it 30 wide.
		app.click(R.id.page_gallery_rotate);
		JSONArray rotated = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("rotate", rotated.getString(0));
		assertEquals(1, rotated.getInt(1));
		Bitmap saved = decode(rotated.getString(2));
		assertEquals(30, saved.getWidth());

		app.click(R.id.page_gallery_delete);
		// Delete carries only the index of the shown picture.
		assertEquals("[\"delete\",1]", app.awaitRecorded(2).getJSONArray(1).toString());
	}

	@Test
	public void pictureCropSendsTheSquareAroundTheTap() throws Exception {
		// The tap is at the middle of a 400x300 picture. The expected square is 300 on a side, the
		// picture's shorter side, allowing 2 pixels either way.
		app.open("new Page.PictureCrop()", "page.setPicture({local_uri: '" + jpeg("crop.jpg", 400, 300) + "', tap_x: 200, tap_y: 150});",
			R.id.page_picture_viewer);

		app.click(R.id.page_picture_button);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("crop", event.getString(0));
		Bitmap cropped = decode(event.getString(1));
		assertTrue(cropped.getWidth() + "x" + cropped.getHeight(),
			Math.abs(cropped.getWidth() - 300) <= 2 && Math.abs(cropped.getHeight() - 300) <= 2);
	}

	@Test
	public void pictureDocumentSendsTheButtonWithThePicture() throws Exception {
		app.open("new Page.PictureDocument()", "page.setPicture({local_uri: '" + jpeg("page.jpg", 40, 30) + "'});"
			+ " page.setButton('Use this page', 'primary', false);", R.id.page_picture_viewer);

		app.click(R.id.page_picture_button);

		JSONArray event = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("button", event.getString(0));
		// The button event carries the picture as a file URI.
		assertTrue(event.getString(1), event.getString(1).startsWith("file:"));
	}
}
