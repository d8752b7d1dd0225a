package com.jalriro.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalriro.R;
import com.jalriro.RunningApp;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.ui.EnSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The box and vault pickers, the capture pages (camera, video, signature, annotate, confirm, taps)
 * and the search and input pickers: a script opens each with data of its own through its setters,
 * the user acts on it, and the event with its arguments comes back to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturePickerPagesTest {

	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The shown view under root whose text is text, or null. */
	private static TextView showing(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = showing(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps the row of a list that shows the text. */
	private void tapRow(ListView list, String text) {
		View view = showing(list, text);
		while (view.getParent() != list) {
			view = (View) view.getParent();
		}
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		app.settle();
	}

	/** Types the text into the field and presses the keyboard's Done. */
	private void typeDone(int field, String text) {
		EditText input = app.view(field);
		input.setText(text);
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		app.settle();
	}

	@Test
	public void boxListSendsTheTappedAssetAndBox() throws Exception {
		app.open("new Page.BoxList()", "page.setBoxes([{name: 'Box 1', action: 'Edit', id: 11,"
			+ " assets: [{name: 'Lamp', location: 'Kitchen', disposition: 'Keep', id: 5}]}, {name: 'Box 2', assets: []}]);",
			R.id.page_box_list_listview);
		app.text(app.activity.getString(R.string.no_assets));

		app.tap("Lamp");
		app.tap("Edit");

		JSONArray got = app.awaitRecorded(2);
		assertEquals("asset-select", got.getJSONArray(0).getString(0));
		assertEquals(5, got.getJSONArray(0).getJSONObject(1).getInt("id"));
		assertEquals("box-select", got.getJSONArray(1).getString(0));
		assertEquals(11, got.getJSONArray(1).getJSONObject(1).getInt("id"));
	}

	/**
	 * The script answers set-headers with one label too many for its two boxes; the page uses the
	 * labels it has boxes for and drops the rest.
	 */
	@Test
	public void boxAssignMovesTheTappedAssetIntoTheBox() throws Exception {
		app.open("new Page.BoxAssign()", "page.setEventTrigger(function (event, a, b) { rec(event, a, b);"
			+ " if (event == 'set-headers') page.setHeaderButtons(['Keep', 'Take all', 'Stray']); });"
			+ " page.setLabels({positive: 'Move', negative: 'Cancel'});"
			+ " page.setBoxes({id: 'k', name: 'Kitchen box'}, [{id: 'k', name: 'Kitchen box', action: '', assets: [{id: 'a1', name: 'Lamp'}]},"
			+ " {id: 'g', name: 'Garage box', action: '', assets: [{id: 'a2', name: 'Drill'}]}], {a1: true});",
			R.id.page_box_assign_listview);

		app.tap("Drill");
		app.text("Take all");
		app.tap("Move");

		JSONArray got = app.awaitRecorded(2);
		assertEquals("set-headers", got.getJSONArray(0).getString(0));
		assertEquals("positive", got.getJSONArray(1).getString(0));
		JSONObject selection = got.getJSONArray(1).getJSONObject(1);
		assertTrue(selection.getBoolean("a1"));
		assertTrue(selection.getBoolean("a2"));
	}

	@Test
	public void boxNamePickerSendsTheNextNumberAndItsButton() throws Exception {
		app.open("new Page.BoxNamePicker()", "page.setBoxInfo('B7', [{prefix: 'B', suffix: '', format_string: '%s%d%s',"
			+ " min: 1, max: 7, last_num: 7, indices: []}], false, {B7: '3 items'});"
			+ " page.setButtons(['No box']);", R.id.page_box_name_picker_list);
		app.text("3 items");

		tapRow(app.view(R.id.page_box_name_picker_list), "B8");
		app.tap("No box");

		assertEquals("[[\"select\",\"B8\"],[\"button\",0]]", app.awaitRecorded(2).toString());
	}

	@Test
	public void vaultListSendsTheTappedBoxAndVault() throws Exception {
		app.open("new Page.VaultList()", "page.setVaults([{name: 'North vault', action: 'Open', id: 3, boxes: [{name: 'B1', id: 31}, {name: 'B2', id: 32}]},"
			+ " {name: 'South vault', boxes: []}, {name: 'New vault'}]);", R.id.page_vault_list_listview);
		app.text(app.activity.getString(R.string.no_boxes));

		app.tap("B2");
		app.tap("Open");

		JSONArray got = app.awaitRecorded(2);
		assertEquals("box-select", got.getJSONArray(0).getString(0));
		assertEquals(32, got.getJSONArray(0).getJSONObject(1).getInt("id"));
		assertEquals("vault-select", got.getJSONArray(1).getString(0));
		assertEquals(3, got.getJSONArray(1).getJSONObject(1).getInt("id"));
	}

	/** The user drags Kitchen by its handle down past the other two rooms, then saves. */
	@Test
	public void reorderSavesTheDraggedOrder() throws Exception {
		app.open("new Page.Reorder()", "page.setListData([{name: 'Kitchen'}, {name: 'Bath'}, {name: 'Attic'}]);",
			R.id.page_reorderable_listview);
		ListView list = app.view(R.id.page_reorderable_listview);
		View handle = list.getChildAt(0).findViewById(R.id.page_reorder_handle);
		float x = list.getChildAt(0).getLeft() + handle.getLeft() + handle.getWidth() / 2f;
		float y = list.getChildAt(0).getTop() + handle.getTop() + handle.getHeight() / 2f;
		float row = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();

		drag(list, x, y, y + row, y + 2 * row);
		app.click(R.id.page_reorder_rooms_save);

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("save", got.getString(0));
		assertEquals("Bath", got.getJSONArray(1).getJSONObject(0).getString("name"));
		assertEquals("Attic", got.getJSONArray(1).getJSONObject(1).getString("name"));
		assertEquals("Kitchen", got.getJSONArray(1).getJSONObject(2).getString("name"));
	}

	/** A finger that goes down at (x, y0) and moves through the other heights before lifting. */
	private void drag(View view, float x, float y0, float... ys) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		float y = y0;
		for (float to : ys) {
			for (int step = 1; step <= 4; step++) {
				t += 16;
				float at = y + (to - y) * step / 4;
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, at, 0));
				app.settle();
			}
			y = to;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, x, y, 0));
		app.settle();
	}

	/** A null flag leaves its box disabled, and the search reports it as null. */
	@Test
	public void searchSendsTheQueryAndFlags() throws Exception {
		app.open("new Page.Search()", "page.setData({query: 'sofa', manufacturer_name: true, product_type: null,"
			+ " model_number: false, upc: false});", R.id.page_search_query);
		assertEquals("sofa", app.<EditText>view(R.id.page_search_query).getText().toString());
		assertTrue(!app.view(R.id.page_search_product_type).isEnabled());

		app.<CheckBox>view(R.id.page_search_model_number).performClick();
		typeDone(R.id.page_search_query, "leather sofa");

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("search", got.getString(0));
		assertEquals("{\"query\":\"leather sofa\",\"manufacturer_name\":true,\"product_type\":null,"
			+ "\"model_number\":true,\"upc\":false}", got.getJSONObject(1).toString());
	}

	@Test
	public void typeaheadSendsThePickedResult() throws Exception {
		app.open("new Page.Typeahead()", "page.setHint('Find a room'); page.setResults([{name: 'Red Room', id: 1}, {name: 'Blue Hall', id: 2}]);",
			R.id.page_typeahead_list);
		EditText input = app.view(R.id.page_typeahead_input);
		assertEquals("Find a room", input.getHint().toString());
		ListView list = app.view(R.id.page_typeahead_list);

		input.setText("bl");
		app.until(() -> list.getCount() == 1 && list.getChildCount() == 1);
		tapRow(list, "Blue Hall");

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("select-result", got.getString(0));
		assertEquals(2, got.getJSONObject(1).getInt("id"));
	}

	@Test
	public void singleInputSendsTheTypedText() throws Exception {
		app.open("new Page.SingleInput()", "page.setHint('Room name'); page.setMessage('Name the new room');",
			R.id.page_singleinput_input);
		app.text("Name the new room");
		assertEquals("Room name", app.<EditText>view(R.id.page_singleinput_input).getHint().toString());

		typeDone(R.id.page_singleinput_input, "Attic");

		assertEquals("[[\"done\",\"Attic\"]]", app.awaitRecorded(1).toString());
	}

	/** The page has no event and no getter: what it offers is its list of checkable items. */
	@Test
	public void checkableStringListShowsItsItemsAsCheckboxes() throws Exception {
		app.open("new Page.CheckableStringList()", "page.setItems([{label: 'Roof'}, {label: 'Walls'}, {label: 'Floor'}]);",
			R.id.page_checkable_string_list_listview);
		ListView list = app.view(R.id.page_checkable_string_list_listview);

		assertEquals(3, list.getChildCount());
		for (String label : new String[] {"Roof", "Walls", "Floor"}) {
			assertTrue(label, showing(list, label) instanceof CheckBox);
		}
	}

	/** Writes a width x height JPEG into the app's files and gives its file URI. */
	private String jpeg(String name, int width, int height) throws Exception {
		File file = new File(app.activity.getFilesDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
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

	/** A back camera at sensor angle 90, as the device reports it. */
	private static void backCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
	}

	/** The camera device the page holds, found through its preview. */
	private Camera openedCamera() throws Exception {
		return (Camera) field(field(app.view(R.id.page_camera_preview), "camera_handle"), "camera");
	}

	/** The camera opens, the preview shows, and the window gives it its surface, which is returned. */
	private SurfaceView showPreview() {
		app.until(() -> app.view(R.id.page_camera_flip).getVisibility() == View.VISIBLE
			&& app.view(R.id.page_camera_preview).isShown());
		SurfaceView surface = (SurfaceView) app.<ViewGroup>view(R.id.page_camera_preview).getChildAt(0);
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBX_8888, surface.getWidth(), surface.getHeight());
		return surface;
	}

	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void cameraSendsTheTakenPicture() throws Exception {
		backCamera();
		app.open("new Page.Camera()", "page.setTitle('Front of house');", R.id.page_camera_snap);
		app.text("Front of house");
		SurfaceView surface = showPreview();
		Camera camera = openedCamera();
		assertTrue(shadowOf(camera).isPreviewing());
		// The surface goes, as when the window is hidden, and comes back at the same size.
		EnSurfaceView preview = app.view(R.id.page_camera_preview);
		preview.surfaceDestroyed(surface.getHolder());
		preview.surfaceCreated(surface.getHolder());
		assertTrue(shadowOf(camera).isPreviewing());

		app.click(R.id.page_camera_snap);
		// The camera reports that it has focused, and the page takes the picture.
		shadowOf(camera).invokeAutoFocusCallback(true, camera);

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("picture-taken", got.getString(0));
		File picture = new File(Uri.parse(got.getString(1)).getPath());
		assertEquals(app.activity.getFilesDir(), picture.getParentFile());
		assertTrue(picture.getName(), picture.isFile() && picture.getName().endsWith(".jpg"));
	}

	/** A camera that lists no preview sizes keeps its own preview size and still previews. */
	@Test
	public void cameraWithoutPreviewSizesStillPreviews() throws Exception {
		backCamera();
		Camera device = Camera.open(0);
		shadowOf(device.getParameters()).initSupportedPreviewSizes();
		device.release();
		app.open("new Page.Camera()", "", R.id.page_camera_snap);
		showPreview();
		assertTrue(shadowOf(openedCamera()).isPreviewing());
	}

	/** The user starts a recording with the record button and stops it with the same button. */
	@Test
	public void videoCaptureSendsTheRecordedVideo() throws Exception {
		backCamera();
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
			ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4,
				MediaRecorder.VideoEncoder.H264, 2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		app.open("new Page.VideoCapture()", "page.setStickyOrientation('bottom');", R.id.page_video_capture_snap);
		app.until(() -> app.view(R.id.page_video_capture_flip).getVisibility() == View.VISIBLE);

		app.click(R.id.page_video_capture_snap);
		app.until(() -> app.view(R.id.page_video_capture_indicator).getVisibility() == View.VISIBLE);
		app.click(R.id.page_video_capture_snap);

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("video-taken", got.getString(0));
		File video = new File(Uri.parse(got.getString(1)).getPath());
		assertEquals(app.activity.getFilesDir(), video.getParentFile());
		assertTrue(video.getName(), video.isFile() && video.getName().endsWith(".mp4"));
	}

	@Test
	public void videoPlayerPlaysTheVideoAndSendsItsButtons() throws Exception {
		String clip = Uri.fromFile(new File(app.activity.getFilesDir(), "clip.mp4")).toString();
		app.open("new Page.VideoPlayer()", "page.setVideo({id: 'v1', local_uri: '" + clip + "'});"
			+ " page.setButton('Use video', 'primary'); page.setBack('Retake', 'black');", R.id.page_video_player_button);
		assertEquals(clip, shadowOf(app.<VideoView>view(R.id.page_video_player_viewer)).getVideoURIString());

		app.tap("Use video");
		app.tap("Retake");

		assertEquals("[[\"button\"],[\"back\"]]", app.awaitRecorded(2).toString());
	}

	/** The user draws a stroke down the pad, and done saves the drawn part as a PNG. */
	@Test
	public void signatureCaptureSendsTheDrawnSignature() throws Exception {
		app.open("new Page.SignatureCapture()", "page.setTitle('Sign here');", R.id.page_signature_capture_canvas);
		app.text("Sign here");
		View pad = app.view(R.id.page_signature_capture_canvas);

		drag(pad, 40, pad.getHeight() / 2f, pad.getHeight() / 2f + 30);
		app.click(R.id.page_signature_capture_done);

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("done", got.getString(0));
		Bitmap png = decode(got.getString(1));
		assertNotNull(got.getString(1), png);
		assertTrue(png.getWidth() + "x" + png.getHeight(), png.getHeight() > png.getWidth());
		assertTrue(Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)) > 0);
	}

	/**
	 * The user types into the field, picks the suggestion, which ticks its checkbox, and presses
	 * Done: the event carries the saved picture and the serialized inputs; the save button on the
	 * picture sends its event too.
	 */
	@Test
	public void annotateSendsThePictureWithTheInputs() throws Exception {
		app.open("new Page.Annotate()", "page.setPicture({local_uri: '" + jpeg("annotate.jpg", 40, 30) + "'});"
			+ " page.setInputs([{content_type: 'TEXT', label: 'Item', right: {type: 'checkbox', label: 'Damaged', key: 'damaged'}}], false);"
			+ " page.setTypeahead(0, [{name: 'Sofa', damaged: true}, {name: 'Lamp'}]);"
			+ " page.setButton('Save', 'black', false);", R.id.page_annotate_inputs);
		AutoCompleteTextView input = (AutoCompleteTextView) ((ViewGroup) app.<ViewGroup>view(R.id.page_annotate_inputs).getChildAt(0)).getChildAt(0);
		assertEquals("Item", input.getHint().toString());

		input.requestFocus();
		input.setText("so");
		app.until(input::isPopupShowing);
		ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
		tapRow(suggestions, "Sofa");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("done", got.getString(0));
		assertTrue(got.getString(1), got.getString(1).startsWith("file:"));
		assertEquals("[{\"text\":\"Sofa\",\"completion\":{\"name\":\"Sofa\",\"damaged\":true},\"right\":true}]",
			got.getJSONArray(2).toString());

		app.touch(app.view(R.id.page_picture_button));
		assertEquals("button", app.awaitRecorded(2).getJSONArray(1).getString(0));
	}

	@Test
	public void confirmSendsTheAnswerAndTheBottomButtonWithThePicture() throws Exception {
		app.open("new Page.Confirm()", "page.setPicture({local_uri: '" + jpeg("confirm.jpg", 40, 30) + "'});"
			+ " page.setMessage('Is this the front door?'); page.setQuestion('Yes', 'No');"
			+ " page.setBottomButtons([{event: 'note', icon: 'note', label: 'Note'}]);", R.id.page_confirm_question_yes);
		app.text("Is this the front door?");

		app.tap("Yes");
		app.<ViewGroup>view(R.id.page_confirm_bottom_buttons).getChildAt(0).performClick();

		JSONArray got = app.awaitRecorded(2);
		assertEquals("question-yes", got.getJSONArray(0).getString(0));
		assertEquals("note", got.getJSONArray(1).getString(0));
		String picture = got.getJSONArray(0).getString(1);
		assertEquals(picture, got.getJSONArray(1).getString(1));
		assertEquals(40, decode(picture).getWidth());
	}

	/** A tap in the middle of the shown picture marks its middle pixel. */
	@Test
	public void tapsSendsTheTappedPoint() throws Exception {
		app.open("new Page.Taps()", "page.setPictures([{local_uri: '" + jpeg("taps.jpg", 40, 30) + "'}], 0);", R.id.page_taps_done);
		app.until(() -> app.activity.findViewById(R.id.page_taps_entry_image) != null
			&& app.<ImageView>view(R.id.page_taps_entry_image).getDrawable() != null);
		View image = app.view(R.id.page_taps_entry_image);

		app.touch(image);
		app.until(() -> app.find(app.activity.getString(R.string.adding_1_asset)) != null);
		app.click(R.id.page_taps_done);

		assertEquals("[[\"done\",[[{\"x\":20,\"y\":15}]]]]", app.awaitRecorded(1).toString());
	}

	/**
	 * What this covers: the page loads the script's URL with its search, injects extractor.js and
	 * the currency once the page has loaded, and turns the price link that extractor.js builds into
	 * a bookmark event. Robolectric's WebView runs no JavaScript, so extractor.js itself runs here
	 * on Rhino over a stand-in page text, and the WebView's load of its link is played by calling
	 * the page's WebViewClient. That WebView also reports the last URL it loaded (the injected
	 * currency script) as the page's URL and title, so those two arguments are not checked.
	 */
	@Test
	public void browserBookmarksThePriceExtractorJsFinds() throws Exception {
		String shop = "https://shop.example/sofa";
		app.open("new Page.Browser()", "page.setScanPagesWithCurrency('USD'); page.loadUrl('" + shop + "', 'sofa');",
			R.id.page_browser_webview);
		WebView web = app.view(R.id.page_browser_webview);
		assertEquals(shop, shadowOf(web).getLastLoadedUrl());
		app.text("sofa");

		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, shop);
		assertEquals("javascript:window.jalriro.currency='USD';", shadowOf(web).getLastLoadedUrl());
		String link = extractorLink(EventLoop.PRICE_EXTRACTOR_JS, "Three-seat sofa\nNow $1,299.99, was $1,499.00");
		assertEquals("jalriro-price:/1299.99", link);
		assertTrue(client.shouldOverrideUrlLoading(web, link));

		JSONArray got = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("bookmark", got.getString(0));
		assertEquals(1299.99, got.getDouble(3), 0);
	}

	/**
	 * Runs the injected script (a javascript: URL) over a page with the given text, sets the
	 * currency as the page does, and gives the first link it adds to the page.
	 */
	private static String extractorLink(String injected, String text) {
		org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "text", text);
			cx.evaluateString(scope, "var bar = null, window = {}, document = {"
				+ " body: {innerText: text, appendChild: function (e) { bar = e; }},"
				+ " getElementById: function () { return null; },"
				+ " createElement: function () { return {style: {}, children: [], appendChild: function (c) { this.children.push(c); }}; }};",
				"page", 1, null);
			cx.evaluateString(scope, injected.substring("javascript:".length()), "extractor.js", 1, null);
			return org.mozilla.javascript.Context.toString(
				cx.evaluateString(scope, "window.jalriro.currency = 'USD'; bar.children[0].href", "currency", 1, null));
		} finally {
			org.mozilla.javascript.Context.exit();
		}
	}
}
