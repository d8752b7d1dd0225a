/*
 * Lets the user choose a box name by typing it, by picking a suggested name from a list, or by
 * tapping extra buttons. Typed or picked text fires "select" on the page, and a button fires
 * "button" with its index. Each edit of the input is passed to the list adapter as its filter
 * needle. setBoxInfo fills the input and the list, and it asks for the keyboard when no name is
 * given. The page methods run on the UI thread through EventLoop and reach the views through
 * ViewHolder objects.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.adapter.BoxNamePickerAdapter;
import com.jalriro.adapter.BoxNamePickerAdapter.BoxNamePickerData;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.ui.EnButton2;
import com.jalriro.ui.EnEditText;
import com.jalriro.util.viewholder.ListViewHolder;
import com.jalriro.util.viewholder.ViewHolder;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoxNamePickerPage extends BasePage {
	public static class BoxNamePickerFragment extends BaseFragment {
		BoxNamePickerPage parent;
		/**
		 * Set by setBoxInfo when the name is null or empty. It makes onResume focus the input and
		 * makes onAppear skip its default behaviour.
		 */
		boolean focus_input = false;
		
		ViewHolder<EnEditText> input = new ViewHolder<EnEditText>(0);
		ViewHolder<LinearLayout> buttons = new ViewHolder<LinearLayout>();
		ListViewHolder<BoxNamePickerAdapter, BoxNamePickerData> listview = new ListViewHolder<BoxNamePickerAdapter, BoxNamePickerData>();
		
		@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved_state) {
			View root = inflater.inflate(R.layout.page_box_name_picker, container, false);
			
			this.input.setView((EnEditText)root.findViewById(R.id.page_box_name_picker_input))
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// On the Done action the typed text is fired as "select" and the event is
						// consumed. Any other action returns false so default handling goes on.
						if(JalriroPlatform.matchEditorAction(event, actionId, EditorInfo.IME_ACTION_DONE))
						{
							BoxNamePickerFragment.this.parent.trigger("select", v.getText().toString());
							return true;
						}
						return false;
					}
				});
			this.input.getView().addTextChangedListener(new TextWatcher() {
				@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				// Edits made before the list adapter exists do not update any filter.
				@Override public void afterTextChanged(Editable s) {
					BoxNamePickerAdapter adapter = BoxNamePickerFragment.this.listview.getAdapter();
					if(adapter != null) {
						adapter.updateNeedle(s.toString());
					}
				}
			});
			
			this.buttons.setView((LinearLayout)root.findViewById(R.id.page_box_name_picker_buttons));
			
			root.findViewById(R.id.page_box_name_picker_done).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View arg0) {
					final TextView textview = BoxNamePickerFragment.this.input.getView();
					if(textview != null) {
						BoxNamePickerFragment.this.parent.trigger("select", textview.getText().toString());
					}
				}
			});
			
			this.listview.setProgress(root.findViewById(R.id.page_box_name_picker_loading));
			this.listview.setList((ListView)root.findViewById(R.id.page_box_name_picker_list), new BoxNamePickerAdapter())
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override public void onItemClick(AdapterView<?> list, View view, int index, long id) {
						// The adapter sets a RowTag on each row, and its text becomes the
						// selection.
						BoxNamePickerFragment.this.parent.trigger("select", ((BoxNamePickerAdapter.RowTag)view.getTag()).getText());
					}
				});
			// Once the list is set, it scrolls so that the adapter's last box row sits three
			// skipLarge spacings below the top.
			this.listview.withView(new ViewHolder.OnViewSet<ListViewHolder<BoxNamePickerAdapter, BoxNamePickerData>>() {
					@Override public void onViewSet(ListViewHolder<BoxNamePickerAdapter, BoxNamePickerData> view) {
						int skipLarge = view.getList().getResources().getDimensionPixelSize(R.dimen.skipLarge);
						view.getList().setSelectionFromTop(view.getAdapter().getLastBoxRow(), skipLarge * 3);
					}
				});
			return root;
		}
		
		@Override public void onAppear(Jalriro activity) {
			// When the input is to be focused, onResume handles it instead of the default behaviour
			if(!this.focus_input) {
				super.onAppear(activity);
			}
		}
		
		@Override public void onResume() {
			super.onResume();
			
			if(focus_input) {
				this.input.getView().requestFocus();
				// SHOW_FORCED opens the keyboard for the focused input without waiting for a tap.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
	                      Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(this.input.getView(), InputMethodManager.SHOW_FORCED);
			}
		}
		
		@Override public void onDestroyView() {
			super.onDestroyView();
			this.listview.destroy();
		}
	}
	
	/**
	 * Matched against a whole name, it splits the name into a shortest prefix, a digit run and a
	 * trailing non-digit part. For example, "Box12a" gives "Box", "12" and "a".
	 */
	static final Pattern COMPONENTS = Pattern.compile("(.*?)(\\d*)(\\D*)");
	
	BoxNamePickerFragment fragment = new BoxNamePickerFragment();
	public BoxNamePickerPage() { fragment.parent = this; }	
	@Override public BaseFragment getFragment() { return fragment; }
	
	public void setBoxInfo(final String name, final JSONArray ranges, final boolean exclude, final JSONObject box_sizes) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.focus_input = (name == null) || (name.length() == 0);
				fragment.input.withView(new ViewHolder.OnViewSet<EnEditText>() {
					@Override public void onViewSet(EnEditText view) {
						view.setText(name);
					}
				});
				// Bundles the name, ranges, exclude flag and box sizes for the adapter.
				fragment.listview.setData(new BoxNamePickerData(name, ranges, exclude, box_sizes));
			}
		});
	}
	
	/**
	 * Rebuilds the button row on each call: old buttons are removed, then one gray full-width
	 * button is added per string, each with a skipMedium top margin.
	 */
	public void setButtons(final JSONArray buttons) {
		EventLoop.runOnUiThread(new Runnable() {
			@Override public void run() {
				fragment.buttons.withView(new ViewHolder.OnViewSet<LinearLayout>() {
					@Override public void onViewSet(LinearLayout view) {
						view.removeAllViews();
						int skip_medium = view.getResources().getDimensionPixelSize(R.dimen.skipMedium);

						for(int i = 0; i < buttons.length(); i++) {
							EnButton2 btn = new EnButton2(view.getContext());
							btn.setColor(EnButton2.Button2Color.gray);
							btn.setMinHeight(0);
							btn.setText(buttons.optString(i));
							// A final copy of the loop index, so each button reports its own
							// position.
							final int index = i;
							btn.setOnClickListener(new View.OnClickListener() {
								@Override public void onClick(View v) {
									BoxNamePickerPage.this.trigger("button", index);
								}
							});
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.setMargins(0, skip_medium, 0, 0);
	
							view.addView(btn, lp);
						}
					}
				});
			}
		});
		
	}
}
