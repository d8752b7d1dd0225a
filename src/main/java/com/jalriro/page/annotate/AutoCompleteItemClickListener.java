package com.jalriro.page.annotate;

import android.view.View;
import android.widget.AdapterView;

import com.jalriro.R;
import com.jalriro.ui.EnAutoCompleteTextView;

import org.json.JSONObject;

/**
 * AutoCompleteItemClickListener
 */
class AutoCompleteItemClickListener implements AdapterView.OnItemClickListener {

    // Objects
    EnAutoCompleteTextView textview;

    public AutoCompleteItemClickListener(EnAutoCompleteTextView textview) {
        this.textview = textview;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Get JSON object
        JSONObject completion = (JSONObject)view.getTag();

        // Tag it
        textview.setTag(R.id.page_annotate_input_completion, completion);

        // Perform aside completions based on the completion method
        for (AsideLocation location : AsideLocation.VALUES) {
            Aside aside = (Aside) textview.getTag(location.getAsideTagID());

            if(aside != null) {
                // Get spec for this aside
                JSONObject spec = (JSONObject)textview.getTag(R.id.page_annotate_input_spec);
                // The aside spec is read again from the input's stored spec, under the same key
                // used when the aside was built.
                JSONObject spec_aside = spec.optJSONObject(location.getKey());

                // Get view for this aside
                View aside_view = (View)textview.getTag(location.getViewTagID());

                // Perform completion
                aside.performCompletion(aside_view, spec_aside, completion);
            }
        }

        // Try to move focus to the next view
        View next = textview.focusSearch(View.FOCUS_DOWN);
        if(next != null) {
            next.requestFocus();
        }
    }

}
