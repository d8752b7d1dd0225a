package com.jalriro.ui.sketch;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalriro.imagezoom.UnboundedImageViewTouch;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.model.sketch.SketchDeviceConfig;
import com.jalriro.model.sketch.TouchDispatcher;
import com.jalriro.model.sketch.matrix.UnboundedImageViewContainer;
import com.jalriro.page.internal.BasePage;

import org.json.JSONObject;

/**
 * Hosts a zoomable image view whose drawable is the sketch canvas. Touches go first to the drawing
 * and then to the zoom view.
 */
public class EnSketchView extends FrameLayout
{
    private static final String LOG_TAG = "SketchView";
    private static final boolean LOG_ENABLED = false;
    
    final UnboundedImageViewTouch image_view; 

    EnSketchViewDrawable drawable;
    final DisplayMetrics metrics = new DisplayMetrics();
	final TouchDispatcher dispatcher;
	BasePage parent;	
	boolean editable = false;

    public EnSketchView(Context context, AttributeSet attrs) {
        super(context, attrs);       
        
        image_view = new UnboundedImageViewTouch(context);
        addView(image_view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mgr.getDefaultDisplay().getMetrics(metrics);
        
        // ensure we only grab 1 touch
		dispatcher = new TouchDispatcher(
			new TouchDispatcher.Listener() {
				@Override public boolean filter(MotionEvent event) {
					return event.getActionMasked() != MotionEvent.ACTION_POINTER_DOWN || event.getPointerCount() <= 1;
				}
				@Override public boolean dispatch(MotionEvent event) {
		        	// The drawable is null until setParent runs, so touches before that would
		        	// fail. In practice they are blocked while editable is false.
		        	return drawable.handleTouchEvent(event);
				}
			},
			new TouchDispatcher.Listener() {
				@Override public boolean dispatch(MotionEvent event) {
					return image_view.dispatchTouchEvent(event);
				}
			}
		);
    }
    
    public void setCenterOnBoundsPadding(float padding) {
    	image_view.setCenterOnBoundsPadding(padding);
    }
    
    /**
     * This must be called before any setter that delegates to the drawable, since it creates the
     * drawable. Each call replaces the drawable with a new one.
     */
    public void setParent(BasePage parent, boolean editable) {
    	this.parent = parent;
    	this.editable = editable;
    	this.drawable = new EnSketchViewDrawable(new SketchDeviceConfig(getContext()), parent, new UnboundedImageViewContainer(image_view));
        image_view.setScaleType(ImageView.ScaleType.MATRIX);
        if (!editable) {
        	setGridVisible(false);
        }
        image_view.setImageDrawable(drawable);
    }
    
    @Override public boolean dispatchTouchEvent(MotionEvent event)
    {
    	// While not editable, the view consumes no touches at all, including zoom and pan.
    	return editable && dispatcher.onTouchEvent(event);
    }

    public void setOverlay(JSONObject overlay)
	{
		drawable.setOverlay(overlay);
	}
	
	public void centre()
	{
		image_view.centreOnBounds();
	}
	
	public void setGridVisible(boolean value)
	{
		drawable.setGridVisible(value);
	}
	
	/*
	 * Sets whether the background image should be drawn.
	 */
	public void setDrawBackground(boolean value) {
		drawable.setDrawBackground(value);
	}
	
	/**
	 * Sets the text which is drawn over the top of the zoomable canvas.
	 * @param text Text to draw
	 */
	public void setOverlayText(String text)
	{
		drawable.setOverlayText(text);		
	}
	/**
	 * Sets the matrix for how the image should be drawn
	 */
	public void setDrawMatrix(Matrix matrix) {
        image_view.setDrawMatrix(matrix);
	}
	/**
	 * return the draw matrix of this image view
	 * @return Matrix
	 */
	public Matrix getDrawMatrix() {
		return image_view.getDrawMatrix();
	}
	/**
	 * Returns the drawing canvas drawable being contained
	 * by this class.
	 */
	public EnSketchViewDrawable getDrawable() {
		return drawable;
	}	
	/**
	 * Hands this bitmap to the drawable as the background and recentres the view.
	 */
	public void takeBackground(RefBitmap.Unique background) {
		// Per the type name, the drawable takes the single reference. Centring afterwards fits the
		// view to the new image bounds.
		drawable.takeBackground(background);
		centre();
    }
}
