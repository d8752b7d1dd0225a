/*
 * Shows a series of pictures in a pager and lets the user mark spots on each one, then reports
 * those spots as JSON. setPictures hands the picture JSON to TapsPageFragment, which builds a
 * TapsAdapter of TapEntry objects; each TapFragment loads its bitmap in the background and shows
 * it through a TapOverlayDrawable. The drawable and the fragment share one TapEntry.taps list, so
 * a tap added or removed in the fragment shows on the next draw. Each change reports +1 or -1 to
 * the page fragment, which keeps a running count for the usage message and sends "done" with the
 * taps or "back".
 */
package com.jalriro.page;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.imagezoom.ImageViewTouch;
import com.jalriro.imagezoom.ImageViewTouchBase;
import com.jalriro.imagezoom.graphics.FastBitmapDrawable;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.model.picture.bitmap.RefBitmap;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.pictureviewer.PictureViewerTask;
import com.jalriro.ui.EnViewPager;
import com.jalriro.ui.brand.Brand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class TapsPage extends BasePage {
	/***************************/
	/******* inner class *******/
	/***************************/
	static class TapEntry {
		/**
		 * Built from one element of the picture JSON array and shared by the adapter, the fragment
		 * for its page and the overlay drawable.
		 */
		final Picture picture;
		/**
		 * Tap points in bitmap pixel coordinates; starts empty and is filled only by user taps.
		 */
		final ArrayList<PointF> taps;

		TapEntry(JSONObject json) {
			picture = new Picture(json);
			taps = new ArrayList<>();
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	public static class TapOverlayDrawable extends FastBitmapDrawable {
		/**
		 * Tap radius as a fraction of the picture's shorter side, floored by the tapMinRadius
		 * dimension.
		 */
		static final float RADIUS_SCALE = 0.0125f;// 1.25%
		static final String TAG = "TapsOverlayDrawable";

		final float min_radius;
		final List<PointF> taps;
		final Paint fill;
		final Paint stroke;

		public TapOverlayDrawable(Resources res, Bitmap bitmap, List<PointF> taps) {
			super(bitmap);
			min_radius = res.getDimension(R.dimen.tapMinRadius);
			this.taps = taps;
			fill = new Paint();
			fill.setStyle(Paint.Style.FILL);
			fill.setAntiAlias(true);
			fill.setColor(Brand.getPrimary());
			stroke = new Paint();
			stroke.setStyle(Paint.Style.STROKE);
			stroke.setAntiAlias(true);
			stroke.setColor(res.getColor(R.color.enWhite));
			stroke.setStrokeWidth(res.getDimension(R.dimen.tapStrokeWidth));
		}

		@Override
		public void draw(Canvas canvas) {
			super.draw(canvas);
			Rect bounds = getBounds();
			int width = bounds.width();
			int height = bounds.height();
			final float tap_radius = getTapRadius(width, height);
			for (PointF point : taps) {
				// Only points past the right or bottom edge are skipped; such a point is logged
				// and the remaining points are still drawn.
				if (point.x > width || point.y > height) {
					Log.e(TAG, "tap off picture: (" + point.x + ", " + point.y + ")");
					continue;
				}
				RectF arc = new RectF(point.x - tap_radius, point.y - tap_radius,
						point.x + tap_radius, point.y + tap_radius);
				// Filled disc first, then the white outline on top of it, so the outline stays
				// visible over the fill.
				canvas.drawArc(arc, 0f, 360f, true, fill);
				canvas.drawArc(arc, 0f, 360f, true, stroke);
			}
		}

		/**
		 * Example: an 800x600 bitmap gives 0.0125 * 600 = 7.5 px, used only if it exceeds
		 * min_radius; onSingleTapConfirmed also uses this for hit testing.
		 */
		float getTapRadius(int width, int height) {
			return Math.max(min_radius, RADIUS_SCALE * Math.min(width, height));
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	@SuppressLint("ValidFragment")
	public static class TapFragment extends Fragment implements ImageViewTouch.OnImageViewTouchSingleTapListener {
		/** alow taps to be missed by about 2x the circle radius */
		static final float SLOP_SCALE = 2.0f;

		/** called when the count of taps changes */
		interface OnCountChanged {
			void onCountChanged(int d);
		}

		/** notified when the count of taps changes */
		final OnCountChanged on_count_changed;

		/** entry for this fragment */
		final TapEntry entry;

		/** the image used for capture */
		ImageViewTouch image = null;

		/** progress bar used when loading */
		ProgressBar loading = null;

		/** the running task */
		Future<?> task = null;

		/** async fetched bitmap */
		RefBitmap bitmap = null;

		TapFragment(OnCountChanged on_count_changed, TapEntry entry) {
			this.on_count_changed = on_count_changed;
			this.entry = entry;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			View root = inflater.inflate(R.layout.page_taps_entry, container, false);
			image = (ImageViewTouch) root.findViewById(R.id.page_taps_entry_image);
			loading = (ProgressBar) root.findViewById(R.id.page_taps_entry_loading);
			image.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
			image.setDoubleTapEnabled(false);
			image.setSingleTapListener(this);
			// Any load still running from an earlier view is cancelled and any bitmap still held
			// is released before a new load starts, so only one task and one bitmap belong to this
			// fragment.
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			if (bitmap != null) {
				bitmap.decrement();
				bitmap = null;
			}
			// Loads the entry's picture on Picture.threadpool; the handle is kept so onCreateView
			// or onDestroyView can cancel it.
			task = Picture.threadpool.submit(new PictureViewerTask(getActivity(), entry.picture, 0,
					new PictureViewerTask.OnPictureViewerDone() {
						@Override
						public void onPictureViewerDone(RefBitmap in) {
							// Releases any bitmap already held before taking the new one, so only
							// one is held at a time.
							if (bitmap != null) bitmap.decrement();
							bitmap = in;
							task = null;
							if (loading != null) loading.setVisibility(View.INVISIBLE);
							// The view may have been destroyed while loading; image and loading
							// are null then, and the new bitmap is released at once instead of
							// being shown.
							if (bitmap != null && loading != null && image != null) {
								image.setImageDrawable(new TapOverlayDrawable(
										loading.getContext().getResources(),
										bitmap.getBitmap(),
										entry.taps), null, -1f, -1f);
								image.setVisibility(View.VISIBLE);
								image.startAnimation(Jalriro.fadeInAnimation());
							} else if (bitmap != null) {
								bitmap.decrement();
								bitmap = null;
							}
						}
					}));
			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// Detaches the bitmap from the view before the bitmap is released below.
			image.setImageBitmap(null);
			image = null;
			loading = null;
			if (task != null) {
				task.cancel(true);
				task = null;
			}
			if (bitmap != null) {
				bitmap.decrement();
				bitmap = null;
			}
		}

		@Override
		public void onSingleTapConfirmed(MotionEvent e) {
			// no image or no drawable - abort
			if (image == null) return;
			// Before the bitmap has loaded the drawable is null and the tap is ignored; once
			// loaded it is always the TapOverlayDrawable set in onCreateView.
			TapOverlayDrawable drawable = (TapOverlayDrawable) image.getDrawable();
			if (drawable == null) return;

			final int width = drawable.getIntrinsicWidth();
			final int height = drawable.getIntrinsicHeight();

			// get the x,y location of the tap
			float[] values = new float[9];
			image.getImageMatrix().getValues(values);
			float x = e.getX();
			float y = e.getY();

			// Maps the touch from view coordinates to bitmap pixels by undoing the matrix
			// translation and scale, e.g. touch x 240 with MTRANS_X 40 and MSCALE_X 0.5 gives (240
			// - 40) / 0.5 = 400. Taps outside the bitmap are then dropped.
			x -= values[Matrix.MTRANS_X];
			x /= values[Matrix.MSCALE_X];

			y -= values[Matrix.MTRANS_Y];
			y /= values[Matrix.MSCALE_Y];

			// bad touch
			if (x < 0 || y < 0 || x >= width || y >= height) return;

			// try to remove this circle
			boolean removed = false;
			// Hit area is twice the drawn radius, so a tap within 15 px of a circle drawn at 7.5
			// px removes it.
			final float tap_radius = SLOP_SCALE * drawable.getTapRadius(width, height);
			Iterator<PointF> iter = entry.taps.iterator();
			while (iter.hasNext()) {
				PointF circle = iter.next();
				// Only the first circle within range is removed, even if several overlap the tap.
				if (PointF.length(circle.x - x, circle.y - y) < tap_radius) {
					iter.remove();
					removed = true;
					on_count_changed.onCountChanged(-1);
					break;
				}
			}

			// No circle was hit, so the tap becomes a new point.
			if (!removed) {
				entry.taps.add(new PointF(x, y));
				on_count_changed.onCountChanged(+1);
			}
			// Redraws so the drawable picks up the changed shared list.
			image.invalidate();
		}

		/**
		 * Gives the pager a way to ask the zoomable picture whether it can still scroll before the
		 * pager takes a horizontal drag.
		 */
		public static EnViewPager.CanScroll canScrollHook() {
			return new EnViewPager.CanScroll() {
				@Override
				public boolean shouldIntercept(View v) {
					return v.getId() == R.id.page_taps_entry_image;
				}

				@Override
				public boolean canScroll(View v, int dx) {
					ImageViewTouch image = (ImageViewTouch) v;
					// Only the sign of dx is passed on; a dx of 0 is treated as -1.
					return image.canScroll(dx > 0 ? +1 : -1);
				}
			};
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	static class TapsAdapter extends EnViewPager.Adapter {
		static final String TAG = "TapsAdapter";

		/** called when one of the pages reports a tap count change */
		final TapFragment.OnCountChanged on_count_changed;

		/** the data backing all of this object */
		final ArrayList<TapEntry> data = new ArrayList<>();

		@SuppressWarnings("SameParameterValue")
		TapsAdapter(TapFragment.OnCountChanged on_count_changed, FragmentManager fm) {
			super(fm);
			this.on_count_changed = on_count_changed;
		}

		/**
		 * Replaces all entries with one new TapEntry per array element, each with no taps, then
		 * refreshes the pager.
		 */
		public void setData(JSONArray json_data) {
			final int count = json_data.length();
			data.clear();
			data.ensureCapacity(count);
			for (int i = 0; i < count; i++) {
				data.add(new TapEntry(json_data.optJSONObject(i)));
			}
			notifyDataSetChanged();
		}

		/**
		 * Outer array has one element per picture in pager order, each an array of {x, y} objects
		 * rounded to whole pixels, e.g. tap (12.6, 3.4) becomes {"x":13,"y":3}. If a put fails,
		 * the error is logged and the array built so far is returned.
		 */
		public JSONArray toJSON() {
			JSONArray json = new JSONArray();
			try {
				for (TapEntry entry : data) {
					JSONArray json_entry = new JSONArray();
					for (PointF tap : entry.taps) {
						JSONObject json_tap = new JSONObject();
						json_tap.put("x", Math.round(tap.x));
						json_tap.put("y", Math.round(tap.y));
						json_entry.put(json_tap);
					}
					json.put(json_entry);
				}
			} catch (JSONException e) {
				Log.e(TAG, "toJSON failed", e);
			}
			return json;
		}

		@Override
		public int getNup() {
			return 1;
		}

		@Override
		public Fragment getItem(int i) {
			// Each page gets the shared TapEntry rather than a copy, so taps survive recreation of
			// the page fragment.
			return new TapFragment(on_count_changed, data.get(i));
		}

		@Override
		public int getCount() {
			return data.size();
		}
	}

	/****************************/
	/******* inner class ********/
	/****************************/
	public static class TapsPageFragment extends BaseFragment implements TapFragment.OnCountChanged {
		/** possible pointer back to our parent */
		private TapsPage parent;

		/** message describing the usage */
		TextView message = null;

		/** the viewpager used to scroll between images */
		EnViewPager pager = null;

		/** the adapter used by the pager */
		TapsAdapter adapter = null;

		/** the count of taps so far */
		int count = 0;

		/** the data we were initialized with */
		JSONArray json_data = null;

		/** the original index we should show */
		int index = 0;

		/** entries with their taps, kept across view recreation */
		ArrayList<TapEntry> entries = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			View root = inflater.inflate(R.layout.page_taps, container, false);
			message = (TextView) root.findViewById(R.id.page_taps_message);
			// Delta 0 leaves the count unchanged and only refreshes the message text.
			onCountChanged(0); // fake ping to update the message
			root.findViewById(R.id.page_taps_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.trigger("back");
				}
			});
			root.findViewById(R.id.page_taps_done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerDone();
				}
			});
			// A new adapter is created with each view and starts with no entries; updatePager
			// fills it.
			adapter = new TapsAdapter(this, getChildFragmentManager());
			pager = (EnViewPager) root.findViewById(R.id.page_taps_pager);
			pager.setPagerButtons(root.findViewById(R.id.page_taps_prev),
					root.findViewById(R.id.page_taps_next));
			pager.setCanScrollHook(TapFragment.canScrollHook());
			updatePager();
			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			message = null;
			// Saves the page being viewed so updatePager can restore it when the view is created
			// again.
			if (pager != null) index = pager.getCurrentItem();
			pager = null;
			adapter = null;
		}

		@Override
		public void onCountChanged(int d) {
			// Running total of taps over all pictures, reset only by setPictures.
			this.count += d;
			if (message != null) {
				Resources res = message.getContext().getResources();
				CharSequence msg;
				// Zero and one taps use their own strings; any other count, including negative, is
				// formatted into the adapter_n_assets string.
				switch (count) {
					case 0:
						msg = res.getText(R.string.tap_photo_to_start_adding_assets);
						break;
					case 1:
						msg = res.getText(R.string.adding_1_asset);
						break;
					default:
						msg = String.format(res.getText(R.string.adding_n_assets).toString(), count);
						break;
				}
				message.setText(msg);
			}
		}

		/** set the pictures being shown */
		void updatePager() {
			// Does nothing until both the view and the pictures exist; onCreateView and
			// setPictures each call it, so whichever comes last fills the pager.
			if (pager == null || json_data == null) return;
			// First fill builds entries from the JSON and keeps those same TapEntry objects in
			// entries.
			if (entries == null) {
				adapter.setData(json_data);
				entries = new ArrayList<>(adapter.data);
			} else {
				// The view was recreated: the new, empty adapter gets the kept entries back, so
				// earlier taps are not lost.
				adapter.data.addAll(entries);
				adapter.notifyDataSetChanged();
			}
			pager.setAdapter(adapter);
			pager.setCurrentItem(index);
		}

		void triggerDone() {
			// Without a view there is no adapter and "done" is not sent.
			if (adapter != null) {
				parent.trigger("done", adapter.toJSON());
			}
		}
	}

	/***************************/
	/******* TapsPage **********/
	/***************************/
	private TapsPageFragment fragment = new TapsPageFragment();

	/**
	 * The fragment needs this link to send "back" and "done".
	 */
	public TapsPage() {
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

    /**
     * Runs on the UI thread because it changes fragment state and views.
     */
    public void setPictures(final JSONArray pictures, final long picture_index) {
        EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.json_data = pictures;
				// The long index is cast to int for the pager.
				fragment.index = (int) picture_index;
				// Clearing entries and count makes updatePager rebuild from the new JSON and drops
				// all earlier taps; onCountChanged(0) then resets the message.
				fragment.entries = null;
				fragment.count = 0;
				fragment.onCountChanged(0);
				fragment.updatePager();
			}
		});
    }
}
