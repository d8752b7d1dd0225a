package com.jalriro.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The support library's ViewPager with the parts EnViewPager needs that ViewPager keeps to
 * itself: the scroll state, paging one page left or right, a hook for adapter data changes, and
 * dropping every page.
 */
public class SupportViewPager extends ViewPager {
	/** The pager's scroll state, one of the SCROLL_STATE_ constants. */
	protected int mScrollState = SCROLL_STATE_IDLE;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataSetChanged();
		}
	};

	public SupportViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A listener of its own, so it keeps working whatever setOnPageChangeListener is given.
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// The listener is added in the constructor, so the state is tracked from the first
				// scroll.
				mScrollState = state;
			}
		});
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		PagerAdapter old = getAdapter();
		if (old != null) {
			// The old adapter is unregistered so its later changes no longer reach dataSetChanged.
			old.unregisterDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
	}

	/**
	 * Called when the adapter reports a data change, after the pager has already updated its
	 * pages for it.
	 */
	void dataSetChanged() {
	}

	/** Smooth-scrolls one page left; false on the first page. */
	boolean pageLeft() {
		if (getCurrentItem() > 0) {
			setCurrentItem(getCurrentItem() - 1, true);
			return true;
		}
		return false;
	}

	/** Smooth-scrolls one page right; false on the last page or without an adapter. */
	boolean pageRight() {
		// An empty adapter gives getCount() - 1 = -1, so page 0 is not below it and the call
		// returns false.
		if (getAdapter() != null && getCurrentItem() < getAdapter().getCount() - 1) {
			setCurrentItem(getCurrentItem() + 1, true);
			return true;
		}
		return false;
	}

	/**
	 * Destroys every page and has the adapter build them again, staying on the current page.
	 */
	public void nukeItems() {
		PagerAdapter adapter = getAdapter();
		if (adapter != null) {
			// The page is read first, because setting the adapter again starts at page 0.
			int item = getCurrentItem();
			// Taking the adapter away destroys all items; setting it again instantiates anew.
			// ViewPager's own setAdapter is used, so the data observer stays registered.
			super.setAdapter(null);
			super.setAdapter(adapter);
			// The page is restored without animation, so no scroll through the earlier pages is
			// shown.
			super.setCurrentItem(item, false);
		}
	}
}
