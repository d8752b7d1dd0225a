package com.jalriro.ui.sketch;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.app.DialogFragment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.jalriro.R;
import com.jalriro.imagezoom.utils.UnboundedDrawable;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.SketchHistory;
import com.jalriro.model.sketch.SketchTouchSlop;
import com.jalriro.model.sketch.matrix.QueryableMatrix;
import com.jalriro.model.sketch.state.MoveHandler;
import com.jalriro.model.sketch.state.SketchState;
import com.jalriro.model.sketch.state.util.PointHandle;
import com.jalriro.model.sketch.state.util.SnapStack;
import com.jalriro.page.SketchEditorPage;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sketch canvas: owns the history of sketch states and draws the background picture, the
 * grid, the current state with its nodes and the overlay text. It has no size of its own; the
 * container's matrix maps sketch coordinates to the screen, and touches are mapped back through
 * its inverse before they reach the state.
 */
public class EnSketchViewDrawable extends UnboundedDrawable {

	/**
	 * Gives the drawable the matrix that maps sketch coordinates onto the screen.
	 */
	public interface SketchViewDrawableContainer {
		QueryableMatrix getMatrix();
	}

	/** Grid spacing in dip at a base scale of 1. */
	static final float GRID_SIZE = 20f;

	final SketchDeviceConfig config;
	final BasePage parent;
	final SketchViewDrawableContainer container;
	final SketchTouchSlop touch_slop;
	/* package */ SketchHistory history;

	final RefBitmap.Unique background = new RefBitmap.Unique();
	boolean draw_background = true;
	boolean grid_visible = true;
	String overlay_text;
	StaticLayout overlay_layout;

	final Matrix inverse = new Matrix();
	final RectF screen_bounds = new RectF();
	final RectF sketch_bounds = new RectF();
	final RectF background_bounds = new RectF();
	final RectF centering_bounds = new RectF();
	final Path grid_path = new Path();
	final Path grid_draw_path = new Path();
	final Paint bitmap_paint;
	final Paint grid_paint;
	final TextPaint overlay_paint;
	final float overlay_margin;

	/**
	 * Snaps to the nearest grid crossing, and only while the grid is shown.
	 */
	final SnapStack.Provider grid = new SnapStack.Provider() {
		@Override
		public List<SnapStack.SnapPoint> snapPoints(PointHandle pointHandle, SketchTouchSlop sketchTouchSlop, PointF center, float drawDpi) {
			List<SnapStack.SnapPoint> points = new ArrayList<>();
			if (grid_visible) {
				final float spacing = getGridSpacing();
				// With spacing 40, a center of (55, -18) snaps to (40, 0).
				points.add(new SnapStack.SnapPoint(SnapStack.SnapPointType.GRID_POINT, new PointF(
						Math.round(center.x / spacing) * spacing,
						Math.round(center.y / spacing) * spacing)));
			}
			return points;
		}
	};

	public EnSketchViewDrawable(SketchDeviceConfig config, BasePage parent, SketchViewDrawableContainer container) {
		this.config = config;
		this.parent = parent;
		this.container = container;
		// The slop is given this drawable before the history exists.
		this.touch_slop = new SketchTouchSlop(config.getContext(), this);
		// The history reads the config from this drawable, so it is made after the config is set.
		this.history = new SketchHistory(this);

		final Resources res = config.getResources();
		bitmap_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		grid_paint = new Paint();
		grid_paint.setAntiAlias(true);
		grid_paint.setStyle(Paint.Style.STROKE);
		grid_paint.setColor(res.getColor(R.color.enLightGray));
		grid_paint.setStrokeWidth(res.getDimension(R.dimen.singlePixel));
		overlay_paint = new TextPaint();
		overlay_paint.setAntiAlias(true);
		overlay_paint.setColor(res.getColor(R.color.enDarkGray));
		overlay_paint.setTextSize(res.getDimension(R.dimen.textLarge));
		overlay_margin = res.getDimension(R.dimen.skipMedium);
	}

	//region Drawing

	@Override
	public void draw(Canvas canvas) {
		final QueryableMatrix matrix = container.getMatrix();
		final Rect bounds = getBounds();

		// The visible part of the sketch, in sketch coordinates, so shapes outside it are skipped.
		screen_bounds.set(bounds);
		// The inverse is worked out on every draw, because the container's matrix can change
		// between frames.
		matrix.mutableInvert(inverse);
		// sketch_bounds is then used both by drawGrid and by history.draw.
		inverse.mapRect(sketch_bounds, screen_bounds);

		if (draw_background) {
			background.borrow(new RefBitmap.Scope() {
				@Override
				public void scope(RefBitmap ref) {
					final Bitmap bitmap = ref.getBitmap();
					// A holder with no bitmap draws no background, and the grid and shapes still
					// draw.
					if (bitmap != null) {
						// The matrix is applied to the canvas only for the bitmap. The grid and
						// history map their own paths through it.
						canvas.save();
						matrix.mutableTransformCanvas(canvas);
						canvas.drawBitmap(bitmap, null, getBackgroundBounds(ref), bitmap_paint);
						canvas.restore();
					}
				}
			});
		}

		if (grid_visible) {
			drawGrid(canvas, matrix);
		}

		history.draw(canvas, matrix, sketch_bounds);

		if (overlay_layout != null) {
			// The text stays on top of the canvas and does not zoom or pan with it.
			canvas.save();
			canvas.translate(bounds.left + overlay_margin, bounds.top + overlay_margin);
			overlay_layout.draw(canvas);
			canvas.restore();
		}
	}

	void drawGrid(Canvas canvas, QueryableMatrix matrix) {
		final float spacing = getGridSpacing();
		grid_path.rewind();
		// Lines sit on whole multiples of the spacing, so the grid stays put while panning.
		for (float x = (float) Math.floor(sketch_bounds.left / spacing) * spacing; x <= sketch_bounds.right; x += spacing) {
			grid_path.moveTo(x, sketch_bounds.top);
			grid_path.lineTo(x, sketch_bounds.bottom);
		}
		for (float y = (float) Math.floor(sketch_bounds.top / spacing) * spacing; y <= sketch_bounds.bottom; y += spacing) {
			grid_path.moveTo(sketch_bounds.left, y);
			grid_path.lineTo(sketch_bounds.right, y);
		}
		// The path is built in sketch coordinates and mapped before drawing, so the stroke keeps
		// its width in screen pixels at any zoom.
		matrix.transformPath(grid_path, grid_draw_path);
		canvas.drawPath(grid_draw_path, grid_paint);
	}

	/**
	 * The picture covers its full size in dip, so a sketch drawn over it lines up on any density
	 * and with any sample size of the loaded bitmap.
	 */
	RectF getBackgroundBounds(RefBitmap ref) {
		background_bounds.set(0, 0, config.px(ref.getFullWidth()), config.px(ref.getFullHeight()));
		return background_bounds;
	}

	float getGridSpacing() {
		// The spacing grows with the history's base scale: a base scale of 2 doubles it.
		return config.px(GRID_SIZE) * history.getBaseScale();
	}

	void layoutOverlayText() {
		// Bounds 400 wide with a margin of 16 leave 368 for the text.
		final int width = (int) (getBounds().width() - overlay_margin * 2);
		// No text, or no room for it, means no overlay is drawn.
		overlay_layout = overlay_text == null || width <= 0
				? null
				: new StaticLayout(overlay_text, overlay_paint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		layoutOverlayText();
	}

	/**
	 * The sketch's shapes and nodes, joined with the background picture when it is drawn.
	 */
	@Override
	public RectF getCenteringBounds() {
		// The history's bounds are copied in, so the union below changes only centering_bounds.
		centering_bounds.set(history.getBounds());
		if (draw_background) {
			background.borrow(new RefBitmap.Scope() {
				@Override
				public void scope(RefBitmap ref) {
					centering_bounds.union(getBackgroundBounds(ref));
				}
			});
		}
		return centering_bounds;
	}

	/**
	 * Alpha and color filters are ignored. The paints keep their own colors.
	 */
	@Override public void setAlpha(int alpha) {}
	@Override public void setColorFilter(ColorFilter cf) {}
	@Override public int getOpacity() {
		return PixelFormat.TRANSLUCENT; // the parts without picture or shapes stay transparent
	}

	//endregion

	//region Sketch

	/**
	 * Replaces the sketch with the serialized one; the history restarts with it, so undo and redo
	 * are lost.
	 */
	public void setOverlay(JSONObject overlay) {
		// The new state gets a MoveHandler, so the sketch opens in move mode.
		history.set(new SketchState<>(history, config, overlay, new MoveHandler(history)));
	}

	/**
	 * The current state in the form setOverlay reads. Any work in progress of the current handler
	 * is finished first.
	 */
	public JSONObject serialize() {
		return history.serialize(config);
	}

	public void setNodes(JSONArray nodes) {
		history.setNodes(nodes);
	}

	/**
	 * The node data in the form setNodes reads.
	 */
	public JSONArray serializeNodes() {
		return history.serializeNodes();
	}

	public void undo() {
		history.undo();
	}

	public void redo() {
		history.redo();
	}

	public SketchHistory getHistory() {
		return history;
	}

	/**
	 * Takes over a history from an earlier drawable, so a rebuilt view keeps its undo and redo.
	 */
	public void setHistory(SketchHistory history) {
		this.history = history;
		// The history is pointed at this drawable, so it draws and reads the config through the
		// new view.
		history.setDrawable(this);
		invalidateSelf();
	}

	/**
	 * Touches are handed to the current state both as they are (screen) and mapped into sketch
	 * coordinates (document).
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		// The inverse is refreshed here too, since the matrix may have changed since the last
		// draw.
		container.getMatrix().mutableInvert(inverse);
		// The copy is transformed, so the state still gets the untouched screen event. The copy is
		// recycled once the state is done.
		final MotionEvent document = MotionEvent.obtain(event);
		document.transform(inverse);
		final boolean handled = history.getState().touch(touch_slop, event, document);
		document.recycle();
		return handled;
	}

	//endregion

	//region Settings

	/**
	 * The grid flag is not part of the history, so observers of the history are not told.
	 */
	public void setGridVisible(boolean value) {
		grid_visible = value;
		invalidateSelf();
	}

	public boolean isGridVisible() {
		return grid_visible;
	}

	public void setDrawBackground(boolean value) {
		draw_background = value;
		invalidateSelf();
	}

	public void setOverlayText(String text) {
		overlay_text = text;
		// The text is laid out again at once, because bounds that do not change never call
		// onBoundsChange.
		layoutOverlayText();
		invalidateSelf();
	}

	/**
	 * Takes the single reference out of the given holder, which is left empty.
	 */
	public void takeBackground(RefBitmap.Unique background) {
		this.background.takeOwnership(background);
		invalidateSelf();
	}

	public SketchDeviceConfig getConfig() {
		return config;
	}

	public SnapStack.Provider getGrid() {
		return grid;
	}

	/**
	 * The zoom of the container's matrix: screen pixels per sketch unit.
	 */
	public float getScale() {
		return container.getMatrix().getScale();
	}

	//endregion

	//region Page

	public void showDialog(DialogFragment dialog) {
		// The dialog goes to the page fragment's child fragment manager, without a tag.
		dialog.show(parent.getFragment().getChildFragmentManager(), null);
	}

	public void trigger(Object... args) {
		parent.trigger(args);
	}

	/**
	 * The editor's toolbar, or null when the sketch is not on the sketch editor page.
	 */
	public EnSketchEditToolbar getToolbar() {
		final BaseFragment fragment = parent.getFragment();
		return fragment instanceof SketchEditorPage.SketchEditorFragment
				? ((SketchEditorPage.SketchEditorFragment) fragment).getToolbar()
				: null;
	}

	//endregion
}
