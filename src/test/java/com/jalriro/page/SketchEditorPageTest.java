package com.jalriro.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalriro.R;
import com.jalriro.RunningApp;
import com.jalriro.ui.sketch.EnSketchView;
import com.jalriro.ui.sketch.EnSketchViewDrawable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sketch editor: a user draws a room and a line with the toolbar's tools, undoes and redoes
 * the line, and done hands the sketch to the script, which shows it again on a new editor.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchEditorPageTest {

	private RunningApp app;

	@Before
	public void setUp() {
		app = RunningApp.start();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private EnSketchView sketch() {
		return app.view(R.id.page_sketch_editor_sketchview);
	}

	/** The shapes of the sketch as it stands, without finishing the tool in hand. */
	private JSONObject shapes() {
		EnSketchViewDrawable drawable = sketch().getDrawable();
		return drawable.getHistory().getState().serialize(drawable.getConfig());
	}

	private void click(int id) {
		app.touch(app.view(id));
	}

	/** A finger stroke on the sketch, in the sketch's own coordinates, through the window. */
	private void stroke(float x0, float y0, float x1, float y1) {
		int[] at = new int[2];
		sketch().getLocationInWindow(at);
		// app.stroke takes window coordinates, so the sketch's own position in the window is added
		// to each point.
		app.stroke(at[0] + x0, at[1] + y0, at[0] + x1, at[1] + y1);
	}

	private void tap(float x, float y) {
		// A tap is a stroke that starts and ends at the same point.
		stroke(x, y, x, y);
	}

	@Test
	public void drawnSketchComesBackAndShowsAgain() throws Exception {
		// rec records the arguments of every event. On 'done' the script opens a second editor
		// showing the returned sketch. It is kept on window.again so the later app.run can reach
		// it.
		app.run("var page = new Page.SketchEditor();"
			+ " page.setEventTrigger(function (name, sketch) { rec.apply(null, arguments);"
			+ "  if (name == 'done') { window.again = new Page.SketchEditor();"
			+ "   again.setToolbar({mode: 'sketch', type: 'edit'}); again.setOverlay(sketch);"
			+ "   Page.navigator.setChild(again, 'none', null, null, ''); } });"
			+ " page.setToolbar({mode: 'sketch', type: 'edit'});"
			+ " Page.navigator.setChild(page, 'none', null, null, '');");
		// The edit toolbar exists only once the page is the navigator's child, so clicks before
		// this would find no view.
		app.until(() -> {
			View draw = app.activity.findViewById(R.id.sketch_toolbar_edit_primary_draw);
			return draw != null && draw.isShown();
		});
		app.settle();

		// a room: three corners, then the first again closes it
		click(R.id.sketch_toolbar_edit_primary_draw);
		click(R.id.sketch_toolbar_edit_drawtool_picker_room);
		tap(60, 60);
		tap(200, 60);
		tap(200, 200);
		// Tapping the first corner again closes the room: three corners give the three walls
		// checked after done.
		tap(60, 60);
		click(R.id.sketch_toolbar_highlight_room_done);
		assertEquals(1, shapes().getJSONArray("rooms").length());

		// a line: dragged from one point to another
		click(R.id.sketch_toolbar_edit_primary_draw);
		click(R.id.sketch_toolbar_edit_drawtool_picker_line);
		click(R.id.sketch_toolbar_edit_drawtool_line_save);
		stroke(80, 260, 240, 260);
		assertEquals(1, shapes().getJSONArray("paths").length());

		click(R.id.page_sketch_editor_undo);
		assertEquals(0, shapes().getJSONArray("paths").length());
		assertEquals(1, shapes().getJSONArray("rooms").length());
		click(R.id.page_sketch_editor_redo);
		assertEquals(1, shapes().getJSONArray("paths").length());

		// Kept so the wait below can tell when the second editor's sketch view has replaced this
		// one.
		EnSketchView first = sketch();
		click(R.id.page_sketch_editor_done);
		// The first recorded event holds the event name and then the sketch.
		JSONArray done = app.awaitRecorded(1).getJSONArray(0);
		assertEquals("done", done.getString(0));
		JSONObject sketch = done.getJSONObject(1);
		assertEquals(3, sketch.getJSONArray("rooms").getJSONObject(0).getJSONArray("walls").length());
		JSONArray line = sketch.getJSONArray("paths").getJSONObject(0).getJSONObject("path").getJSONArray("actions");
		assertEquals(2, line.length());
		// The stroke ran left to right (80 to 240), so the end point's x is larger. Only the order
		// is checked, not the coordinates.
		assertTrue(line.getJSONObject(1).getDouble("x") > line.getJSONObject(0).getDouble("x"));

		// the second editor shows the same sketch
		app.until(() -> {
			View shown = app.activity.findViewById(R.id.page_sketch_editor_sketchview);
			return shown != null && shown != first;
		});
		assertTrue(sketch().isShown());
		app.run("again.serializeOverlay(function (json) { rec('shown', json); });");
		// The second recorded event, after 'done'.
		JSONArray shown = app.awaitRecorded(2).getJSONArray(1);
		assertEquals("shown", shown.getString(0));
		// Compared as text, so the shown sketch must match the handed-out one exactly.
		assertEquals(sketch.toString(), shown.getJSONObject(1).toString());
	}
}
