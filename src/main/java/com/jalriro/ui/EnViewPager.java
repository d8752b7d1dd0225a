/*
 * A ViewPager that waits until it is attached to a window before installing its adapter, and
 * restores the last page that was set while idle. It can show or hide optional previous and next
 * buttons so that neither appears at an end of the pager. Touch dispatch measures each gesture
 * and, once the gesture passes the touch slop and is more horizontal than vertical, stops the
 * parent from intercepting, so horizontal swipes stay with the pager. A CanScroll hook can replace
 * the child-scroll check, and the nested Adapter records live fragments by container and position.
 */
package com.jalriro.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class EnViewPager extends SupportViewPager {
	public interface CanScroll {
		public boolean shouldIntercept(View v);
		public boolean canScroll(View v, int direction);
	}

	/**
	 * Gesture state for dispatchTouchEvent, reset on each ACTION_DOWN.
	 */
	float start_x;
	float start_y;
	float x_distance;
	float y_distance;
	boolean window_attached = false;
	/**
	 * Last page accepted by setCurrentItem, reapplied when a pending adapter is installed.
	 */
	int adapter_currentitem = 0;
	Adapter pending_adapter = null;
	View next = null;
	View prev = null;
	CanScroll can_scroll_hook = null;
	int touch_slop;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x, y;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			y_distance = x_distance = 0;
			start_x = ev.getX();
			start_y = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			x = ev.getX();
			y = ev.getY();
			// Each move adds its distance from the start point, not from the previous event. For
			// example, with start_x at 100 and moves to 105 and then 108, x_distance becomes 5 + 8
			// = 13, which passes a touch slop of 8.
			x_distance += Math.abs(x - start_x);
			y_distance += Math.abs(y - start_y);
			boolean hotMess = (x_distance > touch_slop
				|| y_distance > touch_slop);
			// The parent is blocked only when the sideways total exceeds the vertical total;
			// otherwise the parent may still take a vertical scroll.
			if (hotMess && x_distance > y_distance) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public EnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touch_slop = ViewConfiguration.get(context).getScaledTouchSlop();
		setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageSelected(int pos) {
				updateIndicators(pos);
			}
		});
	}

	/**
	 * The adapter is installed only once the view is attached. Clearing pending_adapter afterwards
	 * keeps a later reattach from installing it again.
	 */
	void flushAdapter() {
		if (pending_adapter != null && window_attached) {
			super.setAdapter(pending_adapter);
			setCurrentItem(adapter_currentitem, false);
			updateIndicators(adapter_currentitem);
			pending_adapter = null;
		}
	}

	@Override
    public void setAdapter(PagerAdapter pagerAdapter) {
		// Only the nested Adapter type is accepted; any other PagerAdapter throws.
		if (!(pagerAdapter instanceof Adapter)) {
			throw new RuntimeException("EnViewPager only accepts PicturePagerAdapter");
		}
		setAdapter((Adapter)pagerAdapter);
	}

	public void setAdapter(Adapter adapter) {
		// An adapter set before attachment stays pending until onAttachedToWindow calls
		// flushAdapter.
		pending_adapter = adapter;
		flushAdapter();
	}

	public void setCanScrollHook(CanScroll can_scroll_hook) {
		this.can_scroll_hook = can_scroll_hook;
	}

	@Override
	protected void onAttachedToWindow() {
		// The flag is set before flushAdapter runs, so a pending adapter can be installed on this
		// attach.
		window_attached = true;
		super.onAttachedToWindow();
		flushAdapter();
	}

	@Override
	protected void onDetachedFromWindow() {
		window_attached = false;
		super.onDetachedFromWindow();
	}

	@Override
	public void setCurrentItem(int item) {
		// Single-argument calls always jump to the page without smooth scrolling.
		setCurrentItem(item, false);
	}

	@Override
    public void setCurrentItem(int item, boolean smoothScroll) {
		// Requests made while the pager is dragging or settling are ignored, and
		// adapter_currentitem keeps its old value.
		if (mScrollState == SupportViewPager.SCROLL_STATE_IDLE) {
			super.setCurrentItem(item, smoothScroll);
			adapter_currentitem = item;
		}
	}

	/**
	 * Both views must be non-null, because click listeners are set on them directly.
	 */
	public void setPagerButtons(View prev, View next) {
		this.prev = prev;
		this.next = next;
		prev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageLeft();
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pageRight();
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// A visibility change also shows or hides the buttons.
		updateIndicators(getCurrentItem());
	}

	void dataSetChanged() {
		super.dataSetChanged();
		// The page count may have changed, so the buttons are updated again.
		updateIndicators(getCurrentItem());
	}

	private void updateIndicators(int pos) {
		// Both buttons are hidden while the pager is not visible. prev is hidden on page 0, and
		// next is hidden on the last page or when there is no adapter. For example, with 5 pages
		// and pos 4, next is GONE and prev is VISIBLE.
		boolean gone = getVisibility() != View.VISIBLE;
		if (prev != null) {
			prev.setVisibility(gone || pos == 0
				? View.GONE : View.VISIBLE);
		}
		if (next != null) {
			next.setVisibility(gone || getAdapter() == null || pos == getAdapter().getCount()-1
				? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void nukeItems() {
		super.nukeItems();
		// The buttons are updated again after the items are cleared.
		updateIndicators(getCurrentItem());
	}

	/**
	 * Lets the scroll hook decide for the views it intercepts;
	 * all other views fall back to the default ViewPager check.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// The hook receives dx as its direction argument; checkV, x and y are not passed to it.
		if (can_scroll_hook != null && can_scroll_hook.shouldIntercept(v)) {
			return can_scroll_hook.canScroll(v, dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	public static abstract class Adapter extends FragmentPagerAdapter {
		/**
		 * The outer key is the container view's id and the inner key is the page position.
		 */
		private SparseArray<SparseArray<Fragment>> active_fragments = new SparseArray<>();

		public Adapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int i) {
			Fragment f = (Fragment)super.instantiateItem(container, i);
			int cid = container.getId();
			// Each container's inner map is created the first time that container instantiates a
			// page.
			if (active_fragments.get(cid) == null) {
				active_fragments.put(cid, new SparseArray<Fragment>());
			}
			active_fragments.get(cid).put(i, f);
			return f;
		}

		@Override
		public void destroyItem(ViewGroup container, int i, Object item) {
			super.destroyItem(container, i, item);
			int cid = container.getId();
			// The guard covers a container that never instantiated a page here.
			if (active_fragments.get(cid) != null) {
				active_fragments.get(cid).remove(i);
			}
		}

		/**
		 * Returns null when the container was never used or the page at i has been destroyed.
		 */
		public Fragment getActiveFragment(View container, int i) {
			SparseArray<Fragment> f = active_fragments.get(container.getId());
			return (f != null ? f.get(i) : null);
		}

		public abstract int getNup();
	}
}
