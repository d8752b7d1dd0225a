/*
 * Shows a searchable, sectioned list of cards with a text box that filters it and an optional
 * action button. Data and labels come in through setSections, setLabels and setButtonVisible,
 * which post to the UI thread and reach the views through holders in InboxFragment. Item taps,
 * long presses and button presses go back to the page as events via trigger, using each item's
 * JSON tag. The filter text is kept across view rebuilds: onDestroyView stores it in filter and
 * onCreateView applies it to the new adapter. Map, phone and email launches hand off to
 * IntentLauncher with the fragment's activity.
 */
package com.jalriro.page;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.jalriro.R;
import com.jalriro.adapter.AutoCompleteAdapter;
import com.jalriro.adapter.EntityAdapter;
import com.jalriro.adapter.SectionAdapter;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.util.IntentLauncher;
import com.jalriro.util.viewholder.StickyListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

public class InboxPage extends BasePage{
	/**
	 * Together with button_text, decides whether the add button is shown; see the rule in the
	 * constructor.
	 */
	boolean button_visible = true;
	String button_text = null;

	InboxFragment fragment = new InboxFragment();

	static public class InboxFragment extends BaseFragment{
		InboxPage parent = null;
		/**
		 * Input text saved when the view is torn down; null until the first onDestroyView.
		 */
		String filter = null;

		ViewHolder<EditText> input = new ViewHolder<EditText>();
		ViewHolder<Button> addButton = new ViewHolder<Button>();
		/**
		 * Adapter chain: AutoCompleteAdapter filters a SectionAdapter whose inner rows come from
		 * CardEntityAdapter instances made by the factory below.
		 */
		StickyListViewHolder<AutoCompleteAdapter<SectionAdapter<EntityAdapter>>, JSONArray> list = new StickyListViewHolder<AutoCompleteAdapter<SectionAdapter<EntityAdapter>>, JSONArray>();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
			View root = inflater.inflate(R.layout.page_inbox, container, false);
			list
				.setProgress(root.findViewById(R.id.page_inbox_loading))
				.setList(
					(StickyListHeadersListView)root.findViewById(R.id.page_inbox_list),
					new AutoCompleteAdapter<SectionAdapter<EntityAdapter>>(
						new SectionAdapter<EntityAdapter>(
							"label",
							"claims",
							new SectionAdapter.AdapterFactory<EntityAdapter>(){
								@Override
								public EntityAdapter createAdapter(){
									return new EntityAdapter.CardEntityAdapter();
								}
							}
						)
					)
				);
			// Re-applies the text saved at the last onDestroyView so that a rebuilt view shows the
			// same filtered list.
			list.getAdapter().getFilter().filter(filter);
			list
				.getList()
				.setOnItemClickListener(
					new AdapterView.OnItemClickListener(){
						@Override
						public void onItemClick(AdapterView<?> ad, View view, int index, long id){
							// The sticky-headers list may hand back its WrapperView; the inner
							// item view is the one carrying the JSON tag.
							if(view instanceof WrapperView)
								view = ((WrapperView)view).getItem();

							// The tag must be a JSONObject; its "event" field names the event
							// sent, and the whole tag goes along as payload.
							if(parent != null){
								JSONObject tag = (JSONObject)view.getTag();
								parent.trigger(tag.optString("event"), tag);
							}
						}
					}
				);
			list
				.getList()
				.setOnItemLongClickListener(
					new AdapterView.OnItemLongClickListener(){
						@Override
						public boolean onItemLongClick(AdapterView<?> ad, View view, int index, long id){
							if(view instanceof WrapperView)
								view = ((WrapperView)view).getItem();

							boolean handled = false;
							if(parent != null){
								JSONObject tag = (JSONObject)view.getTag();
								// Sends the same event name with ":longpress" appended, so "open"
								// becomes "open:longpress"; returning true only when an event was
								// sent marks the press as consumed.
								parent.trigger(tag.optString("event") + ":longpress", tag);
								handled = true;
							}
							return handled;
						}
					}
				);

			input
				.setView((EditText)root.findViewById(R.id.page_inbox_input))
				.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){ }//no-op
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count){
						if(list.getAdapter() != null){
							//filtering should only occur if the adapter is attached to the listview
							list.getAdapter().getFilter().filter(s);
						}
					}
					@Override
					public void afterTextChanged(Editable s){ }//no-op
				});
			addButton.setView((Button)root.findViewById(R.id.page_inbox_button))
			         .setOnClickListener(new View.OnClickListener() {
		                 @Override
		                 public void onClick(View view) {
			                 // parent is set by the InboxPage constructor before any view is made.
			                 parent.trigger("button");
		                 }
	                 });
			return root;
		}

		@Override
		public void onDestroyView(){
			super.onDestroyView();
			list.destroy();
			// Reads the input before its holder is destroyed, so the text survives into the next
			// onCreateView.
			filter = input.getView().getText().toString();
			input.destroy();
			addButton.destroy();
		}
	}

	public InboxPage(){
		fragment.parent = this;
		// Button rule: hidden when button_text is null or button_visible is false, otherwise shown
		// with that text.
		fragment.addButton.withView(new ViewHolder.OnViewSet<Button>(){
			@Override
			public void onViewSet(Button view){
				if(button_text == null || !button_visible){
					view.setVisibility(View.GONE);
				}
				else{
					view.setText(button_text);
					view.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public BaseFragment getFragment(){
		return fragment;
	}

    /**
     * Sets the new data, then re-applies whatever is typed in the input now (or null when no input
     * view exists), so fresh data appears already filtered.
     */
    public void setSections(final JSONArray sections) throws JSONException{
		EventLoop.runOnUiThread(
			new Runnable(){
				@Override
				public void run(){
					fragment.list.setData(sections);
					fragment.list.withView(new ViewHolder.OnViewSet<StickyListViewHolder<AutoCompleteAdapter<SectionAdapter<EntityAdapter>>, JSONArray>>(){
						@Override
						public void onViewSet(StickyListViewHolder<AutoCompleteAdapter<SectionAdapter<EntityAdapter>>, JSONArray> view){
							view.getAdapter().getFilter().filter(fragment.input.getView() == null ? null : fragment.input.getView().getText());
						}
					});
				}
			}
		);
	}

    public void setButtonVisible(final boolean visibility){
		EventLoop.runOnUiThread(
			new Runnable(){
				@Override
				public void run(){
					button_visible = visibility;
					// Asks the holder to re-apply the button rule with the new flag.
					fragment.addButton.update();
				}
			}
		);
	}

    public void launchMap(String address){
		IntentLauncher.launchMap(fragment.getActivity(), address);
	}

    public void launchPhone(String number){
	    IntentLauncher.launchPhone(fragment.getActivity(), number);
	}

    public void launchEmail(String address){
	    IntentLauncher.launchEmail(fragment.getActivity(), address);
	}

	public void reset(){ }

	public void setLabels(final JSONObject spec){
		EventLoop.runOnUiThread(
			new Runnable(){
				@Override
				public void run(){
					// optString returns "" rather than null for a missing key, so after this call
					// the null check no longer hides the button; an empty label stays shown unless
					// button_visible is false.
					button_text = spec.optString("button");
					fragment.addButton.update();
					fragment.input.withView(
						new ViewHolder.OnViewSet<EditText>(){
							@Override
							public void onViewSet(EditText view){
								view.setHint(spec.optString("hint"));
							}
						}
					);
				}
			}
		);
	}
}
