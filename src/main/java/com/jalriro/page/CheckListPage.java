/*
 * Shows a check list with sticky headers, built from a JSONArray, and keeps a loading view up
 * until data arrives. Calls on the page post work through EventLoop.runOnUiThread to the fragment.
 * The fragment keeps the data and the scroll position in its own fields, so they survive view
 * destruction and are applied again when onCreateView runs. While no view exists, setData only
 * stores the array and scrollToRoom does nothing.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.adapter.checklist.CheckListAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class CheckListPage extends BasePage {
	public static class CheckListPageFragment extends BaseFragment {
		private CheckListPage parent;

		// Data members:
		private CheckListAdapter adapter = null;
		private StickyListHeadersListView stickylistview = null;
		/**
		 * First visible row and its pixel offset, saved in onDestroyView; both stay null until
		 * then and both must be set before the position is restored.
		 */
		private Integer listview_index = null;
		private Integer listview_top = null;
		private View loading = null;
		/**
		 * Latest data from setData, kept across view recreation so a new adapter can be filled.
		 */
		private JSONArray spec_data = null;

		public void setParent(CheckListPage thiz) {
			parent = thiz;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View result = inflater.inflate(R.layout.page_checklist, container,
					false);

			loading = result.findViewById(R.id.page_checklist_loading);
			stickylistview = (StickyListHeadersListView) result
					.findViewById(R.id.page_checklist_stickylistview);

			adapter = new CheckListAdapter(inflater, new ClickTag.ClickTagWrapper(
					parent));
			stickylistview.setAdapter(adapter);

			// The adapter gets its data before the saved position is applied, so the index points
			// into loaded rows.
			updateAdapter();
			if (listview_index != null && listview_top != null) {
				stickylistview.setSelectionFromTop(listview_index, listview_top);
			}

			return result;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			// Save the list position, then release the view handles.
			listview_index = stickylistview.getFirstVisiblePosition();
			View v = stickylistview.getChildAt(0);
			// With no child rows the offset falls back to 0; for example, first visible row 12
			// with its top at -30 restores as row 12 scrolled 30 pixels up.
			listview_top = (v == null) ? 0 : v.getTop();

			loading = null;
			stickylistview = null;
			adapter = null;
		}

		/**
		 * With adapter and data present, loads the data and, only while the list is still hidden,
		 * shows it with a fade-in so later updates do not replay the animation; otherwise shows
		 * the loading view.
		 */
		private void updateAdapter() {
			if (adapter != null && spec_data != null) {
				adapter.setData(spec_data);
				if (loading != null && stickylistview != null
						&& stickylistview.getVisibility() == View.GONE) {
					loading.setVisibility(View.GONE);
					stickylistview.setVisibility(View.VISIBLE);
					stickylistview.setAnimation(Jalriro.fadeInAnimation());
				}
			} else if (loading != null && stickylistview != null) {
				loading.setVisibility(View.VISIBLE);
				stickylistview.setVisibility(View.GONE);
			}
		}

		public void scrollToRoom(JSONObject room) {
			// Does nothing while the view does not exist.
			if (stickylistview == null || adapter == null) {
				return;
			}
			stickylistview.smoothScrollToPosition(adapter
					.getRoomPosition(room));
		}
	}

	/**
	 * The fragment that displays the check list.
	 */
	private CheckListPageFragment fragment;

	public CheckListPage() {
		super();

		fragment = new CheckListPageFragment();
		fragment.setParent(this);
	}

	/**
	 * Updates the check list page with new data.
	 * 
	 * @param data
	 *            The data to set on the check list page.
	 */
	public void setData(final JSONArray data) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.spec_data = data;
				// Without a view every handle is null, so this does nothing and the stored data
				// waits for onCreateView.
				fragment.updateAdapter();
			}
		});
	}

	/**
	 * Smoothly scrolls the list to the position of the given room.
	 * 
	 * @param room
	 *            The room to scroll to.
	 */
	public void scrollToRoom(final JSONObject room) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.scrollToRoom(room);
			}
		});
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}
}
