/*
 * Shows a search field above a filterable list of JSON results and reports user actions back to
 * the owning page as named events. The page's setters run on the UI thread through EventLoop,
 * store each value in a spec field of the fragment and call a matching update helper. The helpers
 * do nothing while no view exists, and onCreateView calls them again, so values set before or
 * between views still take effect. Typing refilters the adapter by the "name" field. Taps, long
 * presses, the keyboard's done action and the optional button call trigger on the page with an
 * event name and a payload.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.adapter.AutoCompleteAdapter;
import com.jalriro.adapter.JSONArrayAdapter;
import com.jalriro.build.JalriroPlatform;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Provides a search bar and list.
 * Results in JSON must have field "name".
 */
public class TypeaheadPage extends BasePage {
    /**
     * Set by createFragment, which the constructor calls; a subclass can override createFragment
     * to install its own fragment subclass.
     */
    protected TypeaheadPageFragment fragment;

    public TypeaheadPage () {
        this.createFragment ();
    }

    protected void createFragment () {
        this.fragment = new TypeaheadPageFragment ();
        this.fragment.setParent (this);
    }

    public BaseFragment getFragment () {
        return this.fragment;
    }

    /**
     * Put text into the search bar.
     */
    public void setNeedle (final String needle) {
        // Runs on the UI thread because it touches the EditText. Setting the text fires the text
        // watcher, which refilters the list, and a null needle leaves the current text unchanged.
        EventLoop.runOnUiThread (new Runnable () {
            public void run () {
                fragment.spec_needle = needle;
                fragment.updateNeedle ();
            }
        });
    }

    /**
     * Provide a completion list.
     */
    public void setResults (final JSONArray results) {
        EventLoop.runOnUiThread (new Runnable () {
            public void run () {
                // Kept on the fragment as well as given to the adapter, so a recreated view can
                // reload it. Until this is first called, the loading view stays shown in place of
                // the list.
                fragment.data = results;
                fragment.updateList ();
            }
        });
    }

    /**
     * Show a button with the given text.
     * <p>When clicked, the callback is called with the current text in the input bar.</p>
     */
    public void setButton (final String button) {
        EventLoop.runOnUiThread (new Runnable () {
            public void run () {
                // A null label hides the button; any other value shows it with that text.
                fragment.spec_button = button;
                fragment.updateButton ();
            }
        });
    }

    /**
     * Set hint text in search bar.
     */
    public void setHint (final String hint) {
        EventLoop.runOnUiThread (new Runnable () {
            public void run () {
                fragment.spec_hint = hint;
                fragment.updateHint ();
            }
        });
    }

    /**
     * Whether to immediately select input field.
     */
    public void setImmediateFocus (final boolean v) {
        EventLoop.runOnUiThread (new Runnable () {
            public void run () {
                // Only stored, with no update helper: it is read in onResume and onAppear, so a
                // change takes effect the next time the fragment resumes.
                fragment.spec_immediate_focus = v;
            }
        });
    }

    /**
     * Fragment holding the search bar and result list.
     * Keeps the specs so they can be applied whenever the view is (re)created.
     */
    public static class TypeaheadPageFragment extends BaseFragment {
        /**
         * Field the default adapter filters on, which every result must carry.
         */
        private static final String FILTER = "name";
        private TypeaheadPage parent;
        private ListView list = null;
        /**
         * Scroll position saved in onDestroyView and restored in onCreateView; both stay null
         * until the first view is destroyed.
         */
        private Integer list_index = null;
        private Integer list_top = null;
        private View loading = null;
        private JSONArray data = null;
        private AutoCompleteAdapter<?> adapter = null;
        private EditText input = null;
        private String spec_needle = null;
        private boolean spec_immediate_focus = true;
        private String spec_hint = null;
        private String spec_button = null;
        private Button button = null;

        public TypeaheadPageFragment() {
        }

        public void setParent (TypeaheadPage parent) {
            this.parent = parent;
        }

        /**
         * Override to supply a different adapter.
         */
        protected AutoCompleteAdapter<?> createAdapter (LayoutInflater inflater) {
            // Called once per created view, so each view gets a fresh adapter that updateList then
            // fills from the kept data.
            return new AutoCompleteAdapter<>(new JSONArrayAdapter(FILTER));
        }

        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate (R.layout.page_typeahead, container, false);
            this.loading = root.findViewById (R.id.page_typeahead_loading);
            this.adapter = createAdapter (inflater);
            this.list = (ListView) root.findViewById (R.id.page_typeahead_list);
            this.list.setAdapter (this.adapter);
            // Restores the scroll position saved by onDestroyView; on first creation both values
            // are null and the list starts at the top.
            if ((this.list_index != null) && (this.list_top != null))
                this.list.setSelectionFromTop (this.list_index, this.list_top);
            this.list.setOnItemClickListener (new AdapterView.OnItemClickListener () {
                public void onItemClick (AdapterView<?> adapterView, View view, int index, long id) {
                    // The row's tag becomes the event payload and is cast to JSONObject, so the
                    // adapter must tag each row view with its result object.
                    if (parent != null) {
                        parent.trigger ("select-result", (JSONObject) view.getTag ());
                    }
                }
            });
            this.list.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener () {
                public boolean onItemLongClick (AdapterView<?> adapterView, View v, int index, long id) {
                    // Reports the long press as handled only when a page is attached; otherwise
                    // the list's default long-click handling applies.
                    boolean handled = false;
                    if (parent != null) {
                        parent.trigger ("longpress-result", (JSONObject) v.getTag ());
                        handled = true;
                    }
                    return handled;
                }
            });
            // Runs while input is still null, so the filter first gets null. The needle applied a
            // few steps later sets the text and refilters through the watcher.
            this.updateList ();
            this.input = (EditText) root.findViewById (R.id.page_typeahead_input);
            this.input.setOnEditorActionListener (new TextView.OnEditorActionListener () {
                public boolean onEditorAction (TextView v, int actionId, KeyEvent event) {
                    boolean handled = true;
                    // Only the done action counts as handled, and other actions return false so
                    // default editor behaviour still runs. The typed text is sent as is, whether
                    // or not it matches a result.
                    if (JalriroPlatform.matchEditorAction (event, actionId, EditorInfo.IME_ACTION_DONE)) {
                        parent.trigger ("select-placeholder", v.getText ().toString ());
                    } else {
                        handled = false;
                    }
                    return handled;
                }
            });
            this.input.addTextChangedListener (new TextWatcher () {
                public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged (CharSequence s, int start, int before, int count) {
                    if (adapter != null) adapter.getFilter ().filter (s);
                }

                public void afterTextChanged (Editable s) {
                }
            });
            this.updateNeedle ();
            this.updateHint ();
            this.button = (Button) root.findViewById (R.id.page_typeahead_button);
            this.button.setOnClickListener (new View.OnClickListener () {
                public void onClick (View v) {
                    if (input != null) parent.trigger ("button", input.getText ().toString ());
                }
            });
            this.updateButton ();
            return root;
        }

        public void onAppear (Jalriro activity) {
            // With immediate focus, the superclass's onAppear is skipped and onResume handles the
            // input instead.
            if (!this.spec_immediate_focus) super.onAppear (activity);
        }

        public void onResume () {
            super.onResume ();
            if (this.spec_immediate_focus) {
                this.input.requestFocus ();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService (Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput (this.input, InputMethodManager.SHOW_FORCED);
            }
        }

        public void onDestroyView () {
            super.onDestroyView ();
            // Saves the first visible row and its pixel offset, for example row 12 scrolled 30
            // pixels up gives 12 and -30, so a new view returns to the same spot. An empty list
            // has no child, so the offset falls back to 0.
            this.list_index = this.list.getFirstVisiblePosition ();
            View v = this.list.getChildAt (0);
            this.list_top = (v == null) ? 0 : v.getTop ();
            // Dropping the views makes every update helper a no-op until the next onCreateView,
            // while spec fields and data are kept.
            this.loading = null;
            this.list = null;
            this.adapter = null;
            this.input = null;
            this.button = null;
        }

        // Repaint helpers.
        private void updateNeedle () {
            if ((this.input != null) && (this.spec_needle != null)) this.input.setText (this.spec_needle);
        }

        private void updateHint () {
            if ((this.input != null) && (this.spec_hint != null)) this.input.setHint (this.spec_hint);
        }

        private void updateButton () {
            if (this.button != null) {
                this.button.setText (this.spec_button);
                this.button.setVisibility ((this.spec_button != null) ? View.VISIBLE : View.GONE);
            }
        }

        private void updateList () {
            if ((this.data != null) && (this.adapter != null)) {
                this.adapter.setData (this.data);
                // Reapplies the current query to new data, so results arriving while the user
                // types appear already filtered.
                this.adapter.getFilter ().filter ((this.input == null) ? null : this.input.getText());
                // Swaps the loading view for the list only when the list is hidden, so later data
                // updates don't replay the fade-in.
                if (this.loading != null && this.list != null && this.list.getVisibility() == View.GONE) {
                    this.loading.setVisibility (View.GONE);
                    this.list.setVisibility (View.VISIBLE);
                    this.list.setAnimation (Jalriro.fadeInAnimation ());
                }
            } else if (this.loading != null && this.list != null) {
                // No data yet: show the loading indicator in place of the list.
                this.loading.setVisibility (View.VISIBLE);
                this.list.setVisibility (View.GONE);
            }
        }
    }
}
