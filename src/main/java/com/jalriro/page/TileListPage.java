/*
 * Shows a grid of tappable tiles built from JSON and reports a tile tap as the event named in that
 * tile's data. setListItems runs on the UI thread, clears the fragment's vertical layout and fills
 * it with horizontal rows, each holding as many tiles as the screen width allows. Each tile gets
 * its text, a rounded background chosen by a color name and a click listener that sends the tile's
 * JSON.
 */
package com.jalriro.page;

import android.app.Service;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnTextView;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TileListPage extends BasePage {
	/***************************/
	/******* TileListFragment *****/
	/***************************/
	public static class TileListFragment extends BaseFragment {
		TileListPage parent = null;
		ViewHolder<LinearLayout> tiles = new ViewHolder<>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View root = inflater.inflate(R.layout.page_tile_list, container, false);
			// Hands the inflated vertical layout to the holder that setListItems works through.
			tiles.setView((LinearLayout) root.findViewById(R.id.page_tile_list_layout));
			return root;
		}
	}

	/***************************/
	/******* TileListPage **********/
	/***************************/
	TileListFragment fragment = new TileListFragment();

	public TileListPage() {
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment() {
		return fragment;
	}

	public void setListItems(final JSONArray data) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fragment.tiles.withView(new ViewHolder.OnViewSet<LinearLayout>() {
					@Override
					public void onViewSet(final LinearLayout view) {
						// Old rows are removed first, so each call replaces the whole grid.
						view.removeAllViews();
						LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
						// Tiles come only from the "items" array of the first object in data.
						JSONArray items = data.optJSONObject(0).optJSONArray("items");

						RelativeLayout buttonLayout;
						Configuration config = view.getResources().getConfiguration();
						int totalNumberOfNodes = items.length();
						// One tile per 80 dp of screen width, e.g. 360 dp gives 4, so 10 items
						// fill rows of 4, 4 and 2. Below 80 dp this is 0 and never matched, so all
						// tiles go in one row.
						int maxNumberOfNodesPerRow = config.screenWidthDp / 80;
						int currDrawn = 0;

						LinearLayout ll = getLLRow(view);

						for (int i = 0; i < totalNumberOfNodes; i++) {
							final JSONObject btnItem = items.optJSONObject(i);
							buttonLayout = (RelativeLayout) inflater.inflate(R.layout.page_drying_list_material_asset_horizontal_scroll_asset,
									view, false);

							EnTextView readingView = (EnTextView) buttonLayout.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_asset_reading);
							readingView.setText(btnItem.optString("reading", ""));
							readingView.setTypeface(null, Typeface.BOLD);
							readingView.setGravity(Gravity.CENTER);

							EnTextView titleView = (EnTextView) buttonLayout.findViewById(R.id.page_drying_list_material_asset_horizontal_scroll_asset_title);
							titleView.setText(btnItem.optString("title"));
							titleView.setGravity(Gravity.CENTER);

							buttonLayout.setBackgroundDrawable(getRoundedCornerRectangleDrawable(view, btnItem.optString("color")));
							// An "add_plus" tile shows the plus image behind its reading and a
							// white title.
							if (btnItem.optString("icon").equals("add_plus")) {
								readingView.setBackgroundDrawable(view.getResources().getDrawable(R.drawable.add_plus_white));
								titleView.setTextColor(view.getResources().getColor(R.color.enWhite));
							}

							buttonLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									trigger(btnItem.optString("event"), btnItem);
								}
							});

							ll.addView(buttonLayout);
							currDrawn++;

							// A full row is added and a fresh one started.
							if (currDrawn == maxNumberOfNodesPerRow) {
								view.addView(ll);
								ll = getLLRow(view);
								currDrawn = 0;
							}
						}

						// Adds the last row even when it is empty, as with no items or a tile
						// count that fills the final row exactly.
						view.addView(ll);
					}

					@NonNull
					private LinearLayout getLLRow(LinearLayout view) {
						LinearLayout ll;
						LinearLayout.LayoutParams lp;
						ll = new LinearLayout(view.getContext());
						ll.setOrientation(LinearLayout.HORIZONTAL);

						// A new view has no layout params yet, so new ones are created: full
						// width, wrapped height.
						lp = (LinearLayout.LayoutParams) ll.getLayoutParams();
						if (lp == null)
							lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						float dp = 10f;
						// 10 dp bottom margin between rows in pixels, e.g. 20 px at density 2.
						float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.getResources().getDisplayMetrics());
						int pixels = Math.round(fpixels);
						lp.setMargins(0, 0, 0, pixels);
						ll.setLayoutParams(lp);

						return ll;
					}
				});
			}
		});
	}

	@NonNull
	private GradientDrawable getRoundedCornerRectangleDrawable(View convertView, String name) {
		GradientDrawable backgroundRoundedCornerShape = new GradientDrawable();
		backgroundRoundedCornerShape.setShape(GradientDrawable.RECTANGLE);
		// "white" and "light_gray" share a style; an unknown or empty name sets no color or
		// stroke, leaving only the corner radius.
		switch (name) {
			case "white":
			case "light_gray":
				backgroundRoundedCornerShape.setColor(convertView.getResources().getColor(R.color.enGray5));
				backgroundRoundedCornerShape.setStroke(3, convertView.getResources().getColor(R.color.enGray3));
				break;
			case "dark_gray":
				backgroundRoundedCornerShape.setColor(convertView.getResources().getColor(R.color.enGray4));
				backgroundRoundedCornerShape.setStroke(3, convertView.getResources().getColor(R.color.enGray2));
				break;
			case "primary":
				backgroundRoundedCornerShape.setColor(convertView.getResources().getColor(R.color.enOrange));
				break;
		}
		// Radius and the stroke width of 3 above are raw pixels, not dp.
		backgroundRoundedCornerShape.setCornerRadius(15.0f);
		return backgroundRoundedCornerShape;
	}
}
