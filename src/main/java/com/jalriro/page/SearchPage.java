/*
 * Search form with a query field and four optional filter checkboxes. The page's setData posts a
 * JSON spec to the UI thread. The fragment stores it, and update() copies it into the views
 * whenever both the spec and the views exist, so the spec can arrive before or after the view is
 * built. An editor action in the query field reads the views back into a JSON object and sends it
 * to the page as the 'search' event.
 */
package com.jalriro.page;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalriro.Jalriro;
import com.jalriro.R;
import com.jalriro.jsenv.EventLoop;
import com.jalriro.page.internal.BaseFragment;
import com.jalriro.page.internal.BasePage;
import com.jalriro.page.internal.ClickTag;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchPage extends BasePage {

    SearchPageFragment fragment = new SearchPageFragment();

    public SearchPage() {
        fragment.setParent(this);
    }

    @Override
    public BaseFragment getFragment() {
        return fragment;
    }

    public void setData(final JSONObject spec) {
        EventLoop.runOnUiThread(new Runnable() {
            public void run() {
                fragment.setData(spec);
            }
        });
    }

    public static class SearchPageFragment extends BaseFragment implements TextView.OnEditorActionListener, View.OnClickListener {

        private static final String QUERY = "query";
        private static final String MANUFACTURER_NAME = "manufacturer_name";
        private static final String PRODUCT_TYPE = "product_type";
        private static final String MODEL_NUMBER = "model_number";
        private static final String UPC = "upc";

        private static final String TAG = "SearchPageFragment";

        private SearchPage parent;

        private CheckBox manufacturer_name = null;
        private CheckBox model_number = null;
        private CheckBox product_type = null;
        private EditText query = null;
        private JSONObject spec = null;
        private CheckBox upc = null;

        /**
         * Enabled boxes report their checked state as a Boolean. Disabled ones report
         * JSONObject.NULL, which, unlike a Java null, keeps the key in the JSON object.
         */
        private Object getCheckBoxValue(CheckBox check) {
            Object value;
            if (check.isEnabled()) {
                value = check.isChecked();
            }
            else {
                value = JSONObject.NULL;
            }
            return value;
        }

        /**
         * Views tagged with a ClickTag trigger that tag's event and spec; untagged views are
         * ignored.
         */
        @Override
        public void onClick(View view) {
            ClickTag tag = (ClickTag)view.getTag();
            if (tag != null) {
                parent.trigger(tag.event, tag.spec);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            final View root = inflater.inflate(R.layout.page_search, parent, false);

            query = (EditText)root.findViewById(R.id.page_search_query);
            query.setOnEditorActionListener(this);

            manufacturer_name = (CheckBox)root.findViewById(R.id.page_search_manufacturer_name);
            product_type = (CheckBox)root.findViewById(R.id.page_search_product_type);
            model_number = (CheckBox)root.findViewById(R.id.page_search_model_number);
            upc = (CheckBox)root.findViewById(R.id.page_search_upc);

            // Applies a spec that arrived before the view existed.
            update();

            return root;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();

            // Dropping the view references makes update() a no-op until the view is rebuilt, while
            // spec is kept for that rebuild.
            query = null;
            manufacturer_name = null;
            product_type = null;
            model_number = null;
            upc = null;
        }

        /**
         * If only model_number was enabled and checked, this builds {query:'tv',
         * manufacturer_name:null, product_type:null, model_number:true, upc:null}. It returns true
         * to mark the action as handled, and false only if a put throws.
         */
        @Override
        public boolean onEditorAction(TextView view, int id, KeyEvent event) {
            boolean result;
            try {
                JSONObject values = new JSONObject();
                values.put(QUERY, query.getText().toString());
                values.put(MANUFACTURER_NAME, getCheckBoxValue(manufacturer_name));
                values.put(PRODUCT_TYPE, getCheckBoxValue(product_type));
                values.put(MODEL_NUMBER, getCheckBoxValue(model_number));
                values.put(UPC, getCheckBoxValue(upc));
                parent.trigger("search", values);
                result = true;
            }
            catch (JSONException jex) {
                Log.e(TAG, "could not serialize search", jex);
                result = false;
            }
            return result;
        }

        @Override
        public void onAppear(Jalriro activity) {
            // nothing
        }

        @Override
        public void onResume() {
            super.onResume();

            // Runs after onCreateView in the fragment lifecycle, so query is set; focusing it and
            // forcing the soft keyboard lets the user type at once.
            query.requestFocus();
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(query, InputMethodManager.SHOW_FORCED);
        }

        public void setData(JSONObject spec) {
            this.spec = spec;
            update();
        }

        public void setParent(SearchPage parent) {
            this.parent = parent;
        }

        private void update() {
            if ((spec != null) && (query != null)) {
                // optString yields an empty string when the spec has no query.
                query.setText(spec.optString(QUERY));

                updateCheckBox(manufacturer_name, MANUFACTURER_NAME);
                updateCheckBox(product_type, PRODUCT_TYPE);
                updateCheckBox(model_number, MODEL_NUMBER);
                updateCheckBox(upc, UPC);
            }
        }

        /**
         * A key that is present and non-null enables the box with its boolean value. An absent or
         * null key disables and unchecks the box; for example, {upc:null} greys out the UPC box,
         * which then reports null back in the search.
         */
        private void updateCheckBox(CheckBox check, String key) {
            if ((spec != null) && (check != null)) {
                if (spec.has(key) && !spec.isNull(key)) {
                    check.setEnabled(true);
                    check.setChecked(spec.optBoolean(key));
                }
                else {
                    check.setEnabled(false);
                    check.setChecked(false);
                }
            }
        }

    }
}
