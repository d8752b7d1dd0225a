/*
 * Shows a list of checks, each a JSON object whose title is drawn as text and whose state picks
 * which of a spinner, a success icon and a fail icon is visible. setStates posts the whole array
 * to the UI thread and hands it to the fragment's ListViewHolder, which onCreateView fills with
 * the list, its adapter and a loading view. The fragment forwards trigger calls to its owning
 * page.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.util.viewholder.ListViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckingPage extends BasePage {
	private static class CheckingListAdapter extends EnBaseAdapter<JSONArray> {
		private LayoutInflater inflater;
		private JSONArray items;

		public CheckingListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			items = new JSONArray();
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int i) {
			// opt returns null for an index out of range instead of throwing.
			return items.opt(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.page_checking_item,
						parent, false);
			}

			CheckingListViewHolder holder = new CheckingListViewHolder(
					convertView);
			// Each element must be a JSON object; otherwise this is null and the next line
			// dereferences it.
			JSONObject item = items.optJSONObject(i);

			holder.text.setText(item.optString("title"));
			// The state string must match a constant name exactly (idle, running, success or
			// fail); a missing state yields the empty string, for which valueOf throws
			// IllegalArgumentException.
			State state = State.valueOf(item.optString("state"));
			state.update(holder);

			return convertView;
		}

		@Override
		public void setData(JSONArray data) {
			items = data;
			notifyDataSetChanged();
		}

		private class CheckingListViewHolder {
			TextView text;
			ImageView success;
			ImageView fail;
			ProgressBar spinner;

			public CheckingListViewHolder(View itemView) {
				text = (TextView) itemView
						.findViewById(R.id.page_checking_item_text);
				success = (ImageView) itemView
						.findViewById(R.id.page_checking_item_success);
				fail = (ImageView) itemView
						.findViewById(R.id.page_checking_item_fail);
				spinner = (ProgressBar) itemView
						.findViewById(R.id.page_checking_item_spinner);
			}
		}
	}

	public enum State {
		/**
		 * Idle hides the spinner with INVISIBLE, so it keeps its layout space, while hidden views
		 * in the other states use GONE.
		 */
		idle {
			@Override
			void update(CheckingListAdapter.CheckingListViewHolder holder) {
				holder.spinner.setVisibility(View.INVISIBLE);
				holder.success.setVisibility(View.GONE);
				holder.fail.setVisibility(View.GONE);
			}
		},
		running {
			@Override
			void update(CheckingListAdapter.CheckingListViewHolder holder) {
				holder.spinner.setVisibility(View.VISIBLE);
				holder.success.setVisibility(View.GONE);
				holder.fail.setVisibility(View.GONE);
			}
		},
		success {
			@Override
			void update(CheckingListAdapter.CheckingListViewHolder holder) {
				holder.spinner.setVisibility(View.GONE);
				holder.success.setVisibility(View.VISIBLE);
				holder.fail.setVisibility(View.GONE);
			}
		},
		fail {
			@Override
			void update(CheckingListAdapter.CheckingListViewHolder holder) {
				holder.spinner.setVisibility(View.GONE);
				holder.success.setVisibility(View.GONE);
				holder.fail.setVisibility(View.VISIBLE);
			}
		};

		/**
		 * Each constant sets all three indicator views, so a reused row keeps no visibility left
		 * over from its previous state.
		 */
		abstract void update(CheckingListAdapter.CheckingListViewHolder holder);
	}

	public static class CheckingPageFragment extends BaseFragment {
		private CheckingPage parent = null;
		private ListViewHolder<CheckingListAdapter, JSONArray> listViewHolder = new ListViewHolder<CheckingListAdapter, JSONArray>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View root = inflater
					.inflate(R.layout.page_listview, container, false);

			ListView checkingList = (ListView) root
					.findViewById(R.id.page_listview);
			listViewHolder.setList(checkingList, new CheckingListAdapter(
					inflater.getContext()));
			listViewHolder.setProgress(root
					.findViewById(R.id.page_listview_loading));

			return root;
		}

		public void setParent(CheckingPage thiz) {
			parent = thiz;
		}

		/**
		 * Forwards an event to the owning page; parent must already be set, as the page
		 * constructor does.
		 */
		public void trigger(String event) {
			parent.trigger(event);
		}
	}

	public static final String TAG = "CheckingPage";

	private CheckingPageFragment fragment;

	public CheckingPage() {
		super();

		fragment = new CheckingPageFragment();
		fragment.setParent(this);
	}

	public void setStates(final JSONArray data) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.listViewHolder.setData(data);
			}
		});
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}
}
