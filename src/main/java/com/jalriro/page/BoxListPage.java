/*
 * Shows boxes as a sticky-header list in which each box's assets appear as rows under a header for
 * that box. setData flattens the JSON array of boxes into list rows: a box takes one row per
 * asset, or a single message row if it has no assets. Two lookups tie rows to boxes: one from a
 * box's position to its first row, and one from first row to box, searched with floorEntry. Row
 * clicks and header-button clicks go to one listener and carry a ClickTag that names the action
 * and holds its JSON. setBoxes and scrollToBox post their work to the UI thread through EventLoop
 * and act on the fragment's list holder.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.util.viewholder.StickyListViewHolder;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BoxListPage extends BasePage {
	public static class BoxListAdapter extends EnBaseAdapter<JSONArray> implements StickyListHeadersAdapter {
		/**
		 * Pairs one box spec with its "assets" array, which is read once here and used by every
		 * row lookup below.
		 */
		static class Box {
			JSONObject spec;
			JSONArray assets;
			Box(JSONObject spec) {
				this.spec = spec;
				this.assets = spec.optJSONArray("assets");
			}
		}
		
		enum ViewType {
			asset,
			nothing
		}
		
		static int VIEW_TYPE_COUNT = ViewType.values().length;
		/**
		 * The two lookups are inverses: a box's position in the data gives its first row, and a
		 * first row gives the box.
		 */
		ArrayList<Integer> index_by_box_offset = new ArrayList<Integer>();
		TreeMap<Integer,Box> boxes_by_index = new TreeMap<Integer,Box>();
		int index_count = 0;
		View.OnClickListener onclick;
		
		public BoxListAdapter(View.OnClickListener onclick) {
			this.onclick = onclick;
		}
		
		/**
		 * Each box's first row is the running total of the rows before it. For example, boxes with
		 * 3, 0 and 2 assets start at rows 0, 3 and 4, and the count is 6. The empty box still
		 * takes one row, for its message.
		 */
		@Override public void setData(JSONArray data) {
			// Update the data
			this.index_by_box_offset.clear();
			this.boxes_by_index.clear();
			int index = 0;
			for(int i = 0; i < data.length(); i++) {
				Box box = new Box(data.optJSONObject(i));
				this.boxes_by_index.put(index, box);
				this.index_by_box_offset.add(index);
				index += Math.max(1, box.assets.length());
			}
			this.index_count = index;
			notifyDataSetChanged();
		}
		
		/**
		 * Maps a box's position in the data array to its first row. Because ArrayList.get is used,
		 * a position outside the data throws IndexOutOfBoundsException.
		 */
		public Integer getBoxRow(int offset) {
			return this.index_by_box_offset.get(offset);
		}
		
		@Override public int getCount() {
			return this.index_count;
		}
		/**
		 * floorEntry returns the box with the greatest first row that is not past this index,
		 * which is the box that owns the row. In the example above, row 5 gives the entry keyed 4.
		 * The key is that box's first row.
		 */
		@Override public Map.Entry<Integer, Box> getItem(int index) {
			return this.boxes_by_index.floorEntry(index);
		}
		@Override public long getItemId(int position) {
			return position;
		}
		
		@Override public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}
		/**
		 * Only an empty box yields the message type, because setData gives such a box exactly one
		 * row.
		 */
		@Override public int getItemViewType(int index) {
			Map.Entry<Integer, Box> entry = getItem(index);
			return (entry.getValue().assets.length() == 0)
				? ViewType.nothing.ordinal()
				: ViewType.asset.ordinal();
		}
		
		@Override public View getView(int index, View inview, ViewGroup container) {
			// The list passes back only views of the same type, so a recycled view here is already
			// an EnTextView.
			if (getItemViewType(index) == ViewType.nothing.ordinal()) {
				// No assets: draw a message instead
				EnTextView msg = (inview != null)
					? (EnTextView)inview
					: new EnTextView(container.getContext());
				int dimen = container.getResources().getDimensionPixelSize(R.dimen.skipLarge);
				msg.setPadding(dimen, dimen, dimen, dimen);
				msg.setGravity(Gravity.CENTER);
				msg.setText(R.string.no_assets);
				return msg;
			} else {
				// Inflate the view as necessary
				View view = (inview != null)
					? inview
					: ((LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_box_list_asset, container, false);
				// The listener is attached only to a freshly inflated view, because a recycled
				// view already has it.
				if (view != inview) {
					view.setOnClickListener(this.onclick);
				}
				
				// Prepare the asset
				Map.Entry<Integer,Box> entry = getItem(index);
				// The asset's place in its box is the row minus the box's first row. For example,
				// row 5 in the box starting at 4 gives asset 1.
				JSONObject asset = (JSONObject)entry.getValue().assets.optJSONObject(index - entry.getKey());
				// The shared listener tells what was clicked from this tag.
				view.setTag(new ClickTag("asset-select", asset));
				
				// Update the fields
				EnThumbnail thumb = (EnThumbnail)view.findViewById(R.id.page_box_list_asset_thumbnail);
				thumb.setPicture(Picture.fromJSON(asset.optJSONObject("picture")));
				
				EnTextView name = (EnTextView)view.findViewById(R.id.page_box_list_asset_name);
				name.setText(asset.optString("name"));
				
				EnTextView location = (EnTextView)view.findViewById(R.id.page_box_list_asset_location);
				location.setText(asset.optString("location"));
				
				EnTextView disposition = (EnTextView)view.findViewById(R.id.page_box_list_asset_disposition);
				disposition.setText(asset.optString("disposition"));
				
				return view;
			}
		}
		
		/**
		 * All rows of a box share one header, because getHeaderId returns the box's first row.
		 */
		@Override public View getHeaderView(int index, View inview, ViewGroup container) {
			View view = (inview != null)
				? inview
				: ((LayoutInflater)container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.page_box_list_header, container, false);
			if (view != inview) {
				view.findViewById(R.id.page_box_list_header_button).setOnClickListener(onclick);
			}
			
			Map.Entry<Integer,Box> entry = getItem(index);
			EnButton2 btn = (EnButton2)view.findViewById(R.id.page_box_list_header_button);
			btn.setTag(new ClickTag("box-select", entry.getValue().spec));
			// The button shows only when the spec has an "action", and that value is used as its
			// label. Otherwise it is removed from the layout.
			if(entry.getValue().spec.has("action")) {
				btn.setVisibility(View.VISIBLE);
				btn.setText(entry.getValue().spec.optString("action"));
			} else {
				btn.setVisibility(View.GONE);
			}
			
			EnTextView label = (EnTextView)view.findViewById(R.id.page_box_list_header_label);
			label.setText(entry.getValue().spec.optString("name"));
			return view;
		}
		
		@Override public long getHeaderId(int index) {
			Map.Entry<Integer,Box> entry = getItem(index);
			return entry.getKey();
		}
	}

	/**
	 * Builds the page's views. parent is set by the BoxListPage constructor before any view is
	 * created, and the toolbar buttons fire named events on it.
	 */
	public static class BoxListFragment extends BaseFragment {
		BoxListPage parent = null;
		
		StickyListViewHolder<BoxListAdapter, JSONArray> list = new StickyListViewHolder<BoxListAdapter,JSONArray>();
		
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved_state) {
			View root = inflater.inflate(R.layout.page_box_list, container, false);
			
			root.findViewById(R.id.page_box_list_button_jump).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					BoxListFragment.this.parent.trigger("jump-to-box");
				}
			});
			
			root.findViewById(R.id.page_box_list_button_filter).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					BoxListFragment.this.parent.trigger("filter-by-room");
				}
			});
			
			root.findViewById(R.id.page_box_list_create_box).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					BoxListFragment.this.parent.trigger("new-box");
				}
			});
			
			// The adapter's listener wraps the page, so row and header clicks reach the page as
			// ClickTag events.
			this.list.setProgress(root.findViewById(R.id.page_box_list_loading))
				.setList(
					((StickyListHeadersListView)root.findViewById(R.id.page_box_list_listview)),
					new BoxListAdapter(new ClickTag.ClickTagWrapper(this.parent))
			);
			list.getList().setFastScrollEnabled(true);
			list.getList().setFastScrollAlwaysVisible(true);

			return root;
		}

		@Override public void onDestroyView() {
			super.onDestroyView();
			this.list.destroy();
		}
	}
	
	/**
	 * One fragment is created per page and linked back to it in the constructor.
	 */
	BoxListFragment fragment = new BoxListFragment();
	public BoxListPage() { fragment.parent = this; }
	
	@Override public BaseFragment getFragment() { return fragment; }
	
		
	/**
	 * May be called from any thread, because the data is applied to the list holder on the UI
	 * thread.
	 */
	public void setBoxes(final JSONArray data) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.list.setData(data);
			}
		});
	}
	
	/**
	 * offset is a box's position in the data array, turned into that box's first row. Because a
	 * smooth scroll can stop short, a one-shot listener repeats the scroll once the list goes idle
	 * and then removes itself. It replaces any scroll listener set before.
	 */
	public void scrollToBox(final long offset) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				BoxListAdapter adapter = BoxListPage.this.fragment.list.getAdapter();
				if(adapter != null) {
					final Integer row = adapter.getBoxRow((int)offset);
					if(row != null) {
						final StickyListHeadersListView list = BoxListPage.this.fragment.list.getList();
						if(list != null) {
							list.smoothScrollToPositionFromTop(row, 0);
							list.setOnScrollListener(new AbsListView.OnScrollListener() {
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									if(scrollState == SCROLL_STATE_IDLE) {
										list.smoothScrollToPositionFromTop(row, 0);
										list.setOnScrollListener(null);
									}
								}
								
								@Override
								public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) { }
							});
						}
					}
				}
			}
		});
	}
}
