/*
 * Inflates the markup layout, detached from the parent, and places the config's label string in
 * its text view; the caller adds getRoot to the form.
 */
package com.jalriro.page.form.part;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalriro.R;
import com.jalriro.page.form.FormFragmentInterface;

import org.json.JSONObject;

/**
 * Displays the configured label text as Hermes markup.
 *
 */
public class HermesMarkup implements FormPart {

    private View root;

    public HermesMarkup(FormFragmentInterface fragment, ViewGroup parent, JSONObject config) {
        root = fragment.getActivity().getLayoutInflater()
                .inflate(R.layout.page_form_hermes_markup, parent, false);
        TextView header = (TextView) root.findViewById(R.id.page_form_hermes_markup_label);
        // A missing label becomes an empty string through optString, leaving the view empty.
        header.setText(config.optString(Field.CONFIG_LABEL));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
