/*
 * Shows a preview page built from JSON: a list of blocks ("fry") and a row of action buttons, each
 * filled from a JSON array passed in from outside. setFry and setButtons post their work to the UI
 * thread and reach the views through holders owned by HermesFragment, which binds those holders to
 * the inflated layout in onCreateView and releases them in onDestroyView. FryAdapter renders each
 * block by looking up its "blockType" string in FryBlockType, whose constants both build a row
 * view and fill it from the block's JSON. Button clicks and signature clicks come back to the page
 * as events through trigger.
 */
package com.jalriro.page;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.adapter.internal.EnBaseAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.model.picture.Picture;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnThumbnail;
import com.jalriro.util.viewholder.ListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONObject;

public class HermesPreview extends BasePage{
	/**
	 * Created with the page, so its holders exist before any view does; the constructor links it
	 * back to this page so signature clicks can reach trigger.
	 */
	final HermesFragment fragment = new HermesFragment();

	public HermesPreview(){
		fragment.basePage = this;
	}

	@Override
	public BaseFragment getFragment(){
		return fragment;
	}

	/**
	 * Replaces the whole block list, posted to the UI thread because list views may only be
	 * touched there.
	 */
	public void setFry(final JSONArray fry){
		EventLoop.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				fragment.list.setData(fry);
			}
		});
	}

	/**
	 * Rebuilds the button row on every call; each entry supplies "label", "event" and "color", and
	 * color must exactly name an EnButton2.Button2Color constant or valueOf throws
	 * IllegalArgumentException.
	 */
	public void setButtons(final JSONArray buttonArray){
		EventLoop.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				fragment.buttons.withView(new ViewHolder.OnViewSet<LinearLayout>(){
					@Override
					public void onViewSet(LinearLayout linearLayout){
						// Clears the buttons from any earlier call so repeated calls don't stack
						// rows.
						linearLayout.removeAllViews();
						Context context = linearLayout.getContext();
						int skipMedium = linearLayout.getResources().getDimensionPixelSize(R.dimen.skipMedium);
						for(int i = 0; i < buttonArray.length(); i++){
							// A fixed-width spacer goes only between neighbours, so 3 entries give
							// 3 buttons and 2 spacers.
							if(i > 0){
								View separator = new View(context);
								linearLayout.addView(separator, new LinearLayout.LayoutParams(skipMedium, LinearLayout.LayoutParams.MATCH_PARENT));
							}
							final JSONObject buttonDict = buttonArray.optJSONObject(i);
							// Read here so each click listener keeps its own button's event name.
							final String event = buttonDict.optString("event");
							EnButton2 button = new EnButton2(context);
							button.setText(buttonDict.optString("label"));
							button.setColor(EnButton2.Button2Color.valueOf(buttonDict.optString("color")));
							button.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v){
									trigger(event);
								}
							});
							// Zero width with weight 1 makes the buttons split the space left
							// after the spacers equally.
							linearLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
						}
					}
				});
			}
		});
	}

	/**
	 * Owns the view holders that the page's setters write to; onCreateView binds them to the
	 * inflated layout and onDestroyView releases them, so the holders outlive any one view
	 * hierarchy.
	 */
	public static class HermesFragment extends BaseFragment{
		BasePage basePage;

		ViewHolder<LinearLayout> buttons = new ViewHolder<LinearLayout>();
		ListViewHolder<FryAdapter, JSONArray> list = new ListViewHolder<FryAdapter, JSONArray>();

		@Override
		@Nullable
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
			View root = inflater.inflate(R.layout.page_hermes_preview, container, false);

			ListView listview = (ListView)root.findViewById(R.id.page_hermes_preview__list);
			FryAdapter adapter = new FryAdapter(this);

			list.setProgress(root.findViewById(R.id.page_hermes_preview__progress));
			list.setList(listview, adapter);

			buttons.setView((LinearLayout) root.findViewById(R.id.page_hermes_preview__buttons));
			return root;
		}

		@Override
		public void onDestroyView(){
			super.onDestroyView();
			list.destroy();
			buttons.destroy();
		}
	}

	/**
	 * Adapter over a JSON array of blocks; a null array counts as empty, and each row's view kind
	 * follows its "blockType".
	 */
	static class FryAdapter extends EnBaseAdapter<JSONArray> {
		final HermesFragment fragment;
		JSONArray fry;

		FryAdapter(HermesFragment fragment){
			this.fragment = fragment;
		}

		@Override
		public void setData(JSONArray data){
			fry = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount(){
			return fry == null ? 0 : fry.length();
		}

		@Override
		public int getViewTypeCount(){
			// One view type per FryBlockType constant, two in all, so the list keeps separate
			// recycle pools for paragraph and signature rows.
			return FryBlockType.VALUES.length;
		}

		@Override
		public JSONObject getItem(int position){
			return fry.optJSONObject(position);
		}

		@Override
		public long getItemId(int position){
			return position;
		}

		private FryBlockType getItemBlockType(int position){
			// optString gives "" when blockType is absent, and valueOf throws
			// IllegalArgumentException for "" or for any name other than exactly paragraph or
			// signature.
			return FryBlockType.valueOf(getItem(position).optString("blockType"));
		}

		@Override
		public int getItemViewType(int position){
			// Ordinal follows declaration order: paragraph is 0 and signature is 1, both below
			// getViewTypeCount.
			return getItemBlockType(position).ordinal();
		}

		@Override
		public View getView(int position, View convert, ViewGroup parent){
			FryBlockType blockType = getItemBlockType(position);
			// Because view types split recycling, a reused view was built by the same block type's
			// create, so the cast inside convert holds.
			if(convert == null){
				convert = blockType.create(fragment, parent);
			}
			blockType.convert(convert, getItem(position));
			return convert;
		}
	}

	/**
	 * Each constant pairs create, which builds an empty row view once, with convert, which fills a
	 * possibly recycled view from one block; convert must reset every property it sets because
	 * views are reused.
	 */
	enum FryBlockType{
		paragraph {
			@Override
			View create(HermesFragment fragment, ViewGroup parent){
				TextView view = new TextView(parent.getContext());
				view.setLineSpacing(0, 1.25f);
				// Horizontal padding uses skipMedium and vertical padding uses skipSmall.
				view.setPadding(view.getResources().getDimensionPixelSize(R.dimen.skipMedium), view.getResources().getDimensionPixelSize(R.dimen.skipSmall), view.getResources().getDimensionPixelSize(R.dimen.skipMedium), view.getResources().getDimensionPixelSize(R.dimen.skipSmall));
				return view;
			}

			@Override
			void convert(View view, JSONObject fryBlock){
				TextView textview = (TextView)view;
				// Gravity is set on every branch because a recycled view may still hold another
				// block's alignment; any value other than center or right falls back to left.
				String align = fryBlock.optString("align", "left");
				if(align.equals("center"))
					textview.setGravity(Gravity.CENTER);
				else if(align.equals("right"))
					textview.setGravity(Gravity.RIGHT);
				else
					textview.setGravity(Gravity.LEFT);

				// Hunks are appended in order, and each gets spans over just its own text: for "Hi
				// " in bold followed by "there" underlined, bold covers 0–3 and underline covers
				// 3–8.
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				JSONArray hunkArray = fryBlock.optJSONArray("hunks");
				int numHunks = hunkArray.length();
				for(int i = 0; i < numHunks; i++){
					JSONObject hunk = hunkArray.optJSONObject(i);

					int spanStart = ssb.length();
					ssb.append(hunk.optString("text"));
					int spanEnd = ssb.length();

					// Size multiplier defaults to 1, leaving the size unchanged; bold and italic
					// together become one BOLD_ITALIC span rather than two.
					ssb.setSpan(new RelativeSizeSpan((float)hunk.optDouble("fontSizeMultiplier", 1d)), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					if(hunk.optBoolean("bold", false) && hunk.optBoolean("italic", false))
						ssb.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					else if(hunk.optBoolean("bold", false))
						ssb.setSpan(new StyleSpan(Typeface.BOLD), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					else if(hunk.optBoolean("italic", false))
						ssb.setSpan(new StyleSpan(Typeface.ITALIC), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
					if(hunk.optBoolean("underline", false))
						ssb.setSpan(new UnderlineSpan(), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				}

				textview.setText(ssb);
			}
		},
		signature{
			@Override
			View create(final HermesFragment fragment, ViewGroup parent){
				View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_hermes_preview_signature, parent, false);
				// The listener is attached once at creation and reads the tag at click time, so a
				// recycled row reports the block it shows now, not the one it was built for.
				root.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						fragment.basePage.trigger("signature:click", v.getTag());
					}
				});
				return root;
			}

			@Override
			void convert(View view, JSONObject fryBlock){
				// The whole block JSON becomes the tag that the click listener sends with
				// "signature:click".
				view.setTag(fryBlock);
				TextView label = (TextView)view.findViewById(R.id.page_hermes_preview_signature__label);
				label.setText(fryBlock.optString("label"));

				EnThumbnail thumbnail = (EnThumbnail)view.findViewById(R.id.page_hermes_preview_signature__thumbnail);
				JSONObject image = fryBlock.optJSONObject("image");
				// Visibility is set both ways because a recycled row may have hidden or shown the
				// thumbnail for an earlier block.
				if(image == null)
					thumbnail.setVisibility(View.GONE);
				else{
					thumbnail.setVisibility(View.VISIBLE);
					thumbnail.setPicture(new Picture(image.optString("typekey"), image.optString("id"), image.optString("uri"), image.optString("image_uri")), EnThumbnail.ThumbnailScale.contain);
				}
			}
		};

		/**
		 * Cached once, since values() returns a new array on every call.
		 */
		static final FryBlockType[] VALUES = FryBlockType.values();

		abstract View create(HermesFragment fragment, ViewGroup parent);

		abstract void convert(View view, JSONObject fryBlock);
	}
}
