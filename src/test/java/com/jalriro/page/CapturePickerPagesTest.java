package com.jalriro.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.RunningApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	/**
	 * Opens the page the script expression creates, after its setters have run, and waits until
	 * the view shown shows (the page comes in behind the splash).
	 */
	private void open(String create, String setters, int shown) {
		app.run("var page = " + create + ";"
			+ " page.setEventTrigger(function () { rec.apply(null, arguments); });"
			+ setters
			+ " Page.navigator.setChild(page, 'none', null, null, '');");
		app.until(() -> {
			View view = app.activity.findViewById(shown);
			return view != null && view.isShown();
		});
		app.settle();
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

	private TextView showing(String text) {
		TextView view = showing(app.activity.getWindow().getDecorView(), text);
		assertNotNull("nothing shows " + text, view);
		return view;
	}

	/** Taps the text: the click goes to the nearest view under the finger that takes clicks. */
	private void tap(String text) {
		View view = showing(text);
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		app.settle();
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
		open("new Page.BoxList()", "page.setBoxes([{name: 'Box 1', action: 'Edit', id: 11,"
			+ " assets: [{name: 'Lamp', location: 'Kitchen', disposition: 'Keep', id: 5}]}, {name: 'Box 2', assets: []}]);",
			R.id.page_box_list_listview);
		showing(app.activity.getString(R.string.no_assets));

		tap("Lamp");
		tap("Edit");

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
		app.run("var page = new Page.BoxAssign();"
			+ " page.setEventTrigger(function (event, a, b) { rec(event, a, b);"
			+ "   if (event == 'set-headers') page.setHeaderButtons(['Keep', 'Take all', 'Stray']); });"
			+ " page.setLabels({positive: 'Move', negative: 'Cancel'});"
			+ " page.setBoxes({id: 'k', name: 'Kitchen box'}, [{id: 'k', name: 'Kitchen box', action: '', assets: [{id: 'a1', name: 'Lamp'}]},"
			+ "   {id: 'g', name: 'Garage box', action: '', assets: [{id: 'a2', name: 'Drill'}]}], {a1: true});"
			+ " Page.navigator.setChild(page, 'none', null, null, '');");
		app.until(() -> app.activity.findViewById(R.id.page_box_assign_listview) != null
			&& app.activity.findViewById(R.id.page_box_assign_listview).isShown());
		app.settle();

		tap("Drill");
		showing("Take all");
		tap("Move");

		JSONArray got = app.awaitRecorded(2);
		assertEquals("set-headers", got.getJSONArray(0).getString(0));
		assertEquals("positive", got.getJSONArray(1).getString(0));
		JSONObject selection = got.getJSONArray(1).getJSONObject(1);
		assertTrue(selection.getBoolean("a1"));
		assertTrue(selection.getBoolean("a2"));
	}

	@Test
	public void boxNamePickerSendsTheNextNumberAndItsButton() throws Exception {
		open("new Page.BoxNamePicker()", "page.setBoxInfo('B7', [{prefix: 'B', suffix: '', format_string: '%s%d%s',"
			+ " min: 1, max: 7, last_num: 7, indices: []}], false, {B7: '3 items'});"
			+ " page.setButtons(['No box']);", R.id.page_box_name_picker_list);
		showing("3 items");

		tapRow(app.view(R.id.page_box_name_picker_list), "B8");
		tap("No box");

		assertEquals("[[\"select\",\"B8\"],[\"button\",0]]", app.awaitRecorded(2).toString());
	}

	@Test
	public void vaultListSendsTheTappedBoxAndVault() throws Exception {
		open("new Page.VaultList()", "page.setVaults([{name: 'North vault', action: 'Open', id: 3, boxes: [{name: 'B1', id: 31}, {name: 'B2', id: 32}]},"
			+ " {name: 'South vault', boxes: []}]);", R.id.page_vault_list_listview);
		showing(app.activity.getString(R.string.no_boxes));

		tap("B2");
		tap("Open");

		JSONArray got = app.awaitRecorded(2);
		assertEquals("box-select", got.getJSONArray(0).getString(0));
		assertEquals(32, got.getJSONArray(0).getJSONObject(1).getInt("id"));
		assertEquals("vault-select", got.getJSONArray(1).getString(0));
		assertEquals(3, got.getJSONArray(1).getJSONObject(1).getInt("id"));
	}

	/** The user drags Kitchen by its handle down past the other two rooms, then saves. */
	@Test
	public void reorderSavesTheDraggedOrder() throws Exception {
		open("new Page.Reorder()", "page.setListData([{name: 'Kitchen'}, {name: 'Bath'}, {name: 'Attic'}]);",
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
		long t = android.os.SystemClock.uptimeMillis();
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
		open("new Page.Search()", "page.setData({query: 'sofa', manufacturer_name: true, product_type: null,"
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
		open("new Page.Typeahead()", "page.setHint('Find a room'); page.setResults([{name: 'Red Room', id: 1}, {name: 'Blue Hall', id: 2}]);",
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
		open("new Page.SingleInput()", "page.setHint('Room name'); page.setMessage('Name the new room');",
			R.id.page_singleinput_input);
		showing("Name the new room");
		assertEquals("Room name", app.<EditText>view(R.id.page_singleinput_input).getHint().toString());

		typeDone(R.id.page_singleinput_input, "Attic");

		assertEquals("[[\"done\",\"Attic\"]]", app.awaitRecorded(1).toString());
	}

	/** The page has no event and no getter: what it offers is its list of checkable items. */
	@Test
	public void checkableStringListShowsItsItemsAsCheckboxes() throws Exception {
		open("new Page.CheckableStringList()", "page.setItems([{label: 'Roof'}, {label: 'Walls'}, {label: 'Floor'}]);",
			R.id.page_checkable_string_list_listview);
		ListView list = app.view(R.id.page_checkable_string_list_listview);

		assertEquals(3, list.getChildCount());
		for (String label : new String[] {"Roof", "Walls", "Floor"}) {
			assertTrue(label, showing(list, label) instanceof CheckBox);
		}
	}
}
