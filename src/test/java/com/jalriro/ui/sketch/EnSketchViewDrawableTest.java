package com.jalriro.ui.sketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;

import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchHistory;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.state.MoveHandler;
import com.jalriro.model.sketch.state.SketchState;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the sketch drawable rests on: a serialized sketch reads back as the same sketch, and
 * undo and redo stop at the ends of the history.
 */
@RunWith(RobolectricTestRunner.class)
public class EnSketchViewDrawableTest {
	/**
	 * One path made of a move and a line, one text label, and base_scale 2.
	 */
	static final String OVERLAY = "{base_scale: 2,"
		+ " paths: [{path: {actions: [{type: 'move', x: 10, y: 20}, {type: 'line', x: 30, y: 40}]}, paint: {stroke: '#ff0000ff'}}],"
		+ " text: [{text: 'Kitchen', paint: {text_size: 1, text_paint: '#000000ff'}, location_x: 5, location_y: 6}]}";
	static final String NODES = "[{id: 'n1', namespace: 'photos', icon: 'photo', location_x: 12, location_y: 34}]";

	/**
	 * Each drawable gets its own identity matrix and a page that has no fragment.
	 */
	static EnSketchViewDrawable drawable() {
		final QueryableMatrix matrix = new QueryableMatrix(new Matrix());
		BasePage page = new BasePage() {
			@Override public BaseFragment getFragment() {
				return null;
			}
		};
		return new EnSketchViewDrawable(new SketchDeviceConfig(RuntimeEnvironment.getApplication()), page, () -> matrix);
	}

	@Test
	public void serializedSketchReadsBackTheSame() throws Exception {
		EnSketchViewDrawable first = drawable();
		first.setOverlay(new JSONObject(OVERLAY));
		first.setNodes(new JSONArray(NODES));
		JSONObject saved = first.serialize();
		JSONArray saved_nodes = first.serializeNodes();

		EnSketchViewDrawable second = drawable();
		second.setOverlay(saved);
		second.setNodes(saved_nodes);
		// Loading a drawable's own output and serializing again gives the same text, so the round
		// trip is stable.
		assertEquals(saved.toString(), second.serialize().toString());
		assertEquals(saved_nodes.toString(), second.serializeNodes().toString());

		// what was read in is what comes out
		assertEquals(2.0, saved.getDouble("base_scale"), 0.001);
		JSONObject line = saved.getJSONArray("paths").getJSONObject(0).getJSONObject("path").getJSONArray("actions").getJSONObject(1);
		assertEquals(30.0, line.getDouble("x"), 0.001);
		assertEquals(40.0, line.getDouble("y"), 0.001);
		assertEquals("Kitchen", saved.getJSONArray("text").getJSONObject(0).getString("text"));
		assertEquals("n1", saved_nodes.getJSONObject(0).getString("id"));
	}

	@Test
	public void undoAndRedoStopAtTheEnds() throws Exception {
		EnSketchViewDrawable drawable = drawable();
		drawable.setOverlay(new JSONObject(OVERLAY));
		SketchHistory history = drawable.getHistory();
		SketchState<?> loaded = history.getState();

		// The loaded overlay is the first state, so undo there leaves it in place and has nothing
		// to undo.
		drawable.undo();
		assertSame(loaded, history.getState());
		assertFalse(history.hasUndo());

		// A state built from empty JSON, pushed to become the current state.
		SketchState<?> emptied = new SketchState<>(history, drawable.getConfig(), new JSONObject(), new MoveHandler(history));
		history.pushState(emptied);
		// Redo at the newest state changes nothing.
		drawable.redo();
		assertSame(emptied, history.getState());
		assertFalse(history.hasRedo());

		// Undo goes back to the loaded state, which makes redo possible again.
		drawable.undo();
		assertSame(loaded, history.getState());
		assertTrue(history.hasRedo());
		// A second undo stops at the oldest state.
		drawable.undo();
		assertSame(loaded, history.getState());

		drawable.redo();
		assertSame(emptied, history.getState());
		// serialize follows the current state, and the emptied state has no paths.
		assertEquals(0, drawable.serialize().getJSONArray("paths").length());
	}
}
