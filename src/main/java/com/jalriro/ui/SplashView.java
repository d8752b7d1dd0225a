/*
 * Plays a two-phase splash animation drawn from two bitmap drawables. Phase 1 reveals the first
 * image through a pie-shaped clip that sweeps from the centre around to a full ellipse. Phase 2
 * draws the second image with a band near the centre cut out, and the band shrinks toward its left
 * edge until the whole image shows. An AnimatorSet drives setPhase1 and then setPhase2 through
 * their property names, and the ready listener is notified when the set ends; start must be called
 * to run the animation.
 */
package com.jalriro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.jalriro.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class SplashView extends View {

    public interface OnReadyListener {
        void onReady();
    }
    
    private final Drawable phase1Drawable;
    private final Drawable phase2Drawable;
    private final Path clipPath = new Path();
    
	private RectF bounds;
	private OnReadyListener listener;
	private AnimatorSet svgAnimator;
	private float phase1 = 0.0f;
	private float phase2 = 0.0f;
	private int duration;

    public SplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Canvas.clipPath is not supported with hardware acceleration before API 18, so those
        // versions draw in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        phase1Drawable = ContextCompat.getDrawable(getContext(), R.drawable.jalriro_new_e_nostem);
        phase2Drawable = ContextCompat.getDrawable(getContext(), R.drawable.jalriro_new_e);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SplashView, defStyle, 0);
        // The default is 2000 ms. Phase 2 runs for a quarter of the duration, so the default total
        // is 2000 + 500 = 2500 ms.
        duration = a.getInt(0, 2000);
        a.recycle();
        
        init();
    }
    
    private void init() {
    	bounds = new RectF();
    	
    	svgAnimator = new AnimatorSet();
		// The names "phase1" and "phase2" resolve to setPhase1 and setPhase2 by reflection, so
		// renaming those setters would stop the animation.
		ObjectAnimator phase1Animation = ObjectAnimator.ofFloat(this, "phase1", 0, 1).setDuration(duration);
		ObjectAnimator phase2Animation = ObjectAnimator.ofFloat(this, "phase2", 0, 1).setDuration(duration / 4);
		phase1Animation.setInterpolator(new AccelerateInterpolator());
		phase2Animation.setInterpolator(new LinearInterpolator());
		svgAnimator.playSequentially(phase1Animation, phase2Animation);
		svgAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				invokeReadyListener();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
    }

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // Bounds must be set before drawing, since onDraw derives every clip from them.
        bounds.set(0f, 0f, w, h);
        
        phase1Drawable.setBounds(0, 0, w, h);
        phase2Drawable.setBounds(0, 0, w, h);
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
        final float ctrX = bounds.centerX();
        final float ctrY = bounds.centerY();
        canvas.save();
        // The wedge runs from the centre to the right edge, then clockwise along the oval. For
        // example, phase1 = 0.25 sweeps 90 degrees, from the 3 o'clock to the 6 o'clock position.
        if (phase1 < 1f) {
            clipPath.rewind();
            clipPath.moveTo(ctrX, ctrY);
            clipPath.lineTo(bounds.right, ctrY);
            clipPath.arcTo(bounds, 0, phase1 * 360);
            clipPath.close();
            
            canvas.clipPath(clipPath);
            // The cast requires both drawables to be BitmapDrawable; any other type throws
            // ClassCastException.
            canvas.drawBitmap(((BitmapDrawable) phase1Drawable).getBitmap(), null, bounds, null);
        } else if (phase2 < 1f) {
        	// For a 400x400 view with phase2 at 0.5: y0 = 181.25, y1 = 201, x0 = 120, x1 = 300 and
        	// dist = 180. That gives left = 90 and right = 210, so x from 120 to 210 is hidden.
        	float y0   = ctrY - 0.046875f * bounds.height();
        	float y1   = ctrY + 1;
        	float x0   = ctrX - 0.2f * bounds.width();
        	float x1   = bounds.left + 0.75f * bounds.width();
        	float dist = x1 - x0;
        	float left = (1f - phase2) * dist;
        	float right = x0 + left;
        	canvas.clipRect(x0, y0, right, y1, Region.Op.DIFFERENCE);
        	canvas.drawBitmap(((BitmapDrawable) phase2Drawable).getBitmap(), null, bounds, null);
        } else {
            canvas.drawBitmap(((BitmapDrawable) phase2Drawable).getBitmap(), null, bounds, null);
        }
        canvas.restore();
    }

    public void start() {
        // Calls made while the animation is running are ignored, but a finished animation can be
        // started again.
        if (!svgAnimator.isRunning()) {
            svgAnimator.start();
        }
    }

	public void setOnReadyListener(OnReadyListener listener) {
		this.listener = listener;
	}

	public void setPhase1(float value) {
        // Each animation frame stores the new value and invalidates the view, which triggers
        // onDraw.
        phase1 = value;
        invalidate();
    }
	
    public void setPhase2(float value) {
        phase2 = value;
        invalidate();
    }
	
	private void invokeReadyListener() {
		if (listener != null) {
			listener.onReady();
		}
	}
}
