package com.jalriro.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.jalriro.R;
import com.jalriro.RunningApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

import ru.bartwell.exfilepicker.ExFilePickerActivity;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The list and document pages scripts reach as Page.Asset, CheckList, DryingList, TileList,
 * SimpleList, Form, ClaimPictureNote, GalleryOverview, ContentPicker, PreviewExport,
 * FormDocumentPreview, HermesPreview, Sharing and DocumentList: a script opens each with data of
 * its own, the user acts on it, and the event with its arguments comes back to the script.
 */
@RunWith(RobolectricTestRunner.class)
public class ListAndDocumentPagesTest {

	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** The view a user's tap on the text lands on: the nearest that takes clicks. */
	private View clickable(String text) {
		View view = app.text(text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** The last recorded call of this event, waiting until one comes. */
	private JSONArray event(String name) {
		JSONArray[] got = new JSONArray[1];
		app.until(() -> {
			JSONArray all = app.recorded();
			for (int i = all.length() - 1; i >= 0; i--) {
				if (name.equals(all.optJSONArray(i).optString(0))) {
					got[0] = all.optJSONArray(i);
					return true;
				}
			}
			return false;
		});
		return got[0];
	}

	@Test
	public void assetSendsTheTappedBookmarkAndTheButtonEvent() throws Exception {
		app.open("new Page.Asset()", "page.setupPrimaryButtons([{event: 'add-bookmark', icon: 'plus_circle_white', title: 'Add price'}]);"
			+ " page.setListData({header: 'Prices', empty: 'add', data: [{title: 'Store A', description: '$12', event: 'open-bookmark'},"
			+ " {title: 'Store B', description: '$15', highlight: true, event: 'open-bookmark'}]});",
			R.id.page_subordinatev3_header_list_header);
		assertEquals("Prices", app.<TextView>view(R.id.page_subordinatev3_header_list_header).getText().toString());

		app.tap("Store B");
		JSONArray tapped = event("open-bookmark");
		assertEquals("$15", tapped.getJSONObject(1).getString("description"));

		clickable("Store A").performLongClick();
		assertEquals("Store A", event("open-bookmark:longpress").getJSONObject(1).getString("title"));

		app.tap("Add price");
		assertTrue(event("add-bookmark").isNull(1));
	}

	@Test
	public void checkListScrollsToARoomAndSendsRowTaps() throws Exception {
		StringBuilder rooms = new StringBuilder("[{type: 'home', label: 'Elm St', fields: []},"
			+ " {type: 'asset', label: 'Loose asset', fields: []}");
		app.open("new Page.CheckList()", "page.setData(" + rooms + "]);", R.id.page_checklist_stickylistview);
		for (int room = 1; room <= 12; room++) {
			rooms.append(", {type: 'room', id: ").append(room).append(", label: 'Room ").append(room)
				.append("', button: 'Edit ").append(room).append("'}");
			for (int asset = 1; asset <= 3; asset++) {
				rooms.append(", {type: 'asset', label: 'Asset ").append(room).append('.').append(asset)
					.append("', fields: [{label: 'Make', mark: 'filled'}]}");
			}
		}

		// The rooms come in and the script scrolls to the last one at once, as a script does after adding it.
		app.run("page.setData(" + rooms + "]); page.scrollToRoom({id: 12});");
		app.until(() -> app.find("Asset 12.3") != null);
		app.tap("Asset 12.3");
		assertEquals("Asset 12.3", event("asset-click").getJSONObject(1).getString("label"));

		app.tap("Edit 12");
		assertEquals(12, event("room-click").getJSONObject(1).getInt("id"));

		// The asset that comes before any room shows at the top with no room header over it.
		((StickyListHeadersListView) app.view(R.id.page_checklist_stickylistview)).setSelection(1);
		app.settle();
		app.text("Loose asset");
	}

	@Test
	public void dryingListDrawsItsChartAndSendsTaps() throws Exception {
		app.open("new Page.DryingList()", "page.setListItems([{header: {title: 'Chamber 1', icon: 'chambers',"
			+ " button: {title: 'Add', event: 'add-chamber'}, badge: {text: '2', color: 'red'}},"
			+ " items: [{type: 'dehumidifier', title: 'Dehu 1', event: 'open-dehu', button: {event: 'add-dehu'},"
			+ " graph: [{points: [{x: 0, y: 1}, {x: 1, y: 3}, {x: 2, y: 2}], line_type: 'solid', color: 'red'}],"
			+ " label_1: 'Grains', label_1_color: 'black', reading: '42', reading_color: 'green'}]}]);"
			+ " page.setBottomButtons([{text: 'Report', event: 'report'}]);",
			R.id.page_drying_list_asset_chart_item);

		LineChart chart = app.view(R.id.page_drying_list_asset_chart_item);
		assertTrue(chart.getWidth() > 0 && chart.getHeight() > 0);
		Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(drawn));
		int red = app.activity.getResources().getColor(R.color.enRed);
		int reddish = 0;
		for (int x = 0; x < drawn.getWidth(); x++) {
			for (int y = 0; y < drawn.getHeight(); y++) {
				int pixel = drawn.getPixel(x, y);
				if (Color.alpha(pixel) > 0 && Math.abs(Color.red(pixel) - Color.red(red)) < 40
						&& Math.abs(Color.green(pixel) - Color.green(red)) < 40) {
					reddish++;
				}
			}
		}
		assertTrue("the red line is drawn", reddish > chart.getWidth() / 2);
		assertEquals("42", app.text("42").getText().toString());

		app.view(R.id.page_drying_list_asset_chart_item_button).performClick();
		assertEquals("add-dehu", event("add-dehu").getJSONObject(1).getString("event"));
		app.tap("Dehu 1");
		assertEquals("Dehu 1", event("open-dehu").getJSONObject(1).getString("title"));
		app.tap("Report");
		assertEquals("report", event("report").getJSONObject(1).getString("event"));

		// A drying list with no chambers yet shows an empty list.
		app.open("new Page.DryingList()", "page.setListItems([]);", R.id.page_drying_list_listview);
		app.until(() -> app.find("Dehu 1") == null);
	}

	@Test
	public void tileListSendsTheTappedTile() throws Exception {
		app.open("new Page.TileList()", "page.setListItems([{items: [{title: 'Wall', reading: '12%', color: 'light_gray', event: 'open-tile'},"
			+ " {title: 'Floor', reading: '18%', color: 'primary', event: 'open-tile'}, {title: 'Add', icon: 'add_plus', event: 'add-tile'}]}]);",
			R.id.page_tile_list_layout);

		app.tap("Floor");
		assertEquals("18%", event("open-tile").getJSONObject(1).getString("reading"));
		app.tap("Add");
		assertEquals("add_plus", event("add-tile").getJSONObject(1).getString("icon"));
	}

	@Test
	public void simpleListSendsTheTappedRowAndButton() throws Exception {
		app.open("new Page.SimpleList()", "page.setListItems([{header: {titles: ['Day', 'Reading']},"
			+ " items: [{strings: ['Mon', '12'], event: 'open-row'}, {strings: ['Tue', '9'], event: 'open-row'}]}]);"
			+ " page.setBottomButtons([{text: 'Export', event: 'export'}]);",
			R.id.page_simple_list_listview);
		app.text("Reading");

		app.tap("Tue");
		assertEquals("[\"Tue\",\"9\"]", event("open-row").getJSONObject(1).getJSONArray("strings").toString());
		app.tap("Export");
		assertEquals("Export", event("export").getJSONObject(1).getString("text"));
	}

	@Test
	public void formSavesWhatTheUserEdited() throws Exception {
		long day = 1589673600000L; // 2020-05-17 at UTC midnight
		app.open("new Page.Form()", "page.setLabels({positive: 'Keep', negative: 'Drop'});"
			+ " page.setFields([{type: 'header', label: 'Claim'},"
			+ " {type: 'text', key: 'name', label: 'Name', value: 'Ann'},"
			+ " {type: 'number', key: 'rooms', label: 'Rooms', value: 3},"
			+ " {type: 'money', key: 'cost', label: 'Cost', value: 12.5, currency: 'USD'},"
			+ " {type: 'date', key: 'loss', label: 'Loss date', value: " + day + "},"
			+ " {type: 'option', key: 'kind', label: 'Kind', value: 'water',"
			+ " options: [{label: 'Water', value: 'water'}, {label: 'Fire', value: 'fire'}]},"
			+ " {type: 'autocomplete', key: 'city', label: 'City', options: [{name: 'Oslo'}, {name: 'Rome'}],"
			+ " onselect: function () { rec('picked'); }},"
			+ " {type: 'localized_datetime', key: 'seen', label: 'Seen', timezone: 'UTC', value: " + (day + 47100000) + "},"
			+ " {type: 'cheque', key: 'cheques', label: 'Cheques', value: [{description: 'Deposit'}]}]);",
			R.id.page_form_primary);
		ViewGroup body = app.view(R.id.page_form_body);
		assertEquals("$12.50", input(body, 3).getText().toString());
		assertEquals("May 17, 2020", input(body, 4).getText().toString());
		assertEquals("Water", input(body, 5).getText().toString());
		assertEquals("2020-05-17, 13:05 - UTC", input(body, 7).getText().toString());

		input(body, 1).setText("Bob");
		input(body, 2).setText("4");
		input(body, 3).requestFocus();
		input(body, 3).setText("99.5");
		input(body, 4).performClick();
		app.settle();
		DatePickerDialog picker = datePicker(app.activity.getSupportFragmentManager());
		picker.onDayOfMonthSelected(2021, 0, 2);
		picker.getDialog().findViewById(R.id.done).performClick();
		app.settle();
		assertEquals("January 2, 2021", input(body, 4).getText().toString());
		input(body, 5).performClick();
		app.settle();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		app.settle();
		assertEquals("Fire", input(body, 5).getText().toString());
		AutoCompleteTextView city = (AutoCompleteTextView) input(body, 6);
		city.requestFocus();
		city.setText("Ro");
		app.until(city::isPopupShowing);
		ShadowListPopupWindow.getLatestListPopupWindow().getListView().performItemClick(null, 1, 1);
		event("picked");
		event("dirty");

		app.click(R.id.page_form_primary);
		JSONObject saved = event("save").getJSONObject(1);
		assertEquals("Bob", saved.getString("name"));
		assertEquals(4.0, saved.getDouble("rooms"), 0);
		assertEquals(99.5, saved.getDouble("cost"), 0);
		assertEquals(1609545600000L, saved.getLong("loss")); // 2021-01-02 at UTC midnight
		assertEquals("fire", saved.getString("kind"));
		assertEquals("Rome", saved.getString("city"));
		assertEquals("Deposit", saved.getJSONArray("cheques").getJSONObject(0).getString("description"));
		assertEquals(8, saved.length());

		app.click(R.id.page_form_secondary);
		event("negative");
	}

	/** The date picker a date field shows, wherever it is among the fragments. */
	private static DatePickerDialog datePicker(FragmentManager manager) {
		for (Fragment fragment : manager.getFragments()) {
			DatePickerDialog found = fragment instanceof DatePickerDialog
				? (DatePickerDialog) fragment : datePicker(fragment.getChildFragmentManager());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The input of the form part at this place in the form body. */
	private static EditText input(ViewGroup body, int index) {
		return (EditText) body.getChildAt(index).findViewById(R.id.page_form_field_input);
	}

	@Test
	public void claimPictureNoteSavesTheEditedTitleAndText() throws Exception {
		app.open("new Page.ClaimPictureNote()", "page.setPictures({type: 'TEXT', event: 'note-page', title: 'Front', subtitle: 'Porch'});"
			+ " page.setTitle('Porch'); page.setDescription('Cracked step'); page.setLabels({positive: 'Done', negative: 'Back'});",
			R.id.page_claim_picturenote_title);

		app.tap("Front");
		assertEquals("Porch", event("note-page").getJSONObject(1).getString("subtitle"));

		app.<EditText>view(R.id.page_claim_picturenote_title).setText("Porch steps");
		event("dirty");
		app.tap("Done");
		assertEquals("[\"save\",\"Porch steps\",\"Cracked step\"]", event("save").toString());

		app.run("page.serialize(function (title, text) { rec('serialized', title, text); });");
		assertEquals("[\"serialized\",\"Porch steps\",\"Cracked step\"]", event("serialized").toString());
		app.tap("Back");
		event("negative");
	}

	@Test
	public void galleryOverviewSendsTheTappedCellAndRunsTheButton() throws Exception {
		app.open("new Page.GalleryOverview()", "page.setData([{title: 'Kitchen', cells: [{cell_type: 'subordinate', name: 'Sink', event: 'open-cell'},"
			+ " {cell_type: 'subordinate', name: 'Stove', event: 'open-cell'}]}]);"
			+ " page.setButtons([{label: 'Share all', color: 'black', onclick: function () { rec('share-all'); }},"
			+ " {label: 'Print', color: 'black', onclick: function () { rec('print'); }}]);",
			R.id.page_gallery_overview_listview);
		app.text("Kitchen");

		app.tap("Stove");
		assertEquals("Stove", event("open-cell").getJSONObject(1).getString("name"));
		app.tap("Share all");
		event("share-all");
	}

	@Test
	public void contentPickerExportsTheSelection() throws Exception {
		app.open("new Page.ContentPicker()", "page.setListData([{render_type: 'textnote', title: 'Notes',"
			+ " content: [{title: 'Leak', description: 'Under the sink'}, {title: 'Smell', description: 'Basement'}]}]);"
			+ " page.setButtons({positive: 'Export', negative: 'Cancel'});",
			R.id.page_content_picker_listview);

		app.tap("Smell");
		app.tap("Export");
		JSONArray content = event("export").getJSONArray(1).getJSONObject(0).getJSONArray("content");
		assertFalse(content.getJSONObject(0).optBoolean("selected"));
		assertTrue(content.getJSONObject(1).getBoolean("selected"));
		app.tap("Cancel");
		event("cancel");
	}

	@Test
	public void previewExportSendsTheCellAndButtonEvents() throws Exception {
		app.open("new Page.PreviewExport()", "page.setButtons({positive: {label: 'Send', event: 'send'}, negative: {label: 'Edit', event: 'edit'}});"
			+ " page.setListData([{cell_type: 'subordinate', name: 'Sofa', event: 'open-cell'}]);",
			R.id.page_preview_export_listview);

		app.tap("Sofa");
		assertEquals("Sofa", event("open-cell").getJSONObject(1).getString("name"));
		app.tap("Send");
		assertEquals(1, event("send").length());
		app.tap("Edit");
		event("edit");
	}

	@Test
	public void formDocumentPreviewShowsTheMarkupAndSendsTheButton() throws Exception {
		app.open("new Page.FormDocumentPreview()", "page.setPreview([{content: [{text: 'Proof of ', size: 'base'}, {text: 'loss', bold: true}], align: 'center'},"
			+ " {content: [{text: 'Roof'}], marker: '1.', indent: 1}]);"
			+ " page.setBottom([{type: 'text', text: 'Sign here?'}, {type: 'button', text: 'Sign', color: 'primary', event: 'sign'}]);",
			R.id.page_form_document_preview_listview);
		app.text("Proof of loss");
		app.text("1.");
		app.text("Sign here?");

		app.tap("Sign");
		assertEquals("[\"sign\"]", event("sign").toString());
	}

	@Test
	public void hermesPreviewSendsTheSignatureBlockAndButton() throws Exception {
		app.open("new Page.HermesPreview()", "page.setFry([{blockType: 'paragraph', hunks: [{text: 'Claim ', bold: true}, {text: 'summary', italic: true}]},"
			+ " {blockType: 'signature', label: 'Adjuster'}]);"
			+ " page.setButtons([{event: 'reject', label: 'Reject', color: 'gray'}, {event: 'approve', label: 'Approve', color: 'primary'}]);",
			R.id.page_hermes_preview__list);
		app.text("Claim summary");

		app.tap("Adjuster");
		assertEquals("Adjuster", event("signature:click").getJSONObject(1).getString("label"));
		app.tap("Approve");
		event("approve");
	}

	@Test
	public void sharingSendsTheTypedEmailAndTheRemovedIndex() throws Exception {
		app.open("new Page.Sharing()", "page.setShares([{email: 'ann@example.com'}, {email: 'bob@example.com'}]);"
			+ " page.setPlaceholder('Email address'); page.setEmailList([{email: 'carol@example.com'}]);",
			R.id.page_sharing_list);
		EditText input = app.view(R.id.page_sharing_input);
		assertEquals("Email address", input.getHint().toString());

		input.setText("dan@example.com");
		app.click(R.id.page_sharing_button);
		assertEquals("[\"button\",\"dan@example.com\"]", event("button").toString());

		ListView list = app.view(R.id.page_sharing_list);
		list.getChildAt(1).findViewById(R.id.page_sharing_item_button).performClick();
		assertEquals("[\"remove\",1]", event("remove").toString());
	}

	@Test
	public void documentListSendsTheDocumentAndThePickedFile() throws Exception {
		app.open("new Page.DocumentList()", "page.setDocuments([{title: 'Policy', subtitle: 'PDF', id: 7}, {title: 'Estimate', subtitle: 'PDF', id: 8}]);",
			R.id.page_document_list_listview);
		ListView list = app.view(R.id.page_document_list_listview);
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		assertEquals(8, event("click-document").getJSONObject(1).getInt("id"));
		app.click(R.id.page_document_list_upload);
		event("uploadDocument");

		File picked = new File(Environment.getExternalStorageDirectory(), "invoice.txt");
		Files.write(picked.toPath(), "total 40".getBytes(StandardCharsets.UTF_8));
		app.run("page.openFileChooser();");
		Intent started = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(ExFilePickerActivity.class.getName(), started.getComponent().getClassName());

		ActivityController<ExFilePickerActivity> picker = Robolectric.buildActivity(ExFilePickerActivity.class, started).setup();
		ListView files = (ListView) ((ViewGroup) picker.get().findViewById(android.R.id.content)).getChildAt(0);
		int row = 0;
		while (!"invoice.txt".equals(files.getItemAtPosition(row))) {
			row++;
		}
		files.performItemClick(null, row, row);
		shadowOf(app.activity).receiveResult(started, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
		String uri = event("onUploadDocumentFileSelected").getString(1);
		assertEquals("file://" + new File(app.activity.getFilesDir(), "invoice.txt").getAbsolutePath(), uri);
		assertEquals("total 40", new String(Files.readAllBytes(new File(uri.substring(7)).toPath()), StandardCharsets.UTF_8));
	}
}
