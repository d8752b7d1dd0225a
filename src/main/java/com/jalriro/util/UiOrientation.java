/*
 * Repositions and rotates views when the device orientation changes. Each OrientableView carries
 * three alternative layout params, and setOrientation picks one set through an
 * OrientationPreference, forcing bottom at side angles. It animates rotation from the previous
 * display angle to the new one. Display angles add the screen rotation, read once at construction,
 * and then mirror side angles. Views given to setRotateOnlyViews are rotated but never relaid out.
 */
package com.jalriro.util;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import java.util.List;

public class UiOrientation
{
	public static class OrientableView
	{
		public final RelativeLayout.LayoutParams left_lp;
		public final RelativeLayout.LayoutParams bottom_lp;
		public final RelativeLayout.LayoutParams right_lp;
		public final View view;
		/**
		 * MATCH_ORIENTATION views are animated on each angle change; NO_ROTATE views only receive
		 * new layout params.
		 */
		public final OrientableViewRotation rotation;

		public OrientableView(View view,
		                      RelativeLayout.LayoutParams left_lp,
		                      RelativeLayout.LayoutParams bottom_lp,
		                      RelativeLayout.LayoutParams right_lp,
		                      OrientableViewRotation rotation)
		{
			this.view = view;
			this.left_lp = left_lp;
			this.bottom_lp = bottom_lp;
			this.right_lp = right_lp;
			this.rotation = rotation;
		}
	}

	public enum OrientableViewRotation
	{
		MATCH_ORIENTATION,
		NO_ROTATE,
	}

	public enum OrientationPreference
	{
		left {
			public RelativeLayout.LayoutParams extract(OrientableView layout) {
				return layout.left_lp;
			}
		},
		bottom {
			public RelativeLayout.LayoutParams extract(OrientableView layout) {
				return layout.bottom_lp;
			}
		},
		right {
			public RelativeLayout.LayoutParams extract(OrientableView layout) {
				return layout.right_lp;
			}
		};

		abstract public RelativeLayout.LayoutParams extract(OrientableView layout);
	}

	OrientationPreference preference;
	OrientableView[] orientable_views;
	List<View> rotate_only_views;
	/**
	 * Screen rotation in degrees, added to every incoming angle; it is set only in the
	 * constructor.
	 */
	int offset;

	public UiOrientation(Context context,
	                     OrientationPreference preference,
	                     OrientableView... layouts)
	{
		this.preference = preference;
		this.orientable_views = layouts;
		this.offset = getOffset(context);
	}

	private int getOffset(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screen_rotation = wm.getDefaultDisplay().getRotation();
		// Display.getRotation returns a Surface.ROTATION_* index from 0 to 3; e.g. ROTATION_90 (1)
		// yields 90.
		return screen_rotation * 90;
	}

	public void setOrientation(int prev_orientation_angle, int orientation_angle) {
		final int angle        = getDisplayAngle(orientation_angle);
		final int previousAngle = getDisplayAngle(prev_orientation_angle);
		// Side angles, those not a multiple of 180, always use bottom params; otherwise the
		// configured preference applies, and right is used when that preference is null.
		final OrientationPreference override =
				(angle % 180 != 0) ? OrientationPreference.bottom
				                              : this.preference;

		for (OrientableView orientable:orientable_views) {
			RelativeLayout.LayoutParams lp =
					(override == null ? OrientationPreference.right : override).extract(orientable);
			orientable.view.setLayoutParams(lp);
			if (previousAngle != angle && orientable.rotation == OrientableViewRotation.MATCH_ORIENTATION) {
				animate(orientable.view, previousAngle, angle);
			}
		}

		// Stays null until setRotateOnlyViews is called.
		if (rotate_only_views != null) {
			for (View view : rotate_only_views) {
				if (previousAngle != angle) {
					animate(view, previousAngle, angle);
				}
			}
		}
	}

	private int getDisplayAngle(int orientation_angle) {
		// e.g. offset 90 with sensor angle 0 gives 90, which mirrors to 270.
		return mirrorHorizontalAngle(this.offset + orientation_angle);
	}

	private int mirrorHorizontalAngle(int angle) {
		int mirrored_angle = angle;
		// Side angles flip by 180; e.g. 90 gives 270 and 450 gives (630 % 360) = 270. Angles of 0,
		// 180 and 360 pass through unchanged, so results are not always below 360.
		if (angle % 180 != 0) {
			mirrored_angle = (angle + 180) % 360;
		}
		return mirrored_angle;
	}

	private static void animate(View view, int from, int to) {
		if (from == to) {
			return;
		}
		// Rotates around the view centre over 300 ms. Fill-after holds the final angle once the
		// animation ends, and clearing first replaces any rotation still attached.
		RotateAnimation rotate = new RotateAnimation(from, to,
		                                             RotateAnimation.RELATIVE_TO_SELF, 0.5f,
		                                             RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(300);
		rotate.setFillEnabled(true);
		rotate.setFillAfter(true);
		view.clearAnimation();
		view.setAnimation(rotate);
	}

	public void setRotateOnlyViews(List<View> views){
		this.rotate_only_views = views;
	}
}
