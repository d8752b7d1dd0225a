/*
 * Lays out child views by fixed index: a sketch area filling all but a bottom toolbar strip, back,
 * layer-selector and done buttons along the top edge, undo and redo buttons just above the
 * toolbar, a full-size backdrop, and the toolbar at the bottom. onMeasure sizes each child from
 * these indices and the two dimensions read in the constructor, then onLayout places them from
 * their measured sizes, so children must be added in the order of the index constants. With the
 * default child drawing order, the backdrop covers the sketch and all buttons but not the toolbar.
 * setOnBackdropClick switches between showing the clickable backdrop and showing undo and redo.
 */
package com.jalriro.ui.sketch;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalriro.R;
import com.jalriro.ui.EnToggleBar;

public class EnSketchContainer extends FrameLayout {

	/* package */ static final int SKETCH = 0;
	/* package */ static final int BACK = 1;
	/* package */ static final int LAYER_SELECTOR = 2;
	/* package */ static final int DONE = 3;
	/* package */ static final int UNDO = 4;
	/* package */ static final int REDO = 5;
	/* package */ static final int BACKDROP = 6;
	/* package */ static final int TOOLBAR = 7;
	
	/* package */ OnClickListener backdrop_click;
	
	public EnSketchContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attribute index 0 is the toolbar height and index 1 the button margin; both default to 0
		// when absent.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EnSketchContainer);
		toolbar_height = array.getDimensionPixelSize(0, 0);
		button_margin = array.getDimensionPixelOffset(1, 0);
		// The TypedArray must be recycled once read, and must not be used after this.
		array.recycle();
	}
	
	/* package */ int toolbar_height = 0;
	/* package */ int button_margin = 0;
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final View sketch = getChildAt(SKETCH);
		final View back = getChildAt(BACK);
		final View layer_selector = getChildAt(LAYER_SELECTOR);
		final View done = getChildAt(DONE);
		final View undo = getChildAt(UNDO);
		final View redo = getChildAt(REDO);
		final View backdrop = getChildAt(BACKDROP);
		final View toolbar = getChildAt(TOOLBAR);
		
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		if (sketch != null) {
			// The sketch takes everything except the toolbar strip along the bottom
			final int sketch_width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			// The strip left free is toolbar_height, not the toolbar's measured height; for an
			// 800-pixel height with toolbar_height 96 the sketch gets 704.
			final int sketch_height = MeasureSpec.makeMeasureSpec(height - toolbar_height, MeasureSpec.EXACTLY);
			measureChild(sketch, sketch_width, sketch_height);
		}
		if (toolbar != null) {
			final int toolbar_width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			// This local shadows the field, so the field is read through this below.
			final int toolbar_height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
			measureChild(toolbar, toolbar_width, toolbar_height);
			// toolbar_height is a minimum: a shorter toolbar is measured again at exactly that
			// height, while a taller one keeps its own height.
			if (toolbar.getMeasuredHeight() < this.toolbar_height) {
				measureChild(toolbar, toolbar_width, MeasureSpec.makeMeasureSpec(this.toolbar_height, MeasureSpec.EXACTLY));	
			}
		}
		final int button_width_specs = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
		final int button_height_specs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
		if (back != null && done != null) {
			measureChild(back, button_width_specs, button_height_specs);
			final int back_height_specs = MeasureSpec.makeMeasureSpec(back.getMeasuredHeight(), MeasureSpec.EXACTLY);			
			// Done is forced to back's height so the top row lines up.
			measureChild(done, button_width_specs, back_height_specs);
			if (layer_selector != null) {
				// Fills the gap between back and done, minus a margin on each side of both
				// buttons; width 720, back 100, done 120 and margin 10 give 720 - 100 - 120 - 40 =
				// 460.
				final int layer_selector_width = width - back.getMeasuredWidth() - done.getMeasuredWidth() - (button_margin * 4);
				measureChild(layer_selector, MeasureSpec.makeMeasureSpec(layer_selector_width, MeasureSpec.EXACTLY), back_height_specs);
			}
		}
		// Undo and redo are skipped while GONE, which setOnBackdropClick sets while a backdrop
		// listener is installed.
		if (undo != null && undo.getVisibility() != GONE) {
			measureChild(undo, button_width_specs, button_height_specs);
		}
		if (redo != null && redo.getVisibility() != GONE) {
			measureChild(redo, button_width_specs, button_height_specs);
		}
		// A backdrop child is required here, as it is read without a null check.
		if (backdrop.getVisibility() != GONE) {
			measureChild(backdrop, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
   	 
	   	 // This view's own size comes only from the suggested minimum and the parent's specs,
	   	 // never from its children.
	   	 setMeasuredDimension(
	   			 resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
	   			 resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
	
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	// Children are laid out in this view's own coordinates, from 0 to width and height.
    	final int width = right - left;
    	final int height = bottom - top;
   	 
    	final View sketch = getChildAt(SKETCH);
		final View back = getChildAt(BACK);
		final View layer_selector = getChildAt(LAYER_SELECTOR);
		final View done = getChildAt(DONE);
		final View undo = getChildAt(UNDO);
		final View redo = getChildAt(REDO);
		final View backdrop = getChildAt(BACKDROP);
		final View toolbar = getChildAt(TOOLBAR);
		
		if (sketch != null) {
			sketch.layout(0, 0, width, height - toolbar_height);
		}
		if (back != null && done != null) {
			final int back_height = back.getMeasuredHeight();
			back.layout(button_margin, button_margin, button_margin + back.getMeasuredWidth(), button_margin + back_height);
			done.layout(width - button_margin - done.getMeasuredWidth(), button_margin, width - button_margin, button_margin + back_height);
			if (layer_selector != null) {
				// Spans from back's right edge plus 2 margins to done's left edge minus 2 margins;
				// with the numbers above that is 120 to 580, the same 460 pixels measured.
				layer_selector.layout(back.getMeasuredWidth() + (button_margin * 2), button_margin, 
									  width - done.getMeasuredWidth() - (button_margin * 2), button_margin + back_height);
			}
		}
		final int skipMedium = getResources().getDimensionPixelSize(R.dimen.skipMedium);
		// Undo and redo sit skipMedium above the toolbar's measured top; height 800, toolbar 96
		// and skipMedium 16 put their bottom at 688.
		final int undobar_bottom = height - toolbar.getMeasuredHeight() - skipMedium;
		final int undobar_left = skipMedium;
		final int undobar_right = width - skipMedium;
		if (undo != null && undo.getVisibility() != GONE) {
			undo.layout(undobar_left, undobar_bottom - undo.getMeasuredHeight(), undobar_left + undo.getMeasuredWidth(), undobar_bottom);
		}
		if (redo != null && redo.getVisibility() != GONE) {
			redo.layout(undobar_right - redo.getMeasuredWidth(), undobar_bottom - redo.getMeasuredHeight(), undobar_right, undobar_bottom);
		}
		if (backdrop.getVisibility() != GONE) {
			backdrop.layout(0, 0, width, height);
		}
		if (toolbar != null) {
			// The toolbar uses its measured height, which can exceed toolbar_height, so it can
			// then overlap the bottom of the sketch.
			toolbar.layout(0, height - toolbar.getMeasuredHeight(), width, height);
		}
	 }
    
	public void setOnBackdropClick(OnClickListener click) {
		// Only a change of listener has any effect; a non-null one shows the backdrop and hides
		// undo and redo, null reverses both.
		if (backdrop_click != click) {
			backdrop_click = click;
			final View backdrop = getChildAt(BACKDROP);
			backdrop.setOnClickListener(backdrop_click);
			backdrop.setVisibility(backdrop_click != null ? VISIBLE : GONE);
			View undo = getChildAt(UNDO);
			if (undo != null) {
				undo.setVisibility(backdrop_click == null ? VISIBLE : GONE);
			}
			View redo = getChildAt(REDO);
			if (redo != null) {
				redo.setVisibility(backdrop_click == null ? VISIBLE : GONE);
			}
		}
	}
    
    
    public View getUndo() {
    	return getChildAt(UNDO);
    }
    
    public View getRedo() {
    	return getChildAt(REDO);
    }
    
    /**
     * Each getter casts its child; a child of another type at that index throws
     * ClassCastException.
     */
    public EnToggleBar getLayerSelector() {
    	return (EnToggleBar) getChildAt(LAYER_SELECTOR);
    }
    
    public EnSketchView getSketch() {
    	return (EnSketchView) getChildAt(SKETCH);
    }
}
