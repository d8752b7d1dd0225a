/*
 * Shows a list of structures under a header with a title, subtitle, a row of action buttons,
 * contact buttons and an add button, with content pushed in from outside. Each public setter posts
 * its work to the UI thread through EventLoop.runOnUiThread and fills views through the fragment's
 * ViewHolder callbacks. The adapter tags each row with a ClickTag, and the fragment's list
 * listeners hand the tapped row view, whose tag holds the item's event names, to a ClickTagWrapper
 * built around the page. Header buttons raise their own events or run callbacks, and the launch
 * methods open maps, phone and email through IntentLauncher.
 */
package com.jalriro.page;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.GridAdapter;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.en8.Thunk;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnLinearLayoutButton;
import com.jalriro.ui.EnTextView;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.util.IntentLauncher;
import com.jalriro.util.viewholder.ListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class StructuresPage extends BasePage
{
	protected StructuresPageFragment fragment = new StructuresPageFragment();

	public StructuresPage()
	{
		fragment.parent = this;
	}

	@Override
	public BaseFragment getFragment()
	{
		return fragment;
	}

	public void setListData(final JSONObject data)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// optJSONArray yields null when "data" is missing or not an array;
				// StructuresPageAdapter.getCount treats null data as zero rows.
				JSONArray items = data.optJSONArray("data");
				fragment.list.setData(items);
			}
		});
	}

	public void setButtons(final JSONArray button_list_json)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.button_container.withView(new ViewHolder.OnViewSet<LinearLayout>()
				{
					@Override
					public void onViewSet(LinearLayout view)
					{
						Context context = view.getContext();
						int enGray4 = ContextCompat.getColor(context, R.color.enGray4);
						LayoutInflater inflater = LayoutInflater.from(context);

						// Cleared first so each call replaces the previous buttons instead of
						// appending to them.
						view.removeAllViews();

						for (int i = 0; i < button_list_json.length(); i++)
						{
							final JSONObject button_json = button_list_json.optJSONObject(i);

							EnLinearLayoutButton button = (EnLinearLayoutButton) inflater.inflate(R.layout.page_claim_header_button, view, false);
							ImageView icon = (ImageView) button.findViewById(R.id.page_claim_header_button_icon);
							EnTextView label = (EnTextView) button.findViewById(R.id.page_claim_header_button_label);

							// The icon name must match a ClaimPage.ButtonIcon constant exactly, or
							// the icon stays empty.
							icon.setImageResource(ClaimPage.ButtonIcon.resourceIdOf(button_json.optString("icon")));
							ViewHolder.setTextHelper(label, button_json.optString("title"));

							EnTextView badge = (EnTextView) button.findViewById(R.id.claim_header_document_count_badge);
							// Each badge gets its own oval background drawn in enGray4.
							ShapeDrawable shapedrawable = new ShapeDrawable(new OvalShape());
							shapedrawable.getPaint().setColor(enGray4);
							badge.setBackgroundDrawable(shapedrawable);

							// The badge shows only for a non-empty "badge" string; a missing key
							// or "" hides it with GONE, which also frees its space.
							if (button_json.optString("badge", "").length() > 0)
							{
								badge.setText(button_json.optString("badge"));
								badge.setVisibility(View.VISIBLE);
							}
							else
							{
								badge.setVisibility(View.GONE);
							}

							button.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Fires the button's "event" name; a missing key fires "".
									trigger(button_json.optString("event"));
								}
							});

							// Width 0 with weight 1 shares the container's width equally: with
							// three buttons each gets a third.
							view.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
						}
					}
				});
			}
		});
	}

	public void setHeader(final JSONObject summary_json)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// title and subtitle are filled only inside the titles callback, so they also wait
				// on the titles holder.
				fragment.titles.withView(new ViewHolder.OnViewSet<LinearLayout>()
				{
					@Override
					public void onViewSet(LinearLayout view)
					{
						fragment.title.withView(new ViewHolder.OnViewSet<EnTextView>()
						{
							@Override
							public void onViewSet(EnTextView view)
							{
								ViewHolder.setTextHelper(view, summary_json.optString("title"));
							}
						});

						fragment.subtitle.withView(new ViewHolder.OnViewSet<EnTextView>()
						{
							@Override
							public void onViewSet(EnTextView view)
							{
								ViewHolder.setTextHelper(view, summary_json.optString("subtitle"));
							}
						});
					}
				});
			}
		});
	}

	public void setDoneLoading()
	{
	}

	public void setContactButtons(final JSONArray buttons)
	{
		EventLoop.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				fragment.titles.withView(new ViewHolder.OnViewSet<LinearLayout>()
				{
					@Override
					public void onViewSet(LinearLayout view)
					{
						// With no contact buttons the titles block is centred, with any it is
						// aligned left; the subtitle below follows the same rule.
						if (buttons.length() == 0)
						{
							view.setGravity(Gravity.CENTER);
						}
						else
						{
							view.setGravity(Gravity.LEFT);
						}
					}
				});

				fragment.subtitle.withView(new ViewHolder.OnViewSet<EnTextView>()
				{
					@Override
					public void onViewSet(EnTextView view)
					{
						if (buttons.length() == 0)
						{
							view.setGravity(Gravity.CENTER);
						}
						else
						{
							view.setGravity(Gravity.LEFT);
						}
					}
				});

				fragment.contactButtonContainer.withView(new ViewHolder.OnViewSet<LinearLayout>()
				{
					@Override
					public void onViewSet(final LinearLayout view)
					{
						// Old buttons are removed before the empty check, so an empty array both
						// clears and hides the container.
						view.removeAllViews();

						if (buttons.length() == 0)
						{
							view.setVisibility(View.GONE);
							return;
						}
						else
						{
							view.setVisibility(View.VISIBLE);
						}

						LayoutInflater inflater = LayoutInflater.from(view.getContext());

						for (int i = 0; i < buttons.length(); i++)
						{
							final JSONObject button_spec = buttons.optJSONObject(i);
							EnLinearLayoutButton button = (EnLinearLayoutButton) inflater.inflate(R.layout.claim_header_contact_button, view, false);
							ImageView icon = (ImageView) button.findViewById(R.id.page_claim_header_contact_button_icon);
							icon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.enWhite));
							icon.setImageResource(ClaimPage.ButtonIcon.resourceIdOf(button_spec.optString("icon")));

							button.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// The spec's "callback" must hold a Thunk, otherwise the cast
									// throws ClassCastException; it runs in EXCLUSIVE mode on each
									// tap and is not disposed here.
									EventLoop.runThunk(EventLoop.ThunkMode.EXCLUSIVE, (Thunk) button_spec.opt("callback"));
								}
							});

							view.addView(button);
						}
					}
				});
			}
		});
	}

	/**
	 * Uses the fragment's activity, which Android returns as null while the fragment is not
	 * attached, so call the launchers only while the page is shown.
	 */
	public void launchMap(String address)
	{
		IntentLauncher.launchMap(fragment.getActivity(), address);
	}

	public void launchPhone(String number)
	{
		IntentLauncher.launchPhone(fragment.getActivity(), number);
	}

	public void launchEmail(String address)
	{
		IntentLauncher.launchEmail(fragment.getActivity(), address);
	}


	/**
	 * Builds the list screen; parent is set by the page constructor and must be set before
	 * onCreateView, which wraps it in on_click.
	 */
	public static class StructuresPageFragment extends BaseFragment
	{
		ClickTag.ClickTagWrapper on_click = null;
		private StructuresPage parent = null;
		ListViewHolder<StructuresPageAdapter, JSONArray> list = new ListViewHolder<StructuresPageAdapter, JSONArray>();
		ViewHolder<LinearLayout> titles = new ViewHolder<LinearLayout>();
		ViewHolder<EnTextView> title = new ViewHolder<EnTextView>();
		ViewHolder<EnTextView> subtitle = new ViewHolder<EnTextView>();
		ViewHolder<LinearLayout> button_container = new ViewHolder<LinearLayout>();
		ViewHolder<LinearLayout> contactButtonContainer = new ViewHolder<LinearLayout>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// Built anew with each view around parent; both item listeners below call it.
			on_click = new ClickTag.ClickTagWrapper(parent);

			View root = inflater.inflate(R.layout.page_listview, container, false);
			ListView listview = (ListView) root.findViewById(R.id.page_listview);

			// The claim header is added first and the add-button holder second, so both sit above
			// the rows in that order. Headers take the first list positions, but the listeners
			// pass the row view rather than its position, so that offset does not reach on_click.
			View header = inflater.inflate(R.layout.page_claim_header, listview, false);
			listview.addHeaderView(header);

			titles.setView((LinearLayout) header.findViewById(R.id.page_claim_header_titles));
			title.setView((EnTextView) header.findViewById(R.id.page_claim_header_title));
			subtitle.setView((EnTextView) header.findViewById(R.id.page_claim_header_subtitle));
			button_container.setView((LinearLayout) header.findViewById(R.id.page_claim_header_button_container));
			contactButtonContainer.setView((LinearLayout) header.findViewById(R.id.page_claim_header_contact_buttons));

			LinearLayout button_holder = new LinearLayout(getActivity());
			// AbsListView.LayoutParams because the holder becomes a direct child of the ListView
			// as a header.
			button_holder.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			EnButton2 add_button = new EnButton2(getActivity());
			add_button.setColor(EnButton2.Button2Color.primary);

			// skipMedium, converted to pixels, pads all four sides of the holder.
			int padding = root.getContext().getResources().getDimensionPixelSize(R.dimen.skipMedium);
			button_holder.setPadding(padding, padding, padding, padding);

			button_holder.addView(add_button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			StructuresPageAdapter adapter = new StructuresPageAdapter();

			listview.addHeaderView(button_holder);

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					on_click.onClick(view);
				}
			});

			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					on_click.onLongClick(view);
					// Returning true marks the long press handled, so no ordinary click is
					// delivered after it.
					return true;
				}
			});

			list.setProgress(root.findViewById(R.id.page_listview_loading));
			// Binds the list and the adapter created above to the holder that setListData fills.
			list.setList(listview, adapter);

			add_button.setText(getString(R.string.page_structures_add));
			add_button.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Raises "add-structure" through the page.
					parent.trigger("add-structure");
				}
			});

			return root;
		}
	}

	/**
	 * Adapter over a JSON array of structure objects; each row shows "name", a thumbnail from
	 * "picture" and a placeholder chosen from the item.
	 */
	public static class StructuresPageAdapter extends EnBaseAdapter<JSONArray>
	{

		JSONArray data;

		@Override
		public void setData(JSONArray data_)
		{
			// Replaces the array reference and refreshes; null is allowed and shows no rows.
			data = data_;
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return data == null ? 0 : data.length();
		}

		@Override
		public JSONObject getItem(int position)
		{
			// Assumes data is non-null, which holds for any position below getCount.
			return data.optJSONObject(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row ids are the positions, so they shift when the array changes.
			return position;
		}

		@Override
		public View getView(int position, View convert_view, ViewGroup parent)
		{
			// Rows are reused when the list passes a convert_view; every field below is set again
			// each time, so nothing from an earlier item remains.
			if (convert_view == null)
			{
				convert_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_entity_list, parent, false);
			}

			TextView textview = (TextView) convert_view.findViewById(R.id.page_entity_search_item_title);
			textview.setText(getItem(position).optString("name"));
			EnThumbnail thumbnail = (EnThumbnail) convert_view.findViewById(R.id.page_entity_search_item_thumbnail);
			// 0 is a fully transparent colour, clearing any background the reused view had.
			thumbnail.setBackgroundColor(0);
			thumbnail.setPlaceholder(GridAdapter.SubordinatePlaceholder.from(getItem(position)).getResourceId());
			thumbnail.setPicture(Picture.fromJSON(getItem(position).optJSONObject("picture")));
			// The tag carries the item's event, the same name plus ":longpress", and the item
			// itself; event "open" gives "open" and "open:longpress". A missing event gives "" and
			// ":longpress".
			convert_view.setTag(new ClickTag(getItem(position).optString("event"), getItem(position).optString("event") + ":longpress", getItem(position)));
			return convert_view;
		}
	}
}
