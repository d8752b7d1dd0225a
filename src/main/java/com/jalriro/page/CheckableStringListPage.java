/*
 * Shows a JSONArray of items through a CheckableStringListAdapter, with a progress view until the
 * items arrive. setItems posts to the UI thread, where the fragment stores the array and refreshes
 * the list. The array and the scroll position live in fragment fields, so they are applied again
 * when the view is recreated.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.adapter.CheckableStringListAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import org.json.JSONArray;

public class CheckableStringListPage extends BasePage {
	public static class CheckableStringListFragment extends BaseFragment {
		CheckableStringListPage parent;

		// View and adapter instances
		ListView list = null;
		/**
		 * First visible row and its pixel offset saved in onDestroyView; both are null until the
		 * view has been destroyed once.
		 */
		Integer list_index = null;
		Integer list_top = null;
		View loading = null;
		CheckableStringListAdapter adapter = null;
		/**
		 * Latest items from setItems, kept so a recreated adapter can be filled again.
		 */
		JSONArray spec_items = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflate the view and add the list adapter.
			View root = inflater.inflate(R.layout.page_checkable_string_list,
					container, false);
			loading = root
					.findViewById(R.id.page_checkable_string_list_progressbar);

			// Add in the adapter.
			adapter = new CheckableStringListAdapter();
			list = (ListView) root
					.findViewById(R.id.page_checkable_string_list_listview);
			list.setAdapter(adapter);
			if (list_index != null && list_top != null) {
				list.setSelectionFromTop(list_index, list_top);
			}

			// Show the items, if any, then return the view
			updateList();
			return root;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			// Save the position of the listview
			list_index = list.getFirstVisiblePosition();
			View v = list.getChildAt(0);
			// An empty list has no child row, so the saved offset becomes 0.
			list_top = (v == null) ? 0 : v.getTop();

			// Destroy all handles
			loading = null;
			list = null;
			adapter = null;
		}

		/**
		 * Shows the list with a fade-in only while it is still hidden, so repeated setItems calls
		 * swap data without animating again. With no items or no adapter it shows the progress
		 * view instead. Without a view it does nothing.
		 */
		private void updateList() {
			if (spec_items != null && adapter != null) {
				adapter.setData(spec_items);
				if (loading != null && list != null
						&& list.getVisibility() == View.GONE) {
					loading.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					list.setAnimation(Jalriro.fadeInAnimation());
				}
			} else if (loading != null && list != null) {
				loading.setVisibility(View.VISIBLE);
				list.setVisibility(View.GONE);
			}
		}
	}

	CheckableStringListFragment fragment;

	public CheckableStringListPage() {
		super();

		fragment = new CheckableStringListFragment();
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	/**
	 * Sets the items in the checkable stringlist.
	 * 
	 * @param items
	 *            The items to set.
	 */
	public void setItems(final JSONArray items) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.spec_items = items;
				fragment.updateList();
			}
		});
	}
}
